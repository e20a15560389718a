// Stand-in for the missing native file cipher: a plain reversible transform (every bit inverted), not the real cipher.
package com.xyz.encryption;

public class dc {

    public static byte[] enByte(byte[] bytes) {
        return invert(bytes);
    }

    public static byte[] denByte(byte[] bytes) {
        return invert(bytes);
    }

    private static byte[] invert(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) ~bytes[i];
        }
        return out;
    }
}
