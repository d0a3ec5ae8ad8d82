// Stand-in for the maker's channel reader, which reads the channel from the APK's signature block.
// No such block exists here, so it returns none and the callers fall back to assets/channel.ini.
package app.vendor.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
