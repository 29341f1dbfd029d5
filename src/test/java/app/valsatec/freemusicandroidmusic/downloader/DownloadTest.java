package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.idle;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.next;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.start;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.texts;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Downloads: a track saved from a list row, and the downloaded-music screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The application whose permissions the tests grant.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The directory on external storage where the tests look for saved and listed tracks.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "Free Mp3 Downlaoder");

    @Test
    public void rowDownloadSavesTheTrackWithProgress() throws Exception {
        // Row 1 of Highway Tales is Dusty Boots, as the progress message below confirms.
        TracksListing list = start(TracksListing.class, new Intent(app, TracksListing.class)
                .putExtra("type", "albums").putExtra("songs", "Highway Tales"));
        waitUntil(() -> list.adapter != null);
        idle();
        ((ListView) list.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.download_btn).performClick();
        // Nothing is downloaded until the user grants the storage permission that the tap asks for.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The tap asked for the write permission. The test grants it and replays the result as the
        // system would deliver it, and that is what starts the download.
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The latest dialog is now the progress dialog. Its message is "Downloading:" and two
        // spaces, then the track name.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading:  Dusty Boots", shadowOf((ProgressDialog) progress).getMessage().toString());
        // The dialog closes when the download ends. The failure case in the player test waits the
        // same way.
        waitUntil(() -> !progress.isShowing());

        byte[] sent;
        // This reads the bytes of audio 108 again. They must equal the saved file, so the whole
        // body was written.
        try (InputStream in = new URL("http://127.0.0.1:8765/audio/108.mp3").openStream()) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(sent, Files.readAllBytes(new File(folder, "Dusty Boots.mp3").toPath()));
    }

    /** Opens the player on a track as a list does, taps download and waits for it to end. */
    void downloadFromThePlayer(String track, String name) {
        // These extras mirror PlayListActivity's: the song url, the name, and fixed image, url and
        // ccurl values.
        MusicPlayer player = start(MusicPlayer.class, new Intent(app, MusicPlayer.class)
                .putExtra("song", "http://127.0.0.1:8765/audio/" + track + ".mp3").putExtra("name", name)
                .putExtra("image", "noimagefound").putExtra("url", "jamendo").putExtra("ccurl", "No CC URL Found"));
        // This helper has no permission step, so callers grant the write permission before calling
        // it.
        player.findViewById(R.id.download_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void playerDownloadsKeepDigitsInNamesAndReportAFailure() {
        // Granted beforehand so each download button starts its transfer at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two names that differ only in a digit must give two separate files, which shows digits
        // are kept in file names.
        downloadFromThePlayer("101", "Take 1");
        downloadFromThePlayer("102", "Take 2");
        assertTrue(new File(folder, "Take 1.mp3").exists());
        assertTrue(new File(folder, "Take 2.mp3").exists());

        // The download for 999 is expected to fail. The failure toast shows and no file is left
        // behind.
        downloadFromThePlayer("999", "Take 3");
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "Take 3.mp3").exists());
    }

    @Test
    public void downloadedTracksPlayAndDelete() throws Exception {
        // Two one-byte files are written directly, and the screen is expected to list both.
        folder.mkdirs();
        Files.write(new File(folder, "Blue Hour.mp3").toPath(), new byte[]{1});
        Files.write(new File(folder, "Piano Rain.mp3").toPath(), new byte[]{2});
        MainActivity main = start(MainActivity.class, new Intent());
        GridView menu = main.findViewById(R.id.gridview);
        // Menu position 3 is "DOWNLOADED MUSIC" in MainActivity.MENU_VALUES.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        DownloadedTracks downloaded = next(main, DownloadedTracks.class);
        ListView list = downloaded.findViewById(R.id.list1);
        assertEquals("Download Path:  " + folder, texts(downloaded.getWindow().getDecorView(), R.id.textdownload).get(0));
        String first = (String) list.getItemAtPosition(0);
        String second = (String) list.getItemAtPosition(1);
        // The two names are sorted before comparing because the test does not assert listing
        // order.
        assertEquals(Arrays.asList("Blue Hour.mp3", "Piano Rain.mp3"), Arrays.asList(first, second).stream().sorted().toList());

        // Tapping a row opens a choice dialog. Item 0 plays the file, and item 1 leads to
        // deletion.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MusicPlayer player = next(downloaded, MusicPlayer.class);
        assertEquals(new File(folder, first).toString(), player.getIntent().getStringExtra("song"));
        assertEquals(first.replace(".mp3", ""), player.getIntent().getStringExtra("name"));
        // For a saved file the player hides its download button.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.download_btn).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deletion is confirmed through the dialog's negative button, and idle lets the list
        // update run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The file is gone, and the list has shrunk to the other track.
        assertFalse(new File(folder, first).exists());
        assertEquals(1, list.getCount());
        assertEquals(second, list.getItemAtPosition(0));
    }
}
