/*
 * Produces and checks SHA-256 digests written as hex. sign hashes the UTF-8 bytes of a text into
 * 64 lower-case hex characters. verify recomputes that digest for a response body and compares it
 * with the first value of the first non-empty header named signature.
 */
package net.syronix.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Signs the labels request and checks the labels answer. The code holds no key: a signature is
 * the SHA-256 digest of the text in lower-case hex, and an answer carries the one of its body in
 * its "signature" header.
 */
public class BrokerSignature {

    public String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Header names are matched without regard to case, as HTTP has them.
     */
    public boolean verify(Map<String, List<String>> headers, String body) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("signature".equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                byte[] expected = sign(body).getBytes(StandardCharsets.US_ASCII);
                // The header value is trimmed and lower-cased first, so an upper-case hex value
                // with surrounding spaces still matches.
                byte[] given = header.getValue().get(0).trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
                // MessageDigest.isEqual compares the whole arrays, taking the same time wherever
                // they first differ.
                return MessageDigest.isEqual(expected, given);
            }
        }
        // With no signature header, or only ones whose value list is null or empty, the answer is
        // rejected.
        return false;
    }
}
