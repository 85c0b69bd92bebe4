/*
 * Parses a MIME message recursively. part splits each part into headers and body, walks multipart
 * bodies by their boundary and keeps the first text/html and the first text/plain part that has no
 * Content-ID. Parts with a Content-ID are written as files into the given folder. parse resets the
 * state, runs part, prefers HTML over plain text and points each "cid:" reference at the written
 * file. The per-message state lives in fields, so parse is synchronized to keep concurrent calls
 * on one parser apart.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a MIME message (mail and news bodies) into one HTML page: the HTML part, or the plain
 * text part as HTML; inline parts (Content-ID) are written into the given folder and the page's
 * "cid:" links point at those files, the page being loaded with that folder as its base.
 */
public class MimeParser {
    /**
     * parse does not reset this, so after a message with no text part it still holds the previous
     * message's value.
     */
    private String charset = "utf-8";
    private String html;
    private String text;
    /**
     * Maps each Content-ID, stripped of its angle brackets, to the file name it was written under.
     */
    private final Map<String, String> inline = new HashMap<>();

    /** The charset the last parsed text part named. */
    public String getCharset() {
        return charset;
    }

    public String toHtml(String message, String dir) {
        return parse(message, dir);
    }

    /** The page, or "" when the message has no text part. */
    public synchronized String parse(String message, String dir) {
        // Cleared first so nothing from the previous message leaks into this page.
        html = null;
        text = null;
        inline.clear();
        if (message != null)
            part(message, dir);
        // Plain text is HTML-escaped and placed in a wrapping PRE block, so "<b>" shows literally
        // and line breaks are kept.
        String page = html != null ? html
                : text != null ? "<HTML><BODY><PRE style=\"white-space:pre-wrap;\">" + TextUtils.htmlEncode(text) + "</PRE></BODY></HTML>"
                : "";
        // Plain string replacement of every occurrence; "cid:img1" becomes "img1", which resolves
        // against the page's base folder.
        for (Map.Entry<String, String> entry : inline.entrySet())
            page = page.replace("cid:" + entry.getKey(), entry.getValue());
        return page;
    }

    private void part(String part, String dir) {
        // Headers end at the first blank line; both CRLF and bare LF endings are handled,
        // whichever comes first.
        int split = part.indexOf("\r\n\r\n");
        int skip = 4;
        // The LF form is used when there is no CRLF break or a bare LF break comes earlier; for
        // "A: b\n\nbody", split is 4 and skip is 2.
        if (split < 0 || (part.indexOf("\n\n") >= 0 && part.indexOf("\n\n") < split)) {
            split = part.indexOf("\n\n");
            skip = 2;
        }
        // With no blank line, the whole part is headers and the body is empty.
        if (split < 0) {
            split = part.length();
            skip = 0;
        }
        Map<String, String> headers = headers(part.substring(0, split));
        String body = part.substring(split + skip);
        // A part with no Content-Type is read as plain text.
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "text/plain";
        // Drops the parameters and the case; "Text/HTML; charset=utf-8" gives "text/html".
        String mime = type.split(";")[0].trim().toLowerCase(Locale.ENGLISH);
        if (mime.startsWith("multipart/")) {
            String boundary = parameter(type, "boundary");
            // A multipart part with no boundary is skipped along with everything inside it.
            if (boundary == null)
                return;
            // the preamble before the first delimiter and the epilogue after the closing one are
            // not parts
            Matcher delimiter = Pattern.compile("(?m)^--" + Pattern.quote(boundary) + "(--)?[ \\t]*\\r?$").matcher(body);
            // Stays at -1 until the first delimiter is found, so text before that delimiter is
            // never parsed.
            int start = -1;
            while (delimiter.find()) {
                if (start >= 0)
                    part(body.substring(start, delimiter.start()).replaceFirst("^\\r?\\n", ""), dir);
                start = delimiter.end();
                if (delimiter.group(1) != null)
                    return;
            }
            // Reached only when no closing delimiter was found; the rest of the body is taken as
            // the last part.
            if (start >= 0)
                part(body.substring(start).replaceFirst("^\\r?\\n", ""), dir);
            return;
        }
        String encoding = headers.containsKey("content-transfer-encoding")
                ? headers.get("content-transfer-encoding").trim().toLowerCase(Locale.ENGLISH) : "";
        String id = headers.get("content-id");
        // Text parts that carry a Content-ID are written out as inline files rather than used as
        // the page.
        if (mime.startsWith("text/") && id == null) {
            String partCharset = parameter(type, "charset");
            String decoded = decodeText(body, encoding, partCharset);
            // Only the first HTML part and the first plain part are kept; any later alternatives
            // are ignored.
            if (mime.equals("text/html") && html == null) {
                html = decoded;
                charset = partCharset == null ? "utf-8" : partCharset;
            } else if (mime.equals("text/plain") && text == null) {
                text = decoded;
                // Once an HTML part has been seen, charset follows it, so a plain part that comes
                // later cannot change it.
                if (html == null)
                    charset = partCharset == null ? "utf-8" : partCharset;
            }
        } else if (id != null && dir != null) {
            // "<img1@x>" becomes "img1@x" for the cid lookup and "img1_x" as the file name.
            id = id.trim().replaceAll("^<|>$", "");
            String name = id.replaceAll("[^A-Za-z0-9._-]", "_");
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(decode(body, encoding));
                // Recorded only after a successful write, so a part that fails to decode or write
                // keeps its original cid: link.
                inline.put(id, name);
            } catch (IOException | IllegalArgumentException e) {
                // the page shows without this part
            }
        }
    }

    /** Header names in lower case; folded lines joined. */
    private static Map<String, String> headers(String block) {
        Map<String, String> headers = new HashMap<>();
        // A continuation line that starts with a space or tab is joined to the previous line with
        // one space.
        String unfolded = block.replaceAll("\\r?\\n[ \\t]+", " ");
        for (String line : unfolded.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            // Lines with no name before the colon are skipped; when a header repeats, its last
            // value wins.
            if (colon > 0)
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String parameter(String header, String name) {
        for (String param : header.split(";")) {
            int eq = param.indexOf('=');
            // The first parameter with a matching name wins; boundary="abc" yields abc once the
            // surrounding quotes are removed.
            if (eq > 0 && param.substring(0, eq).trim().equalsIgnoreCase(name))
                return param.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static String decodeText(String body, String encoding, String charsetName) {
        // An unencoded body is already a Java string, so it is returned unchanged.
        if (!encoding.equals("base64") && !encoding.equals("quoted-printable"))
            return body;
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (charsetName != null)
                cs = Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            // an unknown charset reads as UTF-8
        }
        return new String(decode(body, encoding), cs);
    }

    private static byte[] decode(String body, String encoding) {
        if (encoding.equals("base64"))
            return Base64.decode(body, Base64.DEFAULT);
        if (!encoding.equals("quoted-printable"))
            return body.getBytes(StandardCharsets.ISO_8859_1);
        // Soft line breaks, an "=" at the end of a line, are removed first so the wrapped lines
        // join.
        String joined = body.replaceAll("=\\r?\\n", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < joined.length(); i++) {
            char c = joined.charAt(i);
            // An "=XX" sequence is decoded only when two more chars follow; "=4A" becomes the byte
            // 0x4A, while an "=" not followed by hex is written as it is.
            int hex = i + 2 < joined.length() && c == '=' ? parseHex(joined.substring(i + 1, i + 3)) : -1;
            if (hex >= 0) {
                out.write(hex);
                i += 2;
            } else {
                // ByteArrayOutputStream keeps only the low byte of the char.
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static int parseHex(String pair) {
        try {
            return Integer.parseInt(pair, 16);
        } catch (NumberFormatException e) {
            // -1 tells decode that the pair is not hex.
            return -1;
        }
    }
}
