package app.valsatec.freemusicandroidmusic.downloader.AudioPlayer;

import android.content.Context;

import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;

/**
 * The player's buttons. They talk to MusicService only through the handlers it assigns in
 * PlayerConstants.
 */
public class Controls {

    public static void playControl(Context context) {
        PlayerConstants.SONG_PAUSED = false;
        sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER, "Play");
    }

    public static void pauseControl(Context context) {
        PlayerConstants.SONG_PAUSED = true;
        sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER, "Pause");
    }

    /**
     * Moves to the next listed track; after the last one it starts again at the first.
     */
    public static void nextControl(Context context) {
        int size = PlayerConstants.CustomListViewValuesArr.size();
        if (size <= 0) {
            return;
        }
        PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER < size - 1 ? PlayerConstants.SONG_NUMBER + 1 : 0;
        changeSong();
    }

    /**
     * Moves to the previous listed track; before the first one it goes to the last.
     */
    public static void previousControl(Context context) {
        int size = PlayerConstants.CustomListViewValuesArr.size();
        if (size <= 0) {
            return;
        }
        PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER > 0 ? PlayerConstants.SONG_NUMBER - 1 : size - 1;
        changeSong();
    }

    private static void changeSong() {
        PlayerConstants.SONG_PAUSED = false;
        sendMessage(PlayerConstants.SONG_CHANGE_HANDLER, "Change");
    }

    private static void sendMessage(android.os.Handler handler, String message) {
        // The handlers are null until MusicService has started.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = (milliseconds % 3600000) / 60000;
        long seconds = (milliseconds % 60000) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The played share of the track, from 0 to 100; 0 while the length is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a progress of 0 to 100 stands for.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
