/*
 * Checks playback end to end. play() opens the search screen for one query, clicks a row's play
 * button and starts MusicPlayer from the intent that click produced. It then creates MusicService
 * from the player's started-service intent and registers it as running. The tests drive the
 * player's buttons and seek bar and read the results from the static MusicService.mp media player,
 * the static PlayerConstants.SONG_NUMBER index and the player's text views. The last tests check
 * the licence link, a placeholder licence and the static time conversions in Controls.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.idle;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.next;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.start;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.Controls;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicService;
import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/**
 * Playback: a track chosen in a list plays through MusicService, and the player's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    Application app = RuntimeEnvironment.getApplication();
    MusicPlayer player;

    /**
     * Runs before each test. The second MediaInfo argument is the preparation delay, zero here, so
     * preparing a track takes no simulated time.
     */
    @Before
    public void decoder() {
        // The device's decoder: every track lasts 200 s; nothing is fetched.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /** Plays row `row` of the tracks found for "City Dawn", as the row's play button does. */
    void play(int row) {
        SearchTracks list = start(SearchTracks.class, new Intent(app, SearchTracks.class).putExtra("query", "City Dawn"));
        // The results come from background work, so this polls with the looper clock running until
        // the adapter is set; the idle after it lets the list lay out its rows.
        waitUntil(() -> list.adapter != null);
        idle();
        ((ListView) list.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.play_btn).performClick();
        // Peeking leaves the intent in place for next(), which takes it and starts MusicPlayer
        // with the same extras.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        player = next(list, MusicPlayer.class);
        // The player asks for the service only after it starts, so this waits for that intent
        // before the service is created by hand.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // The host's part: create the started service and list it as running.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MusicService.class);
        // Code that asks the ActivityManager for running services now finds MusicService in the
        // list.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Lets the player and the service handle the work posted during start-up before any test
        // reads state.
        idle();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenTrackPlaysThroughTheService() {
        play(1);
        assertTrue(MusicService.mp.isPlaying());
        // Row 1 is the second result, so the media player's data source is that result's audio
        // file.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8765/audio/102.mp3"), shadowOf(MusicService.mp).getDataSource());
        assertEquals("Now Playing:  Neon Streets", text(R.id.textNowPlaying));
        assertEquals("CC Licence:http://creativecommons.org/licenses/by-sa/3.0/", text(R.id.ccurl));
        // The artwork: the stand-in's 8-pixel image in place of the 64-pixel logo.
        ImageView artwork = player.findViewById(R.id.img);
        // Picasso loads the artwork asynchronously, so the test polls until the loaded image is in
        // place.
        waitUntil(() -> artwork.getDrawable().getIntrinsicWidth() == 8);
    }

    @Test
    public void pauseAndPlaySwitchPlaybackAndButtons() {
        play(0);
        // Pause stops MusicService.mp and swaps the buttons so only Play shows; Play then undoes
        // both.
        player.findViewById(R.id.btnPause).performClick();
        idle();
        assertFalse(MusicService.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnPause).getVisibility());

        player.findViewById(R.id.btnPlay).performClick();
        idle();
        assertTrue(MusicService.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsOfTheList() {
        // Row 2 is the last result. Next wraps to index 0, and Back from 0 wraps to 2; a second
        // Back lands on 1, the song that play(1) starts in the first test.
        play(2);
        player.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8765/audio/101.mp3"), shadowOf(MusicService.mp).getDataSource());
        assertEquals("Now Playing:  Sunrise Avenue", text(R.id.textNowPlaying));
        assertTrue(MusicService.mp.isPlaying());

        player.findViewById(R.id.btnBack).performClick();
        idle();
        assertEquals(2, PlayerConstants.SONG_NUMBER);
        assertEquals("Now Playing:  Paper Hearts", text(R.id.textNowPlaying));
        player.findViewById(R.id.btnBack).performClick();
        idle();
        assertEquals("Now Playing:  Neon Streets", text(R.id.textNowPlaying));
        // The licence link follows the song.
        assertEquals("CC Licence:http://creativecommons.org/licenses/by-sa/3.0/", text(R.id.ccurl));
        // The click opens the licence URL shown after the label's prefix, here the one for the
        // current song.
        player.findViewById(R.id.ccurl).performClick();
        assertEquals("http://creativecommons.org/licenses/by-sa/3.0/", shadowOf(player).getNextStartedActivity().getDataString());
    }

    @Test
    public void seekBarFollowsPlaybackAndADragSeeks() {
        play(0);
        // Updates run every 100 ms; the last one here is at 20 s of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20150));
        SeekBar bar = player.findViewById(R.id.progressBar);
        assertEquals(10, bar.getProgress());
        assertEquals("0:20/3:20", text(R.id.textBufferDuration));

        bar.setProgress(50);
        // Robolectric delivers no drag, so the test sets the bar and calls the listener itself. 50
        // percent of 200000 ms is a seek to 100000 ms.
        player.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The 500 ms tolerance covers playback that goes on during the 200 ms run after the seek;
        // the next update puts the bar back at 50.
        assertEquals(100000, MusicService.mp.getCurrentPosition(), 500);
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void licenceLinkOpensABrowserAndBackStopsTheService() {
        play(0);
        player.findViewById(R.id.ccurl).performClick();
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Row 0 carries a different licence from row 1, so this link differs from the one read in
        // the first test.
        assertEquals("http://creativecommons.org/licenses/by/3.0/", browser.getDataString());

        // Going back stops MusicService; the shadow records the stop intent, which the assertion
        // reads.
        player.onBackPressed();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void placeholderLicenceOpensNothing() {
        // The player is started directly, with no search or service. Its ccurl extra is the
        // placeholder text, so a click on the licence starts no activity.
        player = start(MusicPlayer.class, new Intent(app, MusicPlayer.class).putExtra("song", "/sdcard/a.mp3")
                .putExtra("name", "a").putExtra("image", "noimagefound").putExtra("url", "local")
                .putExtra("ccurl", "No CC URL Found"));
        player.findViewById(R.id.ccurl).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void timesAndProgressConvert() {
        // 5999 ms drops its part second and gives 0:05 with padded seconds. 3723000 ms is 1 h 2
        // min 3 s, shown with an hours field and padded minutes.
        assertEquals("0:05", Controls.milliSecondsToTimer(5999));
        assertEquals("3:20", Controls.milliSecondsToTimer(200000));
        assertEquals("1:02:03", Controls.milliSecondsToTimer(3723000));
        assertEquals(25, Controls.getProgressPercentage(50000, 200000));
        // A zero duration gives 0 percent and no division error. The reverse direction maps 75
        // percent of 200000 ms to 150000 ms.
        assertEquals(0, Controls.getProgressPercentage(0, 0));
        assertEquals(150000, Controls.progressToTimer(75, 200000));
    }
}
