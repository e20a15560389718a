package fm.fanfan.podcast.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    /**
     * Base64 (no line breaks) of the text's bytes in the given charset; the result names files.
     */
    public static String encode(String text, String charset) {
        // Charset.forName throws for an unknown charset name, and text must be non-null.
        return Base64.encodeToString(text.getBytes(Charset.forName(charset)), Base64.NO_WRAP);
    }
}
