/*
 * Copies a whole InputStream into a file in 8 KB chunks, replacing any file already there, and
 * closes the input stream on every path, failure included.
 */
package com.garvinex.suite.utils.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    // Copies the stream into the file and closes both; false when the copy failed
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        OutputStream out = null;
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream; a zero-length read writes nothing and the
            // loop goes on.
            while ((read = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing happens in finally, so the caller's stream is closed whether the copy worked
            // or not; an error while closing is only printed and does not change the returned
            // value.
            try {
                if (out != null) {
                    out.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
