/*
 * Sends one HTTP request per call on an AsyncTask and reports the outcome through a callback.
 * Callers set optional headers and a request body, then call getContentFile or sendInfo. The
 * worker posts the body and, when a target path was given and the server answers 200, saves the
 * response under the RPC folder from ContentFileHelper. The completion flag is cleared right after
 * a request starts and set in onPostExecute before the callback runs. cleanRPCFiles removes the
 * RPC folder and everything in it.
 */
package com.solroren.sw.module.content.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.solroren.sw.corelib.CoreApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentRPC {
    /**
     * Holds a copy of the headers, so later changes to the caller's map do not affect requests.
     */
    private Map<String, String> mHeader;
    /**
     * downloadFile reads this stream to its end and closes it, so set it again before the next
     * request that needs a body.
     */
    private InputStream mPostData;
    private boolean mIsRPCRequestCompleted;

    /**
     * Base URL passed to ContentConnectionProperty.openConnection for every request.
     */
    private final String mURL;

    public ContentRPC(String url) {
        this.mURL = url;
    }

    public void setHeader(Map<String, String> header) {
        this.mHeader = new HashMap<>(header);
    }

    public void setPostData(String data) {
        // The string is encoded with the platform default charset.
        this.setPostData(new ByteArrayInputStream(data.getBytes()));
    }

    /**
     * A missing or unopenable file leaves the body null, and the request then goes out with an
     * empty body.
     */
    public void setPostData(File file) {
        FileInputStream fis = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.setPostData(fis);
    }

    public void setPostData(InputStream in) {
        this.mPostData = in;
    }

    public void getContentFile(String filePath, ContentRPCCallback callback) {
        getContentFile(filePath, null, callback);
    }

    /**
     * filePath is where the response is saved, relative to the RPC folder. A non-null apResults
     * adds one more folder level. The flag is reset on the calling thread after execute.
     */
    public void getContentFile(String filePath, String apResults, ContentRPCCallback callback) {
        this.mThreadWorker = new ThreadWorker(callback);
        this.mThreadWorker.execute(filePath, apResults);
        mIsRPCRequestCompleted = false;
    }

    public void sendInfo(ContentRPCCallback callback) {// todo change for info purposes
        this.mThreadWorker = new ThreadWorker(callback);
        // A single null parameter makes the worker skip the save path and only post the body, so
        // the result's inFile is null.
        this.mThreadWorker.execute(new String[]{null});
        mIsRPCRequestCompleted = false;
    }

    public boolean isRPCRequestCompleted() {
        return mIsRPCRequestCompleted;
    }
    /**
     * Deletes the RPC folder itself along with its contents. The next ContentFileHelper
     * constructed creates it again.
     */
    public void cleanRPCFiles() throws IOException {
        Context context = CoreApplication.getContext();
        ContentFileHelper fileHelper = new ContentFileHelper(context);
        String rpcFilesDir = fileHelper.getContentRPCPath();
        File fileOrDirectory = new File(rpcFilesDir);
        deleteFile(fileOrDirectory);
    }


    /**
     * Deletes depth-first, children before their directory. A child or directory that cannot be
     * deleted raises IOException. A plain top-level file that cannot be deleted only returns
     * false, and a missing path returns true.
     */
    private boolean deleteFile(File file) throws IOException {
        boolean result = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null && files.length > 0)
                for (File child : file.listFiles()) {
                    boolean deleteResult = deleteFile(child);
                    if (!deleteResult)
                        throw new IOException("can't delete file: " + child.getName());
                }
                result = file.delete();
                if (!result)
                    throw new IOException("can't delete dir: " + file.getName());
            } else {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * responseCode stays -1 when no response code was read, for example after an early IOException
     * or a rejected path, and ex then holds the cause.
     */
    public static class RequestResult {
        public File inFile;
        public int responseCode = -1;
        public Exception ex;
    }

    /**
     * Holds the most recent worker. Each new request replaces it.
     */
    private ThreadWorker mThreadWorker;

    private class ThreadWorker extends AsyncTask<String, Void, RequestResult> {
        ContentRPCCallback callback;

        ThreadWorker(ContentRPCCallback callback) {
            this.callback = callback;
        }
        @Override
        protected RequestResult doInBackground(String... params) {
            // params[0] is the relative save path or null. params[1] is read only when the path is
            // non-null.
            String filePath = params[0];
            Context context = CoreApplication.getContext();
            ContentConnectionProperty property = new ContentConnectionProperty(context);

            File inFile = null;
            if (filePath != null) {
                String apResults = params[1];
                ContentFileHelper cfh = new ContentFileHelper(context);

                // Example: apResults "r1" and filePath "a/b.bin" give "<rpc>/r1/a/b.bin".
                String rpcRoot = apResults == null ? cfh.getContentRPCPath() : cfh.getContentRPCPath() + File.separator + apResults;

                File temp = new File(filePath);
                File parent = temp.getParent() != null ? new File(rpcRoot, temp.getParent()) : new File(rpcRoot);

                inFile = new File(parent, temp.getName());
                // Checked against the RPC folder, not rpcRoot, so ".." in filePath or apResults is
                // rejected only when the result leaves the RPC folder. The folder itself does not
                // count as inside. A rejected path returns before any connection is opened.
                if (!isInsideFolder(inFile, cfh.getContentRPCPath())) {
                    RequestResult invalid = new RequestResult();
                    invalid.ex = new IOException("Invalid file path: " + filePath);
                    return invalid;
                }
            }
            // Uses the header map and body stream set before execute.
            return downloadFile(mURL, property, inFile, mHeader, mPostData);
        }

        private boolean isInsideFolder(File f, String folder) {
            try {
                String root = new File(folder).getCanonicalPath();
                String path = f.getCanonicalPath();
                return path.startsWith(root + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(RequestResult requestResult) {
            // Runs on the main thread after doInBackground. The flag is set before the callback,
            // so the callback already sees the request as completed.
            mIsRPCRequestCompleted = true;
            if (callback != null)
                callback.onEnd(requestResult);
        }

        private RequestResult downloadFile(String filePath, ContentConnectionProperty property, File inFile, Map<String, String> header, InputStream postData) {
            RequestResult result = new RequestResult();

            FileOutputStream os = null;
            HttpURLConnection conn = null;
            try {
                conn = property.openConnection(filePath);

                if (header != null)
                    for (Map.Entry<String, String> entry : header.entrySet())
                        conn.addRequestProperty(entry.getKey(), entry.getValue());

                // Input is enabled only when there is a file to save to. Output is always enabled,
                // which makes HttpURLConnection send a POST with a body that may be empty.
                conn.setDoInput(inFile != null);
                conn.setDoOutput(true);

                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                byte buffer[];
                if (postData != null) {
                    int i;
                    buffer = new byte[1024];
                    // Copies the body in 1 KB chunks.
                    while ((i = postData.read(buffer)) != -1) {
                        out.write(buffer, 0, i);
                    }
                    postData.close();
                }
                out.close();

                // Reading the response code completes the request. Both it and inFile are stored
                // even when the code is not 200.
                result.responseCode = conn.getResponseCode();
                result.inFile = inFile;

                if (inFile != null && (result.responseCode == HttpURLConnection.HTTP_OK)) { //HTTP_OK: 200
                    if (!inFile.getParentFile().exists()) {
                        inFile.getParentFile().mkdirs();
                    }
                    // An existing file is deleted, and FileOutputStream then creates it afresh, so
                    // the file ends up holding only this response.
                    if (!inFile.exists())
                        inFile.createNewFile();
                    else inFile.delete();

                    os = new FileOutputStream(inFile);
                    InputStream is = conn.getInputStream();

                    // Successful reads never decrement count, so the loop ends on the tenth read
                    // that returns end of stream.
                    int count = 10;

                    buffer = new byte[8192];
                    int bytesRead;

                    // read the whole stream, then poll the end of stream a few more times
                    while (count > 0) {
                        bytesRead = is.read(buffer, 0, buffer.length);
                        if (bytesRead != -1) {
                            os.write(buffer, 0, bytesRead);
                            continue;
                        }
                        try {
                            Thread.sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count--;
                    }
                }
            } catch (IOException e) {
                // An IOException from connecting, posting, reading or writing is returned in
                // result.ex rather than thrown. responseCode keeps any value set before the
                // failure.
                result.ex = e;
            } finally {
                // Closes the body here as well, so paths that fail before the normal close still
                // release it.
                if (postData != null) {
                    try {
                        postData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Builds a JSON array string with one string element per list entry, in list order. An empty
     * list gives "[]".
     */
    private String dataToJSONArray(List<String> data) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        for(String str : data) {
            array.put(str);
        }

        return array.toString();
    }

    /**
     * onEnd is called from onPostExecute, on the main thread, once for each finished request.
     */
    public interface ContentRPCCallback {
        void onEnd(RequestResult result);
    }
}
