package com.ixvonor.nightcolorhouse.mine.userinfo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file from assets.
 */
public class GetJsonDataUtil {

    /**
     * @return the file's UTF-8 text, or "" when it cannot be read
     */
    public String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Bytes are gathered before decoding so that a UTF-8 character split between two reads
            // is decoded whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get an empty string, never null, when the asset is missing or unreadable.
            return "";
        }
    }
}
