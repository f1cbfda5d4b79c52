/*
 * Reads the whole archive as ISO-8859-1 text, takes the boundary from the top-level Content-Type
 * and splits the rest into parts, each with its own headers and raw body. A first pass names a
 * file for each part and maps every Content-Location and cid: reference to that file. A second
 * pass decodes every part, rewrites those references in the HTML part only, and writes all parts
 * into a new directory under outPath. Each created directory is recorded in mExportedDirs until
 * cleanUp deletes its files and empties the list.
 */
package com.solroren.sw.SWE.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unpacks an MHT (MIME multipart web archive) into a folder: every part becomes a file, the HTML
 * part's references to the other parts point at those files, and the HTML file's path is returned
 * for a WebView. Data that isn't such an archive throws. cleanUp deletes what the exports wrote.
 */
public class MHTUtil {

    /**
     * Group 1 is the boundary value without its optional quotes, ending at a quote, semicolon or
     * line end; for example boundary="abc"; type=text/html yields abc.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary\\s*=\\s*\"?([^\";\\r\\n]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * Only directories that mkdirs actually created are added; only cleanUp removes entries.
     */
    private final List<File> mExportedDirs = new ArrayList<>();

    public String exportHtml(InputStream mht, String outPath) throws IOException {
        // ISO-8859-1 maps every byte to one char, so binary bodies survive the text parsing
        String archive = new String(readAll(mht), StandardCharsets.ISO_8859_1);
        // Offset of the first blank line. Without one, the whole archive counts as headers and
        // nothing is left to split, so one of the checks below throws.
        int headerEnd = headerEnd(archive);
        Map<String, String> headers = parseHeaders(archive.substring(0, headerEnd));
        String contentType = value(headers, "content-type");

        Matcher boundary = BOUNDARY.matcher(contentType);
        // The short-circuit matters: find() runs only for multipart types, and group(1) is read
        // only after find() has succeeded.
        if (!contentType.toLowerCase(Locale.US).startsWith("multipart") || !boundary.find())
            throw new IOException("Not an MHT archive");
        List<Part> parts = new ArrayList<>();
        String delimiter = "--" + boundary.group(1).trim();
        // Example with boundary abc: "…--abc\r\nContent-Type: text/html\r\n\r\n<p>\r\n--abc--\r\n"
        // splits into the preamble, one part chunk, and "--\r\n", which ends the loop.
        String[] chunks = archive.substring(headerEnd).split(Pattern.quote(delimiter));
        // chunks[0] is the preamble; a chunk starting with "--" follows the closing delimiter
        for (int i = 1; i < chunks.length; i++) {
            if (chunks[i].startsWith("--"))
                break;
            // Drops the line break that ends the delimiter line, so the part's headers start at
            // the chunk's first character.
            String chunk = chunks[i].replaceFirst("^\\r?\\n", "");
            int partHeaderEnd = headerEnd(chunk);
            parts.add(new Part(parseHeaders(chunk.substring(0, partHeaderEnd)), body(chunk, partHeaderEnd)));
        }
        if (parts.isEmpty())
            throw new IOException("No parts in the MHT archive");

        // The random UUID gives each export its own directory; mkdirs returns false when the
        // directory already exists or can't be made.
        File dir = new File(outPath, "mht_" + UUID.randomUUID().toString());
        if (!dir.mkdirs())
            throw new IOException("Can't create " + dir);
        mExportedDirs.add(dir);

        Part html = null;
        Map<String, String> locations = new LinkedHashMap<>();
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            String type = value(part.headers, "content-type").toLowerCase(Locale.US);
            // The first part typed text/html, or with no Content-Type at all, becomes index.html.
            // Later HTML parts are treated as resources.
            if (html == null && (type.startsWith("text/html") || type.isEmpty())) {
                html = part;
                part.fileName = "index.html";
            } else {
                // The index prefix keeps parts with the same name apart; for example, part 2 at
                // img/a b.png?x=1 becomes 2_a_b.png, and a part without a location becomes 2_part.
                part.fileName = i + "_" + fileName(value(part.headers, "content-location"));
            }
            String location = value(part.headers, "content-location");
            if (!location.isEmpty())
                locations.put(location, part.fileName);
            // Angle brackets are stripped, so <x@y> is found in the HTML as cid:x@y. A later part
            // with the same key overwrites the earlier mapping.
            String contentId = value(part.headers, "content-id").replaceAll("[<>]", "");
            if (!contentId.isEmpty())
                locations.put("cid:" + contentId, part.fileName);
        }
        // The fallback part keeps its numbered name, so the returned file is then not index.html.
        if (html == null)
            html = parts.get(0);

        for (Part part : parts) {
            byte[] data = decode(part);
            if (part == html) {
                // Reading the decoded bytes back as ISO-8859-1 lets the rewrite change only the
                // matched references and leaves the HTML's own charset bytes untouched.
                String text = new String(data, StandardCharsets.ISO_8859_1);
                for (Map.Entry<String, String> location : locations.entrySet()) {
                    // Replacement is plain substring replacement, applied in part order. Entries
                    // that point at the HTML file itself are skipped.
                    if (!location.getValue().equals(part.fileName))
                        text = text.replace(location.getKey(), location.getValue());
                }
                data = text.getBytes(StandardCharsets.ISO_8859_1);
            }
            try (OutputStream out = new FileOutputStream(new File(dir, part.fileName))) {
                out.write(data);
            }
        }
        return new File(dir, html.fileName).getAbsolutePath();
    }

    public void cleanUp() {
        for (File dir : mExportedDirs) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files)
                    file.delete();
            }
            dir.delete();
        }
        mExportedDirs.clear();
    }

    /**
     * Base64 uses the MIME decoder, which ignores line breaks. Quoted-printable is decoded below.
     * Any other encoding returns the body bytes unchanged.
     */
    private static byte[] decode(Part part) {
        String encoding = value(part.headers, "content-transfer-encoding").toLowerCase(Locale.US);
        if (encoding.equals("base64"))
            return java.util.Base64.getMimeDecoder().decode(part.body.trim());
        byte[] raw = part.body.getBytes(StandardCharsets.ISO_8859_1);
        if (!encoding.equals("quoted-printable"))
            return raw;
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] != '=') {
                out.write(raw[i]);
            } else if (i + 1 < raw.length && (raw[i + 1] == '\r' || raw[i + 1] == '\n')) {
                // soft line break
                i += (raw[i + 1] == '\r' && i + 2 < raw.length && raw[i + 2] == '\n') ? 2 : 1;
            } else if (i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                // For example, =41 gives 4*16+1 = 65, which is 'A'. An '=' followed by neither a
                // line break nor two hex digits is written as it is.
                out.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return out.toByteArray();
    }

    private static String body(String text, int headerEnd) {
        // headerEnd points at the start of the blank line, so the body begins with the one or two
        // line breaks removed here.
        String body = text.substring(headerEnd).replaceFirst("^(\\r?\\n){1,2}", "");
        // the line break before the next delimiter belongs to the delimiter
        return body.replaceFirst("\\r?\\n$", "");
    }

    private static int headerEnd(String text) {
        Matcher m = Pattern.compile("\\r?\\n\\r?\\n").matcher(text);
        return m.find() ? m.start() : text.length();
    }

    private static Map<String, String> parseHeaders(String block) {
        Map<String, String> headers = new LinkedHashMap<>();
        // continuation lines start with white space
        for (String line : block.replaceAll("\\r?\\n[ \\t]+", " ").split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon > 0)
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String value(Map<String, String> headers, String name) {
        String value = headers.get(name);
        // Missing headers read as "", so callers can call toLowerCase or isEmpty on the result
        // without checking for null.
        return value == null ? "" : value;
    }

    private static String fileName(String location) {
        // Keeps the last path segment, treating backslashes as slashes and dropping any query.
        // Characters outside letters, digits, dot, underscore and hyphen become '_', and an empty
        // result becomes part.
        String name = location.substring(location.replace('\\', '/').lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0)
            name = name.substring(0, query);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() ? "part" : name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream. The stream is not closed here; it stays with the
        // caller.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * One archive part. body holds the undecoded body text; fileName is set by exportHtml's naming
     * pass before the write pass reads it.
     */
    private static class Part {
        final Map<String, String> headers;
        final String body;
        String fileName;

        Part(Map<String, String> headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }
}
