package functions;

public interface Callback<T, R> {
    R invoke(T value);
}
