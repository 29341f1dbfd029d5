/*
 * Plays one track at a time in the shared static MediaPlayer and turns the Controls' messages into
 * player actions. onCreate builds the player and makes it start itself once asynchronous
 * preparation ends. Each onStartCommand replaces the three handlers in PlayerConstants, plays the
 * intent's "song" extra and starts MusicPlayer's progress updates. A play/pause message starts or
 * pauses the player and refreshes MusicPlayer's button. A song-change message plays the list entry
 * at SONG_NUMBER and refreshes MusicPlayer's screen. onDestroy drops pending progress work and
 * releases the player.
 */
package app.valsatec.freemusicandroidmusic.downloader.AudioPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;

import java.io.IOException;

/**
 * Plays the "song" extra (a stream URL or a file path) in the static player that MusicPlayer
 * reads, and answers the Controls through the handlers it puts in PlayerConstants.
 */
public class MusicService extends Service {

    /**
     * Static so that MusicPlayer reads the same player. It is created in onCreate and released in
     * onDestroy.
     */
    public static MediaPlayer mp;

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only: returning null offers no binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handler() binds to the calling thread's looper, and onStartCommand runs on the main
        // thread, so these callbacks touch the player and MusicPlayer's views on that thread.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler();
        PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if ("Play".equals(msg.obj)) {
                    mp.start();
                } else {
                    mp.pause();
                }
                MusicPlayer.changeButton();
                return true;
            }
        });
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Controls.nextControl or previousControl has already moved SONG_NUMBER before
                // this message is sent, so the index here is the new track.
                playSong(PlayerConstants.CustomListViewValuesArr.get(PlayerConstants.SONG_NUMBER).getUrl());
                MusicPlayer.changeUI();
                return true;
            }
        });

        playSong(intent.getStringExtra("song"));
        MusicPlayer.updateProgressBar();
        return START_NOT_STICKY;
    }

    private void playSong(String song) {
        try {
            // reset puts the player back to idle, so setDataSource is allowed even while a track
            // plays. prepareAsync then fires the listener set in onCreate, which starts playback.
            mp.reset();
            mp.setDataSource(song);
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so progress updates stop before
        // the player is released.
        PlayerConstants.PROGRESSBAR_HANDLER.removeCallbacksAndMessages(null);
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        super.onDestroy();
    }
}
