/*
 * Uploads one image file with Volley as a multipart POST and hands the raw response text to a
 * listener. The constructor fills a shared MultipartEntityBuilder with the file and a type field;
 * getBodyContentType() and getBody() each build an entity from it, so the builder must not change
 * between those calls. The response bytes are decoded as UTF-8 and passed to responseListener
 * through deliverResponse().
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.util.CharsetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadImageRequest extends Request<String>
{
    public final Response.Listener<String> responseListener;
    public File imageFile;
    /**
     * Built once per request and read by both getBodyContentType() and getBody().
     */
    public MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
    public String type = "";

    public UploadImageRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, File imageFile, String type)
    {
        super(Request.Method.POST, url, errorListener);
        this.responseListener = listener;
        this.imageFile = imageFile;
        this.type = type;

        try{
            // A failure here is only printed, and the later setCharset call sets UTF-8 again.
            multipartBuilder.setCharset(CharsetUtils.get("UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Exceptions in this block are printed, not thrown, so the request object is still created
        // even if the body could not be set up.
        try
        {
            String imageName = imageFile.getName();
            // Every ".png" in the name is removed, e.g. "photo.png" becomes "photo"; other names
            // pass unchanged, and the part is still labelled image/jpeg.
            imageName = imageName.replace(".png", "");
            multipartBuilder.addBinaryBody("file", imageFile, ContentType.create("image/jpeg"), imageName);
            multipartBuilder.addTextBody("type", type);
            multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The fixed boundary keeps the content type from getBodyContentType() matching the body from getBody(), since
            // each calls build() separately.
            multipartBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void deliverResponse(String response) {
        responseListener.onResponse(response);
    }

    @Override
    public String getBodyContentType()
    {
        return multipartBuilder.build().getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // emptyMap() cannot be written to, so the check always swaps in a new HashMap before put;
        // without it put would throw UnsupportedOperationException.
        Map<String, String> headers = Collections.emptyMap();
        if (headers == null || headers.equals(Collections.emptyMap()))
        {
            headers = new HashMap<String, String>();
        }
        headers.put("Accept", "application/json");

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            HttpEntity entity = multipartBuilder.build();
            // The image file is read at this point, not in the constructor, so a file removed
            // after construction fails here.
            entity.writeTo(bos);
        }
        catch (IOException e)
        {
            // The request fails (its error listener is told) rather than send a cut-short body.
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            throw new AuthFailureError("The image file could not be read", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the response declares; the cache entry
        // comes from the response headers.
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
