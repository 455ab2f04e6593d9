package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds only static helpers; it is never instantiated.
 */
public class JsonUtility {

    private JsonUtility() {
    }

    /**
     * Reads a file of the app's assets as UTF-8 text. The text is not parsed.
     *
     * @throws IOException when the asset is missing or cannot be read
     */
    public static String loadJsonFromAsset(Context context, String fileName) throws IOException {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // Decoding after all bytes are collected keeps a multibyte character intact even when
            // it is split across two buffers.
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
