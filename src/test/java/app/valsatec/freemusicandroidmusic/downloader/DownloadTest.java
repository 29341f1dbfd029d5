package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.idle;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.next;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.start;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.texts;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Jobs 8 and 11: a track saved from a list row, and the downloaded-music screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    Application app = RuntimeEnvironment.getApplication();
    File folder = new File(Environment.getExternalStorageDirectory(), "Free Mp3 Downlaoder");

    @Test
    public void rowDownloadSavesTheTrackWithProgress() throws Exception {
        TracksListing list = start(TracksListing.class, new Intent(app, TracksListing.class)
                .putExtra("type", "albums").putExtra("songs", "Highway Tales"));
        waitUntil(() -> list.adapter != null);
        idle();
        ((ListView) list.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.download_btn).performClick();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading:  Dusty Boots", shadowOf((ProgressDialog) progress).getMessage().toString());
        waitUntil(() -> !progress.isShowing());

        byte[] sent;
        try (InputStream in = new URL("http://127.0.0.1:8765/audio/108.mp3").openStream()) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(sent, Files.readAllBytes(new File(folder, "Dusty Boots.mp3").toPath()));
    }

    @Test
    public void downloadedTracksPlayAndDelete() throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, "Blue Hour.mp3").toPath(), new byte[]{1});
        Files.write(new File(folder, "Piano Rain.mp3").toPath(), new byte[]{2});
        MainActivity main = start(MainActivity.class, new Intent());
        GridView menu = main.findViewById(R.id.gridview);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        DownloadedTracks downloaded = next(main, DownloadedTracks.class);
        ListView list = downloaded.findViewById(R.id.list1);
        assertEquals("Download Path:  " + folder, texts(downloaded.getWindow().getDecorView(), R.id.textdownload).get(0));
        String first = (String) list.getItemAtPosition(0);
        String second = (String) list.getItemAtPosition(1);
        assertEquals(Arrays.asList("Blue Hour.mp3", "Piano Rain.mp3"), Arrays.asList(first, second).stream().sorted().toList());

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MusicPlayer player = next(downloaded, MusicPlayer.class);
        assertEquals(new File(folder, first).toString(), player.getIntent().getStringExtra("song"));
        assertEquals(first.replace(".mp3", ""), player.getIntent().getStringExtra("name"));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.download_btn).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(folder, first).exists());
        assertEquals(1, list.getCount());
        assertEquals(second, list.getItemAtPosition(0));
    }
}
