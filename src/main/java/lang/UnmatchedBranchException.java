package lang;

/** Thrown where a switch meets a case it has no branch for. */
public class UnmatchedBranchException extends RuntimeException {
}
