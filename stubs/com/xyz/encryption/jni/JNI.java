// Stand-in for the missing native encryption library: a plain reversible encoding (Base64 of the UTF-8 text), not the real cipher.
package com.xyz.encryption.jni;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JNI {
    private static final JNI INSTANCE = new JNI();

    public static JNI getInstance() {
        return INSTANCE;
    }

    /** isDebug and idType select keys in the real library; the stand-in has none. */
    public String getEncrypt(String content, boolean isDebug, int idType) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reverses getEncrypt; input that is not Base64 throws IllegalArgumentException. */
    public String getDecrypt(String content, boolean isDebug, int idType) {
        return new String(Base64.decode(content, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
