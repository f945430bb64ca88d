/*
 * Uploads a file as a multipart POST tagged with type "user" and reports start, progress, failure
 * and success to an optional listener. On success the listener receives the file URL parsed from
 * the JSON reply. Create an uploader with withListener and then call upload, which returns the
 * same uploader.
 */
package app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class VideoUploader {

    public UploadListener listener = null;

    public interface UploadListener {
        void onStart();

        void onProgress(float percent);

        void onFailure(int i, Header[] headers, String s, Throwable throwable);

        void onSuccess(String str);
    }

    public static VideoUploader withListener(UploadListener listener) {
        VideoUploader uploader = new VideoUploader();
        uploader.listener = listener;
        return uploader;
    }

    public VideoUploader upload(File file) {

        // A null or missing file returns at once without calling any listener method.
        if(file==null||!file.exists()) {
            return this;
        }


        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // If the file cannot be opened here, the error is only printed and the request is still
        // sent.
        try {
            params.put("file", file);
            params.put("type", "user");
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }

        // A timeout of 120 × 1000 ms, that is 120 seconds.
        client.setTimeout(120 * 1000);
        if(listener!=null) listener.onStart();
        client.post("https://stream.example/lumen/public/fileupload", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A null body is passed on as an empty string.
                byte[] responseData = responseBody == null? new byte[0] : responseBody;
                if(listener!=null)listener.onFailure(statusCode,headers,new String(responseData),error);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                String url = parseUrl(json);
                // The "url-not-found" sentinel turns an HTTP success into onFailure, carrying the
                // raw reply and a null throwable.
                if(listener!=null && url.equals("url-not-found"))listener.onFailure(statusCode,headers,json,null);
                else if(listener!=null)listener.onSuccess(url);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                // Converts bytes to a percentage: 256 of 1024 bytes gives 25.0.
                float percent = (float) (bytesWritten / (double) totalSize) * 100.0F;
                if(listener!=null)listener.onProgress(percent);
            }
        });

        return this;
    }

    /**
     * Returns "url-not-found" when status is "false", a field is missing or the JSON is malformed.
     * The upload then reports onFailure instead of onSuccess.
     */
    public String parseUrl(String json) {
        String url = "url-not-found";

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any status other than "false", in any letter case, leads to reading fileurl.
            if(jsonObject.getString("status").equalsIgnoreCase("false")) {
            } else {
                url = jsonObject.getString("fileurl");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return url;
    }


}
