/*
 * Wraps a native OCR predictor behind a long handle. The static block loads two native libraries
 * when the class initializes, which is before any constructor runs. The constructor passes the
 * Config fields to native init and keeps the returned handle. finalize frees the handle through
 * release and then zeroes it. Config is a plain holder whose equality, hash and text form cover
 * all six settings.
 */
package org.lormerex.autojspro.ocr.v2;

import kotlin.jvm.internal.Intrinsics;

import natives.NativeLibLoader;
import natives.NativeLibs;

public final class OCRPredictorNative {
    /**
     * Handle returned by init. A value of 0 means there is nothing to free, and finalize resets it
     * to 0 after releasing it.
     */
    public long nativePointer;

    public static final class Config {
        public String clsModelFilename;
        public int cpuThreadNum;
        public String cpuPower;
        public String detModelFilename;
        public String recModelFilename;
        public boolean useOpencl;

        public Config(boolean useOpencl, int cpuThreadNum, String cpuPower, String detModelFilename, String recModelFilename, String clsModelFilename) {
            this.useOpencl = useOpencl;
            this.cpuThreadNum = cpuThreadNum;
            this.cpuPower = cpuPower;
            this.detModelFilename = detModelFilename;
            this.recModelFilename = recModelFilename;
            this.clsModelFilename = clsModelFilename;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Config)) {
                return false;
            }
            Config config = (Config) obj;
            // All six fields must match. The strings are compared with Intrinsics.areEqual, so two
            // null values count as equal.
            return this.useOpencl == config.useOpencl && this.cpuThreadNum == config.cpuThreadNum && Intrinsics.areEqual(this.cpuPower, config.cpuPower) && Intrinsics.areEqual(this.detModelFilename, config.detModelFilename) && Intrinsics.areEqual(this.recModelFilename, config.recModelFilename) && Intrinsics.areEqual(this.clsModelFilename, config.clsModelFilename);
        }

        @Override
        public final int hashCode() {
            // The boolean folds in as 1 or 0 and each later field uses the usual multiply-by-31
            // step. For example, useOpencl=true and cpuThreadNum=4 give 1*31+4 = 35 before the
            // strings are mixed in.
            int result = this.useOpencl ? 1 : 0;
            result = result * 31 + this.cpuThreadNum;
            // cpuPower may be null
            result = result * 31 + (this.cpuPower == null ? 0 : this.cpuPower.hashCode());
            result = result * 31 + this.detModelFilename.hashCode();
            result = result * 31 + this.recModelFilename.hashCode();
            return result * 31 + this.clsModelFilename.hashCode();
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder("Config(useOpencl=");
            builder.append(this.useOpencl);
            builder.append(", cpuThreadNum=");
            builder.append(this.cpuThreadNum);
            builder.append(", cpuPower=");
            builder.append(this.cpuPower);
            builder.append(", detModelFilename=");
            builder.append(this.detModelFilename);
            builder.append(", recModelFilename=");
            builder.append(this.recModelFilename);
            builder.append(", clsModelFilename=");
            return builder.append(this.clsModelFilename).append(')').toString();
        }
    }

    // Loads the native libraries the predictor depends on.
    static {
        // Both libraries are loaded when the class initializes, so they are in place before the
        // constructor calls init.
        NativeLibLoader loader = NativeLibs.loader;
        loader.invoke("paddle_light_api_shared");
        loader.invoke("ocrautojspro");
    }

    public OCRPredictorNative(Config config) {
        // The native side takes an int, so useOpencl is passed as 1 or 0. The returned long
        // becomes nativePointer.
        this.nativePointer = this.init(config.detModelFilename, config.recModelFilename, config.clsModelFilename, config.useOpencl ? 1 : 0, config.cpuThreadNum, config.cpuPower);
    }

    @Override
    public final void finalize() {
        // The handle is copied to a local and released only if non-zero. It is then set to 0, so a
        // second finalize call does not release it again.
        long pointer = this.nativePointer;
        if (pointer != 0L) {
            this.release(pointer);
            this.nativePointer = 0L;
        }
    }

    /**
     * Runs the predictor whose handle is passed as pointer on the given matrix address and returns
     * the result as a float array.
     */
    public final native float[] forwardWithMat(long pointer, long matAddress, int firstFlag, int secondFlag, int thirdFlag, int fourthFlag);

    /**
     * Returns the predictor handle that the constructor stores in nativePointer.
     */
    public final native long init(String detModelFilename, String recModelFilename, String clsModelFilename, int useOpencl, int cpuThreadNum, String cpuPower);

    /**
     * Frees the native predictor. finalize calls it only with a non-zero handle.
     */
    public final native void release(long pointer);
}
