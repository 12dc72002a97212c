package com.ld.sdk.account.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Transport encoding of passwords and of the device sign: Base64 of the UTF-8 text, which the
 * server decodes.
 */
public class PasswordEncoder {
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks DEFAULT inserts every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
