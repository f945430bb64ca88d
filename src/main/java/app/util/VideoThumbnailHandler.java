package app.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import c.l.a.e0;
import c.l.a.u;
import c.l.a.x;
import c.l.a.z;

/**
 * Serves image requests whose URI scheme is "video" by taking a thumbnail from the file at the URI
 * path.
 */
public class VideoThumbnailHandler extends z
{
    public VideoThumbnailHandler() {

    }

    @Override
    public boolean a(x request) {
        // The scheme comparison is exact and case-sensitive.
        return "video".equals(request.d.getScheme());
    }

    @Override
    public z.a_2 a(x request, int netConf) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(request.d.getPath(), 1);
        u.c_2 loadedFrom = u.c_2.DISK;
        e0.a(thumbnail, "bitmap == null");
        return new z.a_2(thumbnail, null, loadedFrom, 0);
    }
}
