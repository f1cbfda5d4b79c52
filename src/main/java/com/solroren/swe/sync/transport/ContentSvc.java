/*
 * Talks to a content server over HTTP through one lazily built OkHttp client, using three POST
 * endpoints appended to the base URL: metadata lookup, chunked upload and streamed download. Every
 * request carries the Authorization header and the session id from the shared State, and every
 * successful response may replace that id through its SessionId header. Calls on one instance, or
 * on instances sharing a State, therefore continue one session. Cookies the server sets are kept
 * per instance and sent back on later requests. Non-2xx responses become HttpException.
 */
package com.solroren.swe.sync.transport;

import com.google.gson.Gson;
import com.solroren.swe.sync.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class ContentSvc {
    private static final String TAG = "com.solroren.swe.sync.transport.ContentSvc";

    /**
     * Holds what outlives one instance: the session id and the chunk size reached by the last
     * upload, which seeds the next upload's chunk size; pass it to a new instance through the
     * constructor or setState to resume both.
     */
    public static class State {
        String  sessionId = "00000000-0000-0000-0000-000000000000";
        int     lastUploadRate = UPLOAD_MAX_CHUNK_SIZE;
    }

    public static class ContentInfo {
        public String fileHash;
        public long fileLength = -1;
    }

    /**
     * Returns the number of bytes placed in buf; zero or less ends the current chunk.
     */
    public interface ByteReader {
        int read(byte[] buf, int off, int len) throws IOException;
    }

    /**
     * Returning false stops the download early.
     */
    public interface ByteWriter {
        boolean write(byte[] buf, int off, int len) throws IOException;
    }

    private static final int UPLOAD_MIN_CHUNK_SIZE = 8192;
    private static final int UPLOAD_MAX_CHUNK_SIZE = 16777216;
    private static final int BUFFER_SIZE = 16384;

    private HttpUrl url;
    private String creds;
    private State state;
    private OkHttpClient client;
    private SyncServerSvc.SslManager sslManager;
    /**
     * Filled by the client's cookie jar; every stored cookie is sent on every request, whatever
     * its URL.
     */
    private final HashSet<Cookie> cookies = new HashSet<>();
    /**
     * Bytes written by uploads on this instance, capped at UPLOAD_MAX_CHUNK_SIZE; it only grows,
     * so later chunks and later uploads start larger.
     */
    private int uploadRate;

    public ContentSvc(URL url, String creds) {
        this.state = new State();
        this.url = HttpUrl.get(url);
        // The given credentials go verbatim after the Basic scheme in every Authorization header.
        this.creds = "Basic " + creds;
    }

    public ContentSvc(URL url, String creds, State state) {
        this(url, creds);
        setState(state);
    }

    public ContentSvc(URL url, String creds, State state, SyncServerSvc.SslManager manager) {
        this(url, creds, state);
        sslManager = manager;
    }

    public URL getUrl() {
        return url.url();
    }

    public State getState() {
        return state;
    }
    public void setState(State state) {
        // A null state becomes a fresh one, so request code reads state fields without null
        // checks.
        this.state = state != null ? state : new State();
    }

    /**
     * Read timeout is 60 seconds; with an SslManager, its socket factory, trust manager and
     * hostname verifier replace the defaults.
     */
    private OkHttpClient newClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                ContentSvc.this.cookies.addAll(cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>(ContentSvc.this.cookies);
            }
        });

        if (sslManager != null) {
            builder.sslSocketFactory(sslManager.getSSLSocketFactory(), sslManager.getTrustManager());
            builder.hostnameVerifier(sslManager.getHostnameVerifier());
        }

        return builder.build();
    }

    private OkHttpClient getClient() {
        // Built on first request rather than in a constructor, so the SslManager assigned after
        // constructor chaining is already set.
        if (client == null)
            client = newClient();

        return client;
    }

    public ContentInfo getContentInfo(String fileName, String fileHash) throws HttpException, IOException {
        Request request = new Request.Builder()
                .url(url.newBuilder().addPathSegment("GetContentData").toString())
                .addHeader("Content-type", "application/json; charset=UTF-8")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", creds)
                .addHeader("SessionId", state.sessionId)
                .post(RequestBody.create(null,
                        "{" +
                            "\"fileName\":\"" + fileName + "\"," +
                            "\"fileHash\":\"" + fileHash + "\"" +
                        "}"))
        .build();

        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new HttpException(response.code(), response.message());

            String id = response.header("SessionId");
            if (id != null)
                state.sessionId = id;

            ResponseBody body = response.body();
            if (body != null) {
                String str = body.string();
                // The JSON fills fileHash and fileLength; fields absent from it keep their
                // defaults, null and -1.
                if (str != null)
                    return new Gson().fromJson(str, ContentInfo.class);
            }

            // With no body the caller still gets an object, reporting length -1.
            return new ContentInfo();
        }
    }

    public long getContentLength(String fileName, String fileHash) throws HttpException, IOException
    {
        ContentInfo info = getContentInfo(fileName, fileHash);
        // When a hash is given, a missing or different server hash (compared ignoring case, so
        // "AB12" matches "ab12") yields -1, the same as an unknown length; with a null hash the
        // server's length is returned unchecked.
        if (fileHash != null)
            if (null == info.fileHash || info.fileHash.compareToIgnoreCase(fileHash) != 0)
                return -1;

        return info.fileLength;
    }


    public void uploadFile(String fileName, long fileLength, long fileOffset, String fileHash,
                           ByteReader src) throws IOException {
        // Chunk floor for this call: the largest of the saved rate, this instance's rate and 8192.
        // A fresh State starts at 16 MiB, so chunks are 16 MiB; with a saved rate of 8192 and
        // uploadRate 0, chunks run 8192, 8192, 16384, 32768, doubling because each written chunk
        // adds its size to uploadRate.
        int[] minChunkSize = new int[] { Math.max(Math.max(state.lastUploadRate, uploadRate), UPLOAD_MIN_CHUNK_SIZE) };
        long offset = fileOffset;
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            while (offset < fileLength) {
                long sizeLeft = fileLength - offset;
                // The last chunk is cut to what is left, e.g. 5000 bytes left with a chunk size of
                // 8192 sends 5000.
                int chunkSize = (int) Math.min(sizeLeft, Math.max(minChunkSize[0], uploadRate));
                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public long contentLength() throws IOException {
                        // Also feeds the content-length header set below.
                        return chunkSize;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        int len = chunkSize;
                        // Loops because src may return fewer bytes than asked; stops when the
                        // chunk is full or src returns zero or less.
                        for (int i = 1; i > 0 && len > 0;) {
                            i = src.read(buf, 0, Math.min(buf.length, len));
                            if (i > 0) {
                                sink.write(buf, 0, i);
                                len -= i;
                                // Grows the rate as bytes go out, so even a chunk cut short by
                                // failure raises the starting size of the next attempt.
                                uploadRate = Math.min(uploadRate + i, UPLOAD_MAX_CHUNK_SIZE);
                            }
                        }
                    }
                };
                // Each chunk is its own request naming offset, total length and hash; the file
                // name is URL-encoded to fit in a header.
                Request request = new Request.Builder()
                        .url(url.newBuilder().addPathSegment("UploadChunkedContent").toString())
                        .addHeader("Authorization", creds)
                        .addHeader("SessionId", state.sessionId)
                        .addHeader("Content-type", body.contentType().toString())
                        .addHeader("content-length", String.valueOf(body.contentLength()))
                        .addHeader("fileName", URLEncoder.encode(fileName, "UTF-8"))
                        .addHeader("fileLength", String.valueOf(fileLength))
                        .addHeader("fileOffset", String.valueOf(offset))
                        .addHeader("fileHash", fileHash)
                        .post(body)
                        .build();
                try (Response response = getClient().newCall(request).execute()) {
                    if (!response.isSuccessful())
                        throw new HttpException(response.code(), response.message());

                    String id = response.header("SessionId");
                    if (id != null)
                        state.sessionId = id;

                }
                // The next request starts right after the full chunk size.
                offset += chunkSize;
            }
        } catch (Throwable e) {
            // on failure the rate reached so far becomes the starting rate
            state.lastUploadRate = uploadRate;
            throw e;
        }
        // On success the saved rate only ever rises.
        if (state.lastUploadRate < uploadRate)
            state.lastUploadRate = uploadRate;
    }

    /**
     * Returns the response's media type as "type/subtype" without parameters; seek is sent as the
     * start position.
     */
    public String downloadFile(String fileName, long seek, ByteWriter dst)
            throws HttpException, IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        Request request = new Request.Builder()
                .url(url.newBuilder().addPathSegment("GetContent").toString())
                .addHeader("Content-type", "application/json; charset=UTF-8")
                .addHeader("Authorization", creds)
                .addHeader("SessionId", state.sessionId)
                .post(RequestBody.create(null,
                        "{" +
                                "\"fileName\":\"" + fileName + "\"," +
                                "\"seek\":\"" + seek + "\"" +
                                "}"))
                .build();

        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new HttpException(response.code(), response.message());

            String id = response.header("SessionId");
            if (id != null)
                state.sessionId = id;

            ResponseBody body = response.body();
            MediaType type = body.contentType();
            String mime = type.type() + "/" + type.subtype();

            if (body != null) {
                try (InputStream src = body.byteStream()) {
                    int len = src.read(buf, 0, buf.length);
                    // Copies in 16 KiB reads until the stream ends or dst returns false.
                    while (len > 0 && dst.write(buf, 0, len)) {
                        len = src.read(buf, 0, buf.length);
                    }
                }
            }
            return mime;
        }
    }
}
