/*
 * Reads a whole input stream into memory and decodes it as one string in the given charset.
 */
package com.bralerix.ui.themedetailpop;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class StreamUtil {

    public static String readStreamToString(InputStream in, String charsetName) throws IOException {

        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
        int len;
        byte[] bytes = new byte[4096];

        // Bytes are gathered in 4096-byte chunks and decoded only once at the end, so a multi-byte
        // character split across two chunks still decodes correctly.
        while ((len = bufferedInputStream.read(bytes, 0, bytes.length)) != (-1)) {
            byteArrayOutStream.write(bytes, 0, len);
        }

        byteArrayOutStream.flush();

        String data = new String(byteArrayOutStream.toByteArray(), charsetName);

        byteArrayOutStream.close();
        bufferedInputStream.close();
        return data;
    }
}
