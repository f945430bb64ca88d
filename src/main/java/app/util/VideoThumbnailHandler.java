/*
 * Lets Picasso load thumbnails for local videos: it claims requests whose URI scheme is exactly
 * "video" and passes the URI's path to ThumbnailUtils as a file path.
 */
package app.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler
{
    public VideoThumbnailHandler() {

    }

    @Override
    public boolean canHandleRequest(Request request) {
        return "video".equals(request.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        // The network policy is ignored, and the result is always reported as loaded from disk.
        return new RequestHandler.Result(thumbnail, Picasso.LoadedFrom.DISK);
    }
}
