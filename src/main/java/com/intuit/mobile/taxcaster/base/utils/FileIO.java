package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads bundled assets and raw resources into text. A file that cannot be read gives an empty
 * string, never null, because callers concatenate or store the result directly.
 */
public class FileIO {

    public static String readFileFromAsset(String assetPath, Context context) {
        try {
            // A missing asset throws IOException here and gives an empty string.
            return readStream(context.getAssets().open(assetPath));
        } catch (IOException e) {
            android.util.Log.e("FileIO", "Cannot read asset " + assetPath, e);
            return "";
        }
    }

    public static String readFileFromRaw(int rawResId, Context context) {
        try {
            return readStream(context.getResources().openRawResource(rawResId));
        } catch (IOException e) {
            android.util.Log.e("FileIO", "Cannot read raw resource " + rawResId, e);
            return "";
        }
    }

    private static String readStream(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails midway.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded as UTF-8; malformed bytes become replacement characters, not an error.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
