package app.valsatec.freemusicandroidmusic.downloader.AudioPlayer;

import android.app.ActivityManager;
import android.content.Context;

public class UtilFunctions {

    /**
     * True while a service of the given class name is among the running services.
     */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
