package com.net.test;

import java.util.Map;
import java.util.TreeMap;

/**
 * The header of one HTTP response: the status line's protocol and status, then each field.
 * Field names are matched case-insensitively, as HTTP defines them; a field set twice keeps the
 * last value.
 */
public class Header {
    /**
     * Keyed case-insensitively, so "content-length" and "Content-Length" name one field. A null
     * key can't be compared and throws.
     */
    private Map<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public void setHeader(String key, String value) {
        fields.put(key, value);
    }

    public String getStatus() {
        // Finds a field stored as "Status" or "status". Gives null when no such field was set.
        return fields.get("status");
    }

    public String getLocation() {
        return fields.get("Location");
    }

    public String getContentLength() {
        return fields.get("Content-Length");
    }

    public String getTransferEncoding() {
        return fields.get("Transfer-Encoding");
    }

    public String getContentEncoding() {
        return fields.get("Content-Encoding");
    }

    public String getContentType() {
        return fields.get("Content-Type");
    }
}
