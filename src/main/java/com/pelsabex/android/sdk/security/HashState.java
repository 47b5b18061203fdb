/*
 * Holds MD5 working state: a 64-byte buffer of pending input, the total byte count and four
 * chaining words set to the standard initial values.
 */
package com.pelsabex.android.sdk.security;

final class HashState {
    byte[] buffer = new byte[HashEngine.STREAM_BLOCK_SIZE];
    long byteCount = 0;
    int[] words = new int[HashEngine.HASH_VALUE_BYTE_SIZE];

    public HashState() {
        words[0] = 0x67452301;
        words[1] = 0xefcdab89;
        words[2] = 0x98badcfe;
        words[3] = 0x10325476;
    }

    /**
     * Copies the buffer and words element by element, so HashEngine.finish can pad this copy
     * without disturbing the live state.
     */
    public HashState(HashState state) {
        this();
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = state.buffer[i];
        for (int i = 0; i < words.length; i++)
            words[i] = state.words[i];
        byteCount = state.byteCount;
    }
}
