/*
 * Base class for POST requests that upload files as a multipart/form-data body. Subclasses supply
 * named streams through getFileParts, and getBody writes one part per entry and closes the body
 * with the final boundary line. Each part opens with a random boundary chosen once in the
 * constructor, and getBodyContentType sends the same boundary, so header and body agree. The body
 * is built once and cached, because each FilePart stream is read to its end and closed while the
 * body is written.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.AuthRetryPolicy;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Random;

public abstract class MultipartRequest extends JsonRequest<ApiResponse> {

    /**
     * Dash, underscore, digits and both letter cases, 64 characters in all, each a plain ASCII
     * character.
     */
    private static final char[] BOUNDARY_CHARS = new char[]
            {'-', '_', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
                    'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                    'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                    'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private static final Charset ASCII_CHARSET = Charset.forName("US-ASCII");
    /**
     * Fixed per request instance, so every part, the closing line and the Content-Type header use
     * the same string.
     */
    private final String boundary;
    /**
     * Stays null until a getBody call finishes writing; later calls return these bytes without
     * touching the streams again.
     */
    private byte[] cachedBody;

    MultipartRequest(Object tag, String url, Response.Listener<ApiResponse> listener,
                     ApiErrorHandler errorHandler) {
        super(Method.POST, url, (JsonObject) null, listener, (Response.ErrorListener) errorHandler, tag);
        this.boundary = randomBoundary();
        // A retry goes through the same request object, so it sends the cached body instead of
        // reading the already closed streams.
        setRetryPolicy(new AuthRetryPolicy(tag, this, 120000, 2, 1F));
    }

    /**
     * Keys are the form field names; a null or empty map gives a body that holds only the closing
     * boundary.
     */
    protected abstract Map<String, FilePart> getFileParts();

    private void writePart(ByteArrayOutputStream baos, FilePart part, String paramName) throws IOException {
        // Each part starts with two dashes and the boundary, and ends with CRLF after its bytes,
        // so the next delimiter begins on its own line.
        writeString(baos, "--" + boundary + "\r\n");
        writeString(baos, "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + part.getFileName() + "\"\r\n");
        writeString(baos, "Content-Type: multipart/form-data; charset=ISO-8859-1\r\n");
        writeString(baos, "Content-Transfer-Encoding: binary\r\n");
        // This blank line ends the part headers; the file bytes follow directly after it.
        writeString(baos, "\r\n");

        part.writeTo(baos);
        writeString(baos, "\r\n");
    }
    /**
     * Writes every file part to the stream, keyed by its parameter name.
     * @param baos ByteArrayOutPutStream
     * @param fileParts the file parts
     * @throws IOException
     */
    private void writeParts(ByteArrayOutputStream baos, Map<String, FilePart> fileParts) throws IOException {
        for (Map.Entry<String, FilePart> entry : fileParts.entrySet()) {
            writePart(baos, entry.getValue(), entry.getKey());
        }
    }

    private byte[] toAsciiBytes(String str) {
        return str.getBytes(ASCII_CHARSET);
    }

    /**
     * Generates a random multipart boundary
     *
     * @return randomly generated boundary
     */
    private String randomBoundary() {
        Random rand = new Random();
        // For example, a draw of 7 gives a 37-character boundary.
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buffer.toString();
    }

    private void writeString(ByteArrayOutputStream baos, String str) throws IOException {
        byte[] bytes = toAsciiBytes(str);
        baos.write(bytes);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }
    

    @Override
    public byte[] getBody() {
        if (cachedBody == null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                Map<String, FilePart> fileParts = getFileParts();
                if (fileParts != null && fileParts.size() > 0) {
                    writeParts(baos, fileParts);
                }
                // The closing delimiter adds two more dashes after the boundary to mark the end of
                // the body.
                baos.write(toAsciiBytes("--" + boundary + "--\r\n"));
                // Cached only when writing completes; after an IOException the field stays null,
                // and that null is what getBody returns.
                cachedBody = baos.toByteArray();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        return cachedBody;
    }

    public class FilePart {
        private final InputStream stream;
        private final String fileName;

        public FilePart(InputStream stream, String filename) {
            this.stream = stream;
            this.fileName = filename;
        }

        public String getFileName() {
            return fileName;
        }
        /**
         * Copies in 4096-byte chunks until read returns -1, then closes the stream in finally even
         * if a write throws, so each part can be written only once.
         */
        public void writeTo(OutputStream out) throws IOException {
            try {
                byte[] buf = new byte[4096];
                int length = -1;
                while ((length = stream.read(buf)) != -1) {
                    out.write(buf, 0, length);
                }
                out.flush();
            } finally {
                stream.close();
            }
        }
    }

}
