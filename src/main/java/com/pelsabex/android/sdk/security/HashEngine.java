/*
 * Computes an MD5 digest in Java and is used here as a keyed hash, with the static key hashed
 * before the caller's data. update streams bytes through processUpdate, which buffers partial
 * 64-byte blocks in a HashState and compresses full blocks with transformBlock. finish pads a copy
 * of that state with 0x80, zeros and the 64-bit bit length, caches the result in finalized and
 * writes the four words out little-endian. digestOf chains these steps for one buffer and folds
 * the 16 digest bytes into a signed sum. Any update after finish clears the cache, so the next
 * finish covers the new bytes.
 */
package com.pelsabex.android.sdk.security;

public final class HashEngine {

    /**
     * Used both as the count of chaining words and, once shifted, as output sizes: 4 << 1 gives
     * the 8-byte length field and 4 << 2 the 16-byte digest.
     */
    public static final int HASH_VALUE_BYTE_SIZE = 4;

    /**
     * processUpdate and finish also hard-code 63, 64, 56 and 120, so changing this constant alone
     * would break the block arithmetic.
     */
    public static final int STREAM_BLOCK_SIZE = 64;

    private static byte[] padding = new byte[STREAM_BLOCK_SIZE];

    static {
        // The padding block is 0x80 followed by 63 zero bytes; finish uses only its first padLen
        // bytes, which range from 1 to 64, so the array is always large enough.
        padding[0] = (byte) 0x80;
    }

    /**
     * state is the live running state; finalized caches the padded copy so that finish can be
     * repeated, and processUpdate nulls it on every call.
     */
    private HashState state, finalized;

    /**
     * Package-private, so Digest.getInstance and digestOf both feed the same prefix and give the
     * same digest for the same data.
     */
    static byte[] key;

    static {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // The key is 16 bytes, so data hashed after it starts at offset 16 of the first block
        // rather than at a block boundary.
        key = new byte[]{
                'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C',
                'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'
        };
    }

    /**
     * Each new engine starts from the initial chaining words with an empty buffer and no cached
     * result.
     */
    public HashEngine() {
        reset();
    }

    // Hashes the key followed by the buffer and returns the sum of the signed hash bytes.
    public static long digestOf(byte[] buffer) {
        HashEngine engine = new HashEngine();
        long result = 0;
        engine.update(key);
        engine.update(buffer);
        byte[] hash = engine.finish();
        // Each byte is signed, from -128 to 127, so over 16 bytes the sum always lies between
        // -2048 and 2032.
        for (int i = 0; i < hash.length; i++)
            result += hash[i];
        return result;
    }

    /**
     * Synchronized like finish; it swaps in a fresh HashState and drops any cached result.
     */
    private synchronized void reset() {
        state = new HashState();
        finalized = null;
    }

    /**
     * Appends length bytes of buffer, starting at begin, to the state: it completes the pending
     * partial block, compresses whole blocks directly from the input and stashes the tail. Example
     * after the key (offset 16) with 100 bytes: gap is 48, those 48 bytes fill the buffer and are
     * compressed, no full block remains (48 + 63 is not below 100), and the last 52 bytes go to
     * buffer[0..51], matching byteCount 116 & 63 = 52.
     */
    private void processUpdate(HashState state, byte[] buffer, int begin,
                               int length) {
        int i = 0;
        // Any new input invalidates the cached digest; finish relies on assigning finalized only
        // after its two padding calls, since each of them clears it.
        finalized = null;
        if (length - begin > buffer.length)
            length = buffer.length - begin;
        // Number of bytes already waiting in state.buffer, taken as byteCount mod 64.
        int offset = (int) (state.byteCount & 63);
        state.byteCount += length;
        // Bytes still needed to complete the pending block; 64 means the buffer is empty.
        int gap = 64 - offset;
        if (length >= gap) {
            // Scratch array for the 16 message words, allocated once per call and reused for every
            // block.
            int[] temp = new int[16];
            if (gap != 64) {
                for (int j = 0; j < gap; j++)
                    state.buffer[j + offset] = buffer[j + begin];
                transformBlock(state, state.buffer, 0, temp);
            } else {
                // With nothing pending there is nothing to top up, so whole-block processing
                // starts at input position 0.
                gap = 0;
            }
            // Compresses each remaining full 64-byte run straight from the caller's array without
            // copying it into the state buffer.
            for (; gap + 63 < length; gap += 64)
                transformBlock(state, buffer, gap + begin, temp);
            offset = 0;
            // i marks the first input byte not yet consumed, and offset is 0 because the buffer
            // has just been emptied.
            i = gap;
        }
        // Leftover bytes, always fewer than 64, are copied after any pending ones; for example
        // offset 16 with 10 new bytes and no completed block puts them at buffer[16..25].
        if (i < length) {
            for (int k = i; k < length; k++)
                state.buffer[offset + k - i] = buffer[k + begin];
        }
    }

    // MD5 compression of one 64-byte block into the state words.
    private void transformBlock(HashState state, byte[] data, int offset,
                                int[] buffer) {
        // Works on local copies, and the state words change only by the additions at the end.
        int a = state.words[0];
        int b = state.words[1];
        int c = state.words[2];
        int d = state.words[3];

        // Loads 16 little-endian words; the top byte needs no 0xff mask because shifting left by
        // 24 pushes its sign-extension bits out of the int.
        buffer[0] = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | (data[offset + 3] << 24);
        buffer[1] = (data[offset + 4] & 0xff) | ((data[offset + 5] & 0xff) << 8)
                | ((data[offset + 6] & 0xff) << 16) | (data[offset + 7] << 24);
        buffer[2] = (data[offset + 8] & 0xff) | ((data[offset + 9] & 0xff) << 8)
                | ((data[offset + 10] & 0xff) << 16) | (data[offset + 11] << 24);
        buffer[3] = (data[offset + 12] & 0xff) | ((data[offset + 13] & 0xff) << 8)
                | ((data[offset + 14] & 0xff) << 16) | (data[offset + 15] << 24);
        buffer[4] = (data[offset + 16] & 0xff) | ((data[offset + 17] & 0xff) << 8)
                | ((data[offset + 18] & 0xff) << 16) | (data[offset + 19] << 24);
        buffer[5] = (data[offset + 20] & 0xff) | ((data[offset + 21] & 0xff) << 8)
                | ((data[offset + 22] & 0xff) << 16) | (data[offset + 23] << 24);
        buffer[6] = (data[offset + 24] & 0xff) | ((data[offset + 25] & 0xff) << 8)
                | ((data[offset + 26] & 0xff) << 16) | (data[offset + 27] << 24);
        buffer[7] = (data[offset + 28] & 0xff) | ((data[offset + 29] & 0xff) << 8)
                | ((data[offset + 30] & 0xff) << 16) | (data[offset + 31] << 24);
        buffer[8] = (data[offset + 32] & 0xff) | ((data[offset + 33] & 0xff) << 8)
                | ((data[offset + 34] & 0xff) << 16) | (data[offset + 35] << 24);
        buffer[9] = (data[offset + 36] & 0xff) | ((data[offset + 37] & 0xff) << 8)
                | ((data[offset + 38] & 0xff) << 16) | (data[offset + 39] << 24);
        buffer[10] = (data[offset + 40] & 0xff) | ((data[offset + 41] & 0xff) << 8)
                | ((data[offset + 42] & 0xff) << 16) | (data[offset + 43] << 24);
        buffer[11] = (data[offset + 44] & 0xff) | ((data[offset + 45] & 0xff) << 8)
                | ((data[offset + 46] & 0xff) << 16) | (data[offset + 47] << 24);
        buffer[12] = (data[offset + 48] & 0xff) | ((data[offset + 49] & 0xff) << 8)
                | ((data[offset + 50] & 0xff) << 16) | (data[offset + 51] << 24);
        buffer[13] = (data[offset + 52] & 0xff) | ((data[offset + 53] & 0xff) << 8)
                | ((data[offset + 54] & 0xff) << 16) | (data[offset + 55] << 24);
        buffer[14] = (data[offset + 56] & 0xff) | ((data[offset + 57] & 0xff) << 8)
                | ((data[offset + 58] & 0xff) << 16) | (data[offset + 59] << 24);
        buffer[15] = (data[offset + 60] & 0xff) | ((data[offset + 61] & 0xff) << 8)
                | ((data[offset + 62] & 0xff) << 16) | (data[offset + 63] << 24);

        // Round 1 uses (b & c) | (~b & d), rotations 7, 12, 17 and 22 and message words 0 to 15 in
        // order, with each step's fixed constant written in signed decimal.
        a = b + Integer.rotateLeft(a + ((b & c) | (~b & d)) + buffer[0] - 680876936, 7);
        d = a + Integer.rotateLeft(d + ((a & b) | (~a & c)) + buffer[1] - 389564586, 12);
        c = d + Integer.rotateLeft(c + ((d & a) | (~d & b)) + buffer[2] + 606105819, 17);
        b = c + Integer.rotateLeft(b + ((c & d) | (~c & a)) + buffer[3] - 1044525330, 22);
        a = b + Integer.rotateLeft(a + ((b & c) | (~b & d)) + buffer[4] - 176418897, 7);
        d = a + Integer.rotateLeft(d + ((a & b) | (~a & c)) + buffer[5] + 1200080426, 12);
        c = d + Integer.rotateLeft(c + ((d & a) | (~d & b)) + buffer[6] - 1473231341, 17);
        b = c + Integer.rotateLeft(b + ((c & d) | (~c & a)) + buffer[7] - 45705983, 22);
        a = b + Integer.rotateLeft(a + ((b & c) | (~b & d)) + buffer[8] + 1770035416, 7);
        d = a + Integer.rotateLeft(d + ((a & b) | (~a & c)) + buffer[9] - 1958414417, 12);
        c = d + Integer.rotateLeft(c + ((d & a) | (~d & b)) + buffer[10] - 42063, 17);
        b = c + Integer.rotateLeft(b + ((c & d) | (~c & a)) + buffer[11] - 1990404162, 22);
        a = b + Integer.rotateLeft(a + ((b & c) | (~b & d)) + buffer[12] + 1804603682, 7);
        d = a + Integer.rotateLeft(d + ((a & b) | (~a & c)) + buffer[13] - 40341101, 12);
        c = d + Integer.rotateLeft(c + ((d & a) | (~d & b)) + buffer[14] - 1502002290, 17);
        b = c + Integer.rotateLeft(b + ((c & d) | (~c & a)) + buffer[15] + 1236535329, 22);

        // Round 2 uses (b & d) | (c & ~d), rotations 5, 9, 14 and 20 and word index (1 + 5i) mod
        // 16, which gives 1, 6, 11, 0 and so on.
        a = b + Integer.rotateLeft(a + ((b & d) | (c & ~d)) + buffer[1] - 165796510, 5);
        d = a + Integer.rotateLeft(d + ((a & c) | (b & ~c)) + buffer[6] - 1069501632, 9);
        c = d + Integer.rotateLeft(c + ((d & b) | (a & ~b)) + buffer[11] + 643717713, 14);
        b = c + Integer.rotateLeft(b + ((c & a) | (d & ~a)) + buffer[0] - 373897302, 20);
        a = b + Integer.rotateLeft(a + ((b & d) | (c & ~d)) + buffer[5] - 701558691, 5);
        d = a + Integer.rotateLeft(d + ((a & c) | (b & ~c)) + buffer[10] + 38016083, 9);
        c = d + Integer.rotateLeft(c + ((d & b) | (a & ~b)) + buffer[15] - 660478335, 14);
        b = c + Integer.rotateLeft(b + ((c & a) | (d & ~a)) + buffer[4] - 405537848, 20);
        a = b + Integer.rotateLeft(a + ((b & d) | (c & ~d)) + buffer[9] + 568446438, 5);
        d = a + Integer.rotateLeft(d + ((a & c) | (b & ~c)) + buffer[14] - 1019803690, 9);
        c = d + Integer.rotateLeft(c + ((d & b) | (a & ~b)) + buffer[3] - 187363961, 14);
        b = c + Integer.rotateLeft(b + ((c & a) | (d & ~a)) + buffer[8] + 1163531501, 20);
        a = b + Integer.rotateLeft(a + ((b & d) | (c & ~d)) + buffer[13] - 1444681467, 5);
        d = a + Integer.rotateLeft(d + ((a & c) | (b & ~c)) + buffer[2] - 51403784, 9);
        c = d + Integer.rotateLeft(c + ((d & b) | (a & ~b)) + buffer[7] + 1735328473, 14);
        b = c + Integer.rotateLeft(b + ((c & a) | (d & ~a)) + buffer[12] - 1926607734, 20);

        // Round 3 uses b ^ c ^ d, rotations 4, 11, 16 and 23 and word index (5 + 3i) mod 16, which
        // gives 5, 8, 11, 14 and so on.
        a = b + Integer.rotateLeft(a + (b ^ c ^ d) + buffer[5] - 378558, 4);
        d = a + Integer.rotateLeft(d + (a ^ b ^ c) + buffer[8] - 2022574463, 11);
        c = d + Integer.rotateLeft(c + (d ^ a ^ b) + buffer[11] + 1839030562, 16);
        b = c + Integer.rotateLeft(b + (c ^ d ^ a) + buffer[14] - 35309556, 23);
        a = b + Integer.rotateLeft(a + (b ^ c ^ d) + buffer[1] - 1530992060, 4);
        d = a + Integer.rotateLeft(d + (a ^ b ^ c) + buffer[4] + 1272893353, 11);
        c = d + Integer.rotateLeft(c + (d ^ a ^ b) + buffer[7] - 155497632, 16);
        b = c + Integer.rotateLeft(b + (c ^ d ^ a) + buffer[10] - 1094730640, 23);
        a = b + Integer.rotateLeft(a + (b ^ c ^ d) + buffer[13] + 681279174, 4);
        d = a + Integer.rotateLeft(d + (a ^ b ^ c) + buffer[0] - 358537222, 11);
        c = d + Integer.rotateLeft(c + (d ^ a ^ b) + buffer[3] - 722521979, 16);
        b = c + Integer.rotateLeft(b + (c ^ d ^ a) + buffer[6] + 76029189, 23);
        a = b + Integer.rotateLeft(a + (b ^ c ^ d) + buffer[9] - 640364487, 4);
        d = a + Integer.rotateLeft(d + (a ^ b ^ c) + buffer[12] - 421815835, 11);
        c = d + Integer.rotateLeft(c + (d ^ a ^ b) + buffer[15] + 530742520, 16);
        b = c + Integer.rotateLeft(b + (c ^ d ^ a) + buffer[2] - 995338651, 23);

        // Round 4 uses c ^ (b | ~d), rotations 6, 10, 15 and 21 and word index 7i mod 16, which
        // gives 0, 7, 14, 5 and so on.
        a = b + Integer.rotateLeft(a + (c ^ (b | ~d)) + buffer[0] - 198630844, 6);
        d = a + Integer.rotateLeft(d + (b ^ (a | ~c)) + buffer[7] + 1126891415, 10);
        c = d + Integer.rotateLeft(c + (a ^ (d | ~b)) + buffer[14] - 1416354905, 15);
        b = c + Integer.rotateLeft(b + (d ^ (c | ~a)) + buffer[5] - 57434055, 21);
        a = b + Integer.rotateLeft(a + (c ^ (b | ~d)) + buffer[12] + 1700485571, 6);
        d = a + Integer.rotateLeft(d + (b ^ (a | ~c)) + buffer[3] - 1894986606, 10);
        c = d + Integer.rotateLeft(c + (a ^ (d | ~b)) + buffer[10] - 1051523, 15);
        b = c + Integer.rotateLeft(b + (d ^ (c | ~a)) + buffer[1] - 2054922799, 21);
        a = b + Integer.rotateLeft(a + (c ^ (b | ~d)) + buffer[8] + 1873313359, 6);
        d = a + Integer.rotateLeft(d + (b ^ (a | ~c)) + buffer[15] - 30611744, 10);
        c = d + Integer.rotateLeft(c + (a ^ (d | ~b)) + buffer[6] - 1560198380, 15);
        b = c + Integer.rotateLeft(b + (d ^ (c | ~a)) + buffer[13] + 1309151649, 21);
        a = b + Integer.rotateLeft(a + (c ^ (b | ~d)) + buffer[4] - 145523070, 6);
        d = a + Integer.rotateLeft(d + (b ^ (a | ~c)) + buffer[11] - 1120210379, 10);
        c = d + Integer.rotateLeft(c + (a ^ (d | ~b)) + buffer[2] + 718787259, 15);
        b = c + Integer.rotateLeft(b + (d ^ (c | ~a)) + buffer[9] - 343485551, 21);
        // Adds the block result into the chaining words; Java int overflow wraps modulo 2^32,
        // which is the addition MD5 defines.
        state.words[0] += a;
        state.words[1] += b;
        state.words[2] += c;
        state.words[3] += d;
    }

    /**
     * Writes responseSize / 4 words, each low byte first; responseSize must be a multiple of 4 or
     * the inner stores index past the array, and callers pass 8 or 16.
     */
    private static byte[] wordsToBytes(int[] words, int responseSize) {
        byte[] buffer = new byte[responseSize];
        int ndx = 0;
        for (int i = 0; i < responseSize; i += 4) {
            buffer[i] = (byte) words[ndx];
            buffer[i + 1] = (byte) (words[ndx] >>> 8);
            buffer[i + 2] = (byte) (words[ndx] >>> 16);
            buffer[i + 3] = (byte) (words[ndx] >>> 24);
            ndx++;
        }
        return buffer;
    }

    /**
     * Package-private, used by Digest and digestOf; it always hashes the whole array, and a null
     * buffer throws NullPointerException at buffer.length.
     */
    void update(byte[] buffer) {
        int length = buffer.length;
        processUpdate(state, buffer, 0, length);
    }

    /**
     * Pads a copy of the state, so the live state can keep accepting update calls and a later
     * finish covers all input.
     */
    synchronized byte[] finish() {
        if (finalized == null) {
            HashState internalState = new HashState(state);

            // The low and high 32 bits of the bit length (byteCount × 8) are captured before
            // padding, because the padding calls raise byteCount; for example 116 bytes give n =
            // 928 and n2 = 0.
            int n = (int) (internalState.byteCount << 3);
            int n2 = (int) (internalState.byteCount >> 29);
            byte[] pad = wordsToBytes(new int[]{n, n2}, HASH_VALUE_BYTE_SIZE << 1);
            // Pads up to 56 mod 64 so that the 8-byte length completes a block: 52 pending bytes
            // give padLen 4 and 64 bytes in total, while 60 pending bytes give padLen 60 and 128
            // bytes in total.
            int padLen = (int) (internalState.byteCount & 63);
            padLen = (padLen < 56) ? (56 - padLen) : (120 - padLen);
            processUpdate(internalState, padding, 0, padLen);
            processUpdate(internalState, pad, 0, 8);

            finalized = internalState;
        }

        // Serializes the four cached words into a newly allocated 16-byte array on each call.
        return wordsToBytes(finalized.words, HASH_VALUE_BYTE_SIZE << 2);
    }
}
