/*
 * Checks the playlist across screens. The search screen for one query adds two rows as favourites
 * through their playlist buttons. Then the PLAYLIST tile on a freshly started MainActivity opens
 * PlayListActivity, which must list both songs and play the chosen one. The favourites stored from
 * the search screen are what the playlist screen reads later.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.idle;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.next;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.start;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The playlist: favourites added from a list, read back and played on the playlist screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreListedAndPlayed() {
        SearchTracks search = start(SearchTracks.class, new Intent(app, SearchTracks.class).putExtra("query", "City Dawn"));
        waitUntil(() -> search.adapter != null);
        idle();
        ListView rows = search.findViewById(R.id.list);
        // Row 2 is added first and confirmed by a toast; row 0 follows without a toast check.
        rows.getChildAt(2).findViewById(R.id.playlist_btn).performClick();
        assertEquals(app.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).findViewById(R.id.playlist_btn).performClick();

        MainActivity main = start(MainActivity.class, new Intent());
        GridView menu = main.findViewById(R.id.gridview);
        // Tile 4 is PLAYLIST in the menu order that MainActivityTest checks; next() starts the
        // screen from the intent the click recorded.
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        PlayListActivity playlist = next(main, PlayListActivity.class);
        ListView list = playlist.findViewById(R.id.list1);
        assertEquals(2, list.getCount());
        // The names come back in the order they were added, with row 2's song first.
        assertEquals("Paper Hearts", list.getItemAtPosition(0));
        assertEquals("Sunrise Avenue", list.getItemAtPosition(1));

        // Position 1 is Sunrise Avenue, so the intent carries that song's audio source and its
        // name as extras for MusicPlayer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent played = shadowOf(playlist).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), played.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/audio/101.mp3", played.getStringExtra("song"));
        assertEquals("Sunrise Avenue", played.getStringExtra("name"));
    }
}
