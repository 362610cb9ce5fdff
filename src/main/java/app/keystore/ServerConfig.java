package app.keystore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Where the event server is: the application's manifest meta-data {@value #URL_META_DATA}.
 */
public final class ServerConfig {

    static final String URL_META_DATA = "app.keystore.EVENT_SERVER_URL";

    private ServerConfig() {
    }

    /**
     * @return the base address, or null when the manifest names none
     */
    public static String getUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(URL_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
