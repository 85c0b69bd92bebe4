/*
 * Reads the whole response body of a URL into a byte array, in 1 KB chunks through an 8 KB
 * buffered stream. Any exception, from a bad URL to an I/O failure, yields null instead of
 * throwing, so callers must check for null. An empty body gives a zero-length array.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlDownloader {
    public byte[] download(String url) {
        byte[] buffer = null;

        try {
            URL urlObject = new URL(url);
            // This connection is connected first. The data is then read through the same connection.
            URLConnection connection = urlObject.openConnection();
            connection.connect();
            // try-with-resources closes both streams even when reading fails partway.
            try (InputStream inputStream = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                int read = 0;
                byte[] bytes = new byte[1024];
                while (((read = inputStream.read(bytes)) != -1)) {
                    outputStream.write(bytes, 0, read);
                }

                outputStream.flush();
                buffer = outputStream.toByteArray();
            }
        } catch (Exception exception) {
        }

        return buffer;
    }
}
