/*
 * Launcher screen that loads a banner ad, a menu grid built from MENU_VALUES, and a horizontal
 * strip of genre tiles. A grid tap passes the tapped label to onMenuClick. The three catalogue
 * labels open CategoriesActivity with a "type" extra. The other labels open the downloaded-tracks
 * screen, the playlist screen or the market page for this package. Genre names and drawables go
 * into two parallel lists, and RecyclerViewAdapter receives both.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.valsatec.freemusicandroidmusic.downloader.Adapters.ImageAdapter;
import app.valsatec.freemusicandroidmusic.downloader.Adapters.RecyclerViewAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Launcher screen: the genre tiles, which open SearchTracks, and the menu tiles below them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Grid positions map to these labels by index, and onMenuClick compares against the same
     * strings. Renaming an entry here therefore needs the same change there.
     */
    static final String[] MENU_VALUES = new String[]{"ALBUMS", "ARTISTS", "TOP PLAYLIST",
            "DOWNLOADED MUSIC", "PLAYLIST", "RATE US"};
    /**
     * mNames and mImageIds stay the same length and order because addGenre appends to both
     * together. Index i in both lists is one tile.
     */
    private ArrayList<String> mNames = new ArrayList<String>();
    private ArrayList<Integer> mImageIds = new ArrayList<Integer>();
    GridView gridView;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(this, MENU_VALUES));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes MENU_VALUES directly. For example, position 3 gives
                // "DOWNLOADED MUSIC", which starts DownloadedTracks.
                onMenuClick(MENU_VALUES[position]);
            }
        });

        // Tile order in the strip follows these calls, so position 3 is the Rock tile.
        addGenre("Pop", R.drawable.pop);
        addGenre("Classical", R.drawable.classical);
        addGenre("Instrumental", R.drawable.instrumental);
        addGenre("Rock", R.drawable.rock);
        addGenre("Electronic", R.drawable.electronic);
        addGenre("Hip hop", R.drawable.hiphop);
        addGenre("Jazz", R.drawable.jazz);
        addGenre("Folk", R.drawable.folk);
        addGenre("latin", R.drawable.latin);
        addGenre("Country", R.drawable.country);
        RecyclerView recyclerView = findViewById(R.id.recyclerv_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerViewAdapter(this, mNames, mImageIds));
    }

    private void addGenre(String name, int drawable) {
        mNames.add(name);
        mImageIds.add(drawable);
    }

    public void onMenuClick(String menu) {
        // Each check is a separate if. The labels are distinct, so at most one branch starts a
        // screen, and a label not listed does nothing.
        if (menu.equals("ALBUMS")) {
            openCategory("albums");
        }
        if (menu.equals("ARTISTS")) {
            openCategory("artists");
        }
        if (menu.equals("TOP PLAYLIST")) {
            openCategory("playlists");
        }
        if (menu.equals("DOWNLOADED MUSIC")) {
            startActivity(new Intent(this, DownloadedTracks.class));
        }
        if (menu.equals("PLAYLIST")) {
            startActivity(new Intent(this, PlayListActivity.class));
        }
        if (menu.equals("RATE US")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    /**
     * Called only with "albums", "artists" or "playlists", which travel as the "type" extra.
     */
    private void openCategory(String type) {
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
