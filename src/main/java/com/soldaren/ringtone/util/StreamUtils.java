/*
 * Converts byte arrays to input streams and reads a stream fully into a byte array.
 */
package com.soldaren.ringtone.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * byte[]转输入流
     */
    public static final InputStream toInputStream(byte[] value) {
        return new ByteArrayInputStream(value);
    }

    /**
     * 获取输入流字节数组
     */
    public static final byte[] readStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int readCount = 0;
        byte[] buf = new byte[100];
        // The loop ends on any count of 0 or less, not just -1; the stream is not closed here, so
        // the caller must close it.
        while ((readCount = is.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, readCount);
        }
        return out.toByteArray();
    }
}
