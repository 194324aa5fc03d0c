package com.solbetro.roprocam.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /** Told the bytes copied so far after each buffer; false stops the copy. */
    public interface CopyListener {
        boolean onCopied(long count);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Opens the camera's photo "A:\PHOTO\F1.JPG", which it serves at PHOTO/F1.JPG.
     */
    public static InputStream openCameraImage(String cameraPath) throws IOException {
        String name = cameraPath.substring(3).replace("\\", "/");
        InputStream in = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", name));
        if (in == null) {
            throw new IOException("no reply for " + name);
        }
        return in;
    }

    /**
     * Copies the stream into file, making its folder, and closes both. Returns false when the
     * listener (may be null) stopped the copy.
     */
    public static boolean copyToFile(InputStream in, File file, CopyListener listener) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long count = 0;
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                count += len;
                if (listener != null && !listener.onCopied(count)) {
                    return false;
                }
            }
        }
        return true;
    }
}
