/*
 * Shows the saved favourites by title and hands a tapped one to the player. onCreate splits each
 * stored entry into a title and a url. These go into two lists whose positions match, and list1
 * shows the titles under the heading "Playlist", reusing the downloaded-tracks layout. A tap stops
 * any running MusicService. It then starts MusicPlayer with the url as "song", the title as "name"
 * and fixed values for the remaining extras.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicService;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.UtilFunctions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored favourites by title and plays a tapped one.
 */
public class PlayListActivity extends AppCompatActivity {
    /**
     * titles and urls come from the same entries in the same order, so one position picks the
     * same track in both.
     */
    static ListView list1;
    /**
     * These positions match list1's rows because the adapter is built from titles itself.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> urls = new ArrayList<String>();
    TextView textdownload;
    boolean isServiceRunning;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.downloaded_tracks);
        mAdView = findViewById(R.id.ad_view);
        textdownload = findViewById(R.id.textdownload);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        textdownload.setText("Playlist");

        // Each entry is title + "spaceandroidstudio" + url, as SearchTracks and TracksListing
        // store it.
        for (Product product : new SharedPreference().getFavorites(this)) {
            String[] parts = product.getName().split("spaceandroidstudio");
            titles.add(parts[0]);
            // An entry without the separator gives one part. Its whole text becomes the title and
            // its url is the empty string.
            urls.add(parts.length > 1 ? parts[1] : "");
        }

        list1 = findViewById(R.id.list1);
        list1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A running MusicService is stopped first. Its onDestroy releases the shared
                // player and drops the progress callbacks before MusicPlayer opens the new track.
                isServiceRunning = UtilFunctions.isServiceRunning(MusicService.class.getName(), getApplicationContext());
                if (isServiceRunning) {
                    stopService(new Intent(getApplicationContext(), MusicService.class));
                }
                Intent intent = new Intent(PlayListActivity.this, MusicPlayer.class);
                intent.putExtra("song", urls.get(position));
                intent.putExtra("name", titles.get(position));
                // These are the same fixed image, url and ccurl values that DownloadTest passes
                // when it opens the player as a list does.
                intent.putExtra("image", "noimagefound");
                intent.putExtra("url", "jamendo");
                intent.putExtra("ccurl", "No CC URL Found");
                startActivity(intent);
            }
        });
    }
}
