/*
 * Stand-in for cn.uc.security.MessageDigest, the closed "m9" codec library that the app calls
 * through util/BusinessUtil (request bodies, the IMEI parameter, NPK answers, UCGameConfig.ini).
 * The real algorithm is not to be had; this is this project's own reversible codec with the same
 * byte layout, shared by the app and the stand-in server:
 *   header  (8 bytes): 'M' '9', platform, version 1, payload length (4 bytes, big-endian)
 *   payload (n bytes): the data XORed with a keystream drawn from the 16-int key
 *   trailer (2 bytes): 16-bit sum of the plain payload bytes, big-endian
 */
package cn.uc.security;

public class MessageDigest {

    private static final int HEADER = 8;
    private static final int TRAILER = 2;

    /** Returns a new array: header, the transformed data, trailer. */
    public static byte[] m9Encode(int platform, byte[] data, int[] key) {
        int n = data.length;
        byte[] out = new byte[HEADER + n + TRAILER];
        out[0] = 'M';
        out[1] = '9';
        out[2] = (byte) platform;
        out[3] = 1;
        out[4] = (byte) (n >>> 24);
        out[5] = (byte) (n >>> 16);
        out[6] = (byte) (n >>> 8);
        out[7] = (byte) n;
        System.arraycopy(data, 0, out, HEADER, n);
        int sum = checksum(out, HEADER, n);
        xor(out, HEADER, n, key);
        out[HEADER + n] = (byte) (sum >>> 8);
        out[HEADER + n + 1] = (byte) sum;
        return out;
    }

    /**
     * Decodes in place: afterwards the plain payload is at offset 8, length data.length - 10.
     * Throws IllegalArgumentException when the data is not an m9 block or fails its checksum.
     */
    public static void m9Decode(byte[] data, int[] key) {
        if (data.length < HEADER + TRAILER || data[0] != 'M' || data[1] != '9') {
            throw new IllegalArgumentException("not m9 data");
        }
        int n = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8)
                | (data[7] & 0xff);
        if (n != data.length - HEADER - TRAILER) {
            throw new IllegalArgumentException("m9 length mismatch");
        }
        xor(data, HEADER, n, key);
        int sum = ((data[HEADER + n] & 0xff) << 8) | (data[HEADER + n + 1] & 0xff);
        if (sum != checksum(data, HEADER, n)) {
            throw new IllegalArgumentException("m9 checksum mismatch");
        }
    }

    /** XORs the range with an xorshift32 keystream seeded from the key (self-inverse). */
    private static void xor(byte[] buf, int off, int len, int[] key) {
        int state = 0x9E3779B9;
        for (int k : key) {
            state = state * 31 + k;
        }
        if (state == 0) {
            state = 0x9E3779B9;
        }
        for (int i = 0; i < len; i++) {
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            buf[off + i] ^= (byte) (state >>> 24);
        }
    }

    private static int checksum(byte[] buf, int off, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += buf[off + i] & 0xff;
        }
        return sum & 0xffff;
    }
}
