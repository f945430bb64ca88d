/*
 * Shared video frame sizes, the video codec used for calls, and URL builders that append a name or
 * id to fixed server paths.
 */
package app.util;

import com.fenleto.kurentowrapper.rtc.CallConfig;

public class Constants {

    /**
     * The large and medium presets hold the same 640 by 480 values.
     */
    public static final NumberPair sizeLarge = new NumberPair(640, 480);
    public static final NumberPair sizeMedium = new NumberPair(640, 480);
    public static final NumberPair sizeSmall = new NumberPair(360, 240);
    public static final CallConfig.VideoCodec videoCodec = CallConfig.VideoCodec.VP8;



    public static String imageUrl(String name) {
         return "https://stream.example/lumen/public/image/user/"+name;
    }

    public static String shareUrl(String id) {
        return "https://stream.example/lumen/public/share/"+id;
     }

    public static String broadcastImageUrl(String name) {
        return "https://stream.example/lumen/public/image/broadcast/"+name;
    }

    /**
     * The name is expected without an extension, since ".mp4" is appended.
     */
    public static String videoUrl(String name) {
        return "https://stream.example/kurento/" + name + ".mp4";
    }
}
