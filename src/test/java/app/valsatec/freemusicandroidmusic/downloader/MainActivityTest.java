/*
 * Checks the launcher screen under Robolectric. Each test builds MainActivity afresh, reads the
 * labels of the menu grid and the genre list, and clicks tiles to see which screen or page each
 * one asks for. Clicks start nothing real: the shadow activity records every started intent, and
 * the tests read those intents back in order.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GridView and RecyclerView create child views only for items that fit on screen. This large
 * screen lets all six menu tiles and all ten genre tiles be laid out, so getChildCount then equals
 * the item count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h800dp")
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void start() {
        // Registered before the activity is built, since Picasso takes its context from this
        // provider and the screen loads images while it starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric's main looper is paused, so posted work such as adapter updates and layout
        // runs only here, before any test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheMenuAndGenreTiles() {
        GridView grid = activity.findViewById(R.id.gridview);
        List<String> menu = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            menu.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText().toString());
        }
        assertEquals(Arrays.asList("ALBUMS", "ARTISTS", "TOP PLAYLIST", "DOWNLOADED MUSIC", "PLAYLIST", "RATE US"), menu);

        RecyclerView genres = activity.findViewById(R.id.recyclerv_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < genres.getChildCount(); i++) {
            names.add(((TextView) genres.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(Arrays.asList("Pop", "Classical", "Instrumental", "Rock", "Electronic", "Hip hop", "Jazz",
                "Folk", "latin", "Country"), names);
    }

    @Test
    public void aRecycledMenuCellShowsItsOwnEntry() {
        GridView grid = activity.findViewById(R.id.gridview);
        // Passing the laid-out view of position 0 as the recycled view checks that the adapter
        // rebinds it: its label must change from ALBUMS to position 5's entry.
        View cell = grid.getAdapter().getView(5, grid.getChildAt(0), grid);
        assertEquals("RATE US", ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
    }

    @Test
    public void menuTilesOpenTheirScreens() {
        // One row for each tile position 0 to 4, giving the expected screen's simple class name
        // and its type extra, or null where the screen gets no extra; position 5 is tested on its
        // own.
        String[][] expected = {{"CategoriesActivity", "albums"}, {"CategoriesActivity", "artists"},
                {"CategoriesActivity", "playlists"}, {"DownloadedTracks", null}, {"PlayListActivity", null}};
        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < expected.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            // Taking the intent removes it from the shadow's record, so each round reads only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getPackageName() + "." + expected[i][0], started.getComponent().getClassName());
            assertEquals(expected[i][1], started.getStringExtra("type"));
        }
    }

    @Test
    public void rateUsOpensTheStorePage() {
        GridView grid = activity.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=app.valsatec.freemusicandroidmusic.downloader", started.getDataString());
    }

    @Test
    public void genreTileOpensItsSearch() {
        RecyclerView genres = activity.findViewById(R.id.recyclerv_view);
        // Child 5 is Hip hop in the order checked above; the listener sits on the tile's image,
        // not on the whole tile.
        genres.getChildAt(5).findViewById(R.id.image_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTracks.class.getName(), started.getComponent().getClassName());
        assertEquals("Hip hop", started.getStringExtra("query"));
    }
}
