/*
 * Reacts to any broadcast it receives by asking the download manager singleton to recheck network
 * state with the receiving context.
 */
package fm.fanfan.podcast.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.module.download.DownloadManager;

public class NetWorkReceiver extends BroadcastReceiver {

    private static final String tag = NetWorkReceiver.class.getSimpleName();

    /**
     * Maps a ConnectivityManager type to a readable label for mobile or Wi-Fi, and to an empty
     * string for any other type.
     */
    private String getNetworkTypeName(int type) {
        String typeName = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            typeName = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI网络";
        }
        return typeName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError(tag, "receiver net");
        // The intent is not inspected, so every delivered broadcast triggers a refresh whatever
        // its action.
        DownloadManager.getInstance().refreshNetworkState(context);
    }

}
