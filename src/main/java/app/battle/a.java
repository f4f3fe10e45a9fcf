/*
 * Wraps a native handle. Loading class a loads the library "abc". The constructor stores the value
 * n returns for its arguments, and finalize passes that stored value to d when the object is
 * collected. The other natives take a long handle as their first parameter.
 */
package app.battle;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class a {
    public final long handle;

    private static native long n(int bufferSize, Object buffer, int limit, Object manager);

    private static native int d(long handle);

    public static native int l(long handle, int command, int arg1, int arg2, int arg3, int arg4, boolean flag);

    public static native boolean o(long handle, String key);

    public static native void w(long handle, int index, int length, byte[] data);

    public a(int bufferSize, ByteBuffer packBuffer, int limit, AssetManager manager) {
        // The native side always receives 7000000 as its limit
        this.handle = n(bufferSize, packBuffer, 7000000, manager);
    }

    @Override
    protected void finalize() throws Throwable {
        d(this.handle);
        super.finalize();
    }

    static {
        System.loadLibrary("abc");
    }
}
