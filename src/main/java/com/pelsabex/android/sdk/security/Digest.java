package com.pelsabex.android.sdk.security;

public class Digest {
    private long mContext;

    static {
        System.loadLibrary("donkey");
    }

    public static long authenticate(byte[] data) {
        return HashEngine.digestOf(data);
    }

    private static native long contextInit();

    private static native void contextUpdate(long c, byte[] input);

    private static native byte[] contextFinal(long c);

    public static Digest getInstance() throws DigestUnavailableException {
        long context = contextInit();
        if (context == 0) {
            throw new DigestUnavailableException("No usable native digest lib");
        }
        Digest result = new Digest();
        result.mContext = context;
        return result;
    }

    public native static byte[] getTokenForTest();

    public byte[] hash() {
        return contextFinal(mContext);
    }

    public void input(byte[] buffer) {
        contextUpdate(mContext, buffer);
    }
}
