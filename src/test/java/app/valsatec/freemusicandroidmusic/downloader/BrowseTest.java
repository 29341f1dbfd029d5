/*
 * Robolectric tests that drive the browse screens through the network API. category starts
 * CategoriesActivity for a type and waits for its adapter. search types into the box, presses
 * search and waits for a different adapter. tracks taps a grid cell and follows the TracksListing
 * that it starts. Each helper ends with idle so queued main-thread work has run before assertions
 * read view texts through Screens.texts. The tests cover the grids, name search, the no-tracks
 * image, the empty-search and offline toasts, suggestions, and the track lists reached from grid
 * cells and genre tiles.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.idle;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.next;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.start;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.texts;
import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Browsing against the stand-in API: categories, name search, suggestions, track lists.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The test treats a non-null adapter as the sign that the fetched list has arrived, rather
     * than waiting a fixed time.
     */
    static CategoriesActivity category(String type) {
        Context context = RuntimeEnvironment.getApplication();
        CategoriesActivity activity = start(CategoriesActivity.class,
                new Intent(context, CategoriesActivity.class).putExtra("type", type));
        waitUntil(() -> activity.adapter != null);
        idle();
        return activity;
    }

    static void search(CategoriesActivity activity, String text) {
        // The old adapter is kept so the wait below ends only when a new one replaces it. The
        // check is by identity, so a search with the same results still counts once its adapter is
        // new.
        ListAdapter before = activity.adapter;
        ((AutoCompleteTextView) activity.findViewById(R.id.autoComplete)).setText(text);
        activity.findViewById(R.id.search).performClick();
        waitUntil(() -> activity.adapter != before);
        idle();
    }

    /** Taps grid item `index` of the category and opens the track list it asks for. */
    static TracksListing tracks(String type, int index) {
        // getChildAt counts only the grid cells laid out on screen, so index must fall within
        // them.
        CategoriesActivity from = category(type);
        ((GridView) from.findViewById(R.id.grid_view)).getChildAt(index).performClick();
        TracksListing activity = next(from, TracksListing.class);
        waitUntil(() -> activity.adapter != null);
        idle();
        return activity;
    }

    @Test
    public void albumsFillTheGridFromTheApi() {
        CategoriesActivity activity = category("albums");
        // The fourth name ends in "...": the cell text is cut short for the long album name.
        assertEquals(Arrays.asList("City Dawn", "Quiet Rooms", "Highway Tales", "Late Night Ses..."),
                texts(activity.findViewById(R.id.grid_view), R.id.textviewsongs));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notrack_imgview).getVisibility());
    }

    @Test
    public void nameSearchNarrowsTheGrid() {
        CategoriesActivity activity = category("artists");
        // Both searches run on the same activity, so the second result shows that the grid and the
        // request were replaced, not added to.
        search(activity, "rust");
        assertEquals(Arrays.asList("The Rust Riders"), texts(activity.findViewById(R.id.grid_view), R.id.textviewsongs));
        search(activity, "milo");
        assertEquals(Arrays.asList("Milo Keys"), texts(activity.findViewById(R.id.grid_view), R.id.textviewsongs));
        // The second search replaces the first name filter in the request.
        assertEquals(2, activity.jamendo_calling_url.split("namesearch=", -1).length);
    }

    @Test
    public void nameMatchingNothingShowsTheNoTracksImageUntilAMatch() {
        CategoriesActivity activity = category("playlists");
        // A search with no match makes the no-tracks image visible. A later match must hide it
        // again, as the next assertion checks.
        search(activity, "no such list");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notrack_imgview).getVisibility());
        search(activity, "chill");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notrack_imgview).getVisibility());
        assertEquals(Arrays.asList("Evening Chill"), texts(activity.findViewById(R.id.grid_view), R.id.textviewsongs));
    }

    @Test
    public void emptySearchAsksForText() {
        CategoriesActivity activity = category("albums");
        // Search is pressed with the box still empty, so the emptysearch toast is expected.
        activity.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.emptysearch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheInternetToast() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection. The toast is checked right after
        // start, without the category helper, because no adapter wait applies offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(CategoriesActivity.class, new Intent(context, CategoriesActivity.class).putExtra("type", "albums"));
        assertEquals(context.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingSuggestsTrackNames() {
        CategoriesActivity activity = category("albums");
        AutoCompleteTextView box = activity.findViewById(R.id.autoComplete);
        // The box gets focus before its text is set, as with typing. The wait then polls until the
        // filter has published at least one name.
        box.requestFocus();
        box.setText("on");
        waitUntil(() -> box.getAdapter().getCount() > 0);
        ListAdapter suggestions = box.getAdapter();
        // Only the first three suggestions are checked, in the order the API returned them. Each
        // one contains "on".
        assertEquals(Arrays.asList("Neon Streets", "Moonlit Sonata", "Campfire Song"),
                Arrays.asList(suggestions.getItem(0), suggestions.getItem(1), suggestions.getItem(2)));
    }

    @Test
    public void albumTapListsItsTracks() {
        TracksListing activity = tracks("albums", 0);
        // The heading is looked up in the whole window, and its text joins a type label with the
        // tapped name.
        assertEquals("Album: City Dawn", texts(activity.getWindow().getDecorView(), R.id.category_name).get(0));
        assertEquals(Arrays.asList("Sunrise Avenue", "Neon Streets", "Paper Hearts"),
                texts(activity.findViewById(R.id.list), R.id.textview_search));
    }

    @Test
    public void artistAndPlaylistTapsListTheirTracks() {
        // Cell 3 of the artists grid is Milo Keys and cell 1 of the playlists grid is Evening
        // Chill, as the headings assert.
        TracksListing activity = tracks("artists", 3);
        assertEquals("Artist: Milo Keys", texts(activity.getWindow().getDecorView(), R.id.category_name).get(0));
        assertEquals(Arrays.asList("Blue Hour", "Street Rhymes", "Salsa del Sol"),
                texts(activity.findViewById(R.id.list), R.id.textview_search));

        // A fresh CategoriesActivity and TracksListing are started for the playlist. The earlier
        // screen is no longer checked.
        activity = tracks("playlists", 1);
        assertEquals("Playlist: Evening Chill", texts(activity.getWindow().getDecorView(), R.id.category_name).get(0));
        assertEquals(Arrays.asList("Moonlit Sonata", "Blue Hour", "Salsa del Sol"),
                texts(activity.findViewById(R.id.list), R.id.textview_search));
    }

    @Test
    public void genreTileListsItsTracksAndTheBoxSearchesAgain() {
        // An empty Intent is enough because MainActivity reads no extras.
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView genres = main.findViewById(R.id.recyclerv_view);
        // Child 3 of the genre strip is Rock, following addGenre's order, and the click goes to
        // the tile's image view.
        genres.getChildAt(3).findViewById(R.id.image_view).performClick();
        SearchTracks activity = next(main, SearchTracks.class);
        waitUntil(() -> activity.adapter != null);
        idle();
        assertEquals(Arrays.asList("Thunder Road"), texts(activity.findViewById(R.id.list), R.id.textview_search));

        // This is the same identity wait as search: it ends when pressing search replaces the
        // genre results' adapter.
        Object before = activity.adapter;
        ((AutoCompleteTextView) activity.findViewById(R.id.autoComplete)).setText("boots");
        activity.findViewById(R.id.search).performClick();
        waitUntil(() -> activity.adapter != before);
        idle();
        assertEquals(Arrays.asList("Dusty Boots"), texts(activity.findViewById(R.id.list), R.id.textview_search));
    }
}
