/*
 * Wraps HashEngine's keyed MD5 in two ways: authenticate returns one buffer's signed byte sum,
 * while getInstance seeds an engine with the key so that input streams bytes and hash returns 16
 * digest bytes.
 */
package com.pelsabex.android.sdk.security;

public class Digest {
    // 签名上下文：与authenticate相同的带密钥哈希（Java实现）
    private HashEngine mContext;

    public static long authenticate(byte[] data) {
        return HashEngine.digestOf(data);
    }

    public static Digest getInstance() throws DigestUnavailableException {
        HashEngine context = new HashEngine();
        context.update(HashEngine.key);
        Digest result = new Digest();
        result.mContext = context;
        return result;
    }

    public native static byte[] getTokenForTest();

    /**
     * Repeated calls return equal bytes until input adds more data.
     */
    public byte[] hash() {
        return mContext.finish();
    }

    public void input(byte[] buffer) {
        mContext.update(buffer);
    }
}
