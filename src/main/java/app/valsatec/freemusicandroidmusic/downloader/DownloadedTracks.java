/*
 * Lists the files in the app's download folder on external storage and lets the user play or
 * delete one. onCreate loads the banner and StartApp ads, then calls downloadHistory, which fills
 * two parallel lists, names for display and full paths for actions, and binds the names to the
 * ListView. Tapping a row opens a two-choice dialog. Play stops a running MusicService and starts
 * MusicPlayer with the file's path. Delete asks for confirmation, removes the file and calls
 * downloadHistory again to rebuild the list.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicService;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.UtilFunctions;
import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedTracks extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares it; it is reassigned in each onCreate.
     */
    static ListView list1;
    /**
     * fileList1 holds the file names shown in rows and fileList2 the matching full paths; the same
     * position indexes both.
     */
    private List<String> fileList1 = new ArrayList<String>();
    private List<String> fileList2 = new ArrayList<String>();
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
        // StartApp is started with the id from resources and its splash ad is turned off.
        StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
        StartAppAd.disableSplash();
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);

        list1 = findViewById(R.id.list1);
        downloadHistory();
    }


    /**
     * Can be called again at any time: both lists are cleared first, so a rerun after a delete
     * shows the folder as it is now rather than appending to the old rows.
     */
    public void downloadHistory() {
        fileList1.clear();
        fileList2.clear();
        File f = new File(Environment.getExternalStorageDirectory()+"/"+Constants.DOWNLOAD_DIRECTORY);
        textdownload.setText("Download Path:  "+f);
        // If the folder does not exist or is not a directory, no adapter is set and only the path
        // text shows.
        if (f.isDirectory()) {
            File file[] = f.listFiles();
            // listFiles gives null when the folder cannot be read; the list is then empty.
            for (File file1 : file != null ? file : new File[0]) {
                fileList2.add(file1.getPath());
                fileList1.add(file1.getName());
            }

            // Overrides getView only to style the stock text row: black text at size 18.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = view.findViewById(android.R.id.text1);

                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(18);
                    return view;
                }
            };


            list1.setAdapter(adapter);
            list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Index 0 is Play and 1 is Delete; the click handler below branches on that
                    // index.
                    final CharSequence[] items = {"Play", "Delete This Song"};

                    AlertDialog.Builder builder0 = new AlertDialog.Builder(DownloadedTracks.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                    TextView myTitle = dialogView.findViewById(R.id.myTitle);
                    myTitle.setText("Songs Downloader New");
                    builder0.setCustomTitle(dialogView);
                    builder0.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                // position is the tapped row and indexes both lists, since they
                                // are parallel.
                                String Song_path_value = fileList2.get(position);
                                File f = new File(Song_path_value);
                                String Song_name_value = fileList1.get(position);
                                // Every ".mp3" in the name is removed, so "song.mp3" becomes
                                // "song"; this is the title sent as "name".
                                Song_name_value = Song_name_value.replace(".mp3", "");
                                File file_name = new File(Song_name_value);
                                // The service is looked up by class name through UtilFunctions,
                                // and if it is running it is stopped before MusicPlayer opens.
                                isServiceRunning = UtilFunctions.isServiceRunning(MusicService.class.getName(), getApplicationContext());
                                if (isServiceRunning){

                                 Intent serviceIntent = new Intent(getApplicationContext() , MusicService.class);
                                 stopService(serviceIntent);
                                }
                                Intent intent = new Intent(DownloadedTracks.this, MusicPlayer.class);
                                // The extras mark a local file: "url" is "local", and "image" and
                                // "ccurl" carry fixed text.
                                intent.putExtra("song",f.toString());
                                intent.putExtra("name",file_name.toString());
                                intent.putExtra("image","noimagefound");
                                intent.putExtra("url","local");
                                intent.putExtra("ccurl","No CC URL Found");
                                startActivity(intent);

                            }
                            else if(item == 1)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadedTracks.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                                TextView myTitle = dialogView.findViewById(R.id.myTitle);
                                myTitle.setText("Mp3 Music Download");
                                builder.setCustomTitle(dialogView);
                                // Labels and button roles are crossed: "No" is the positive button
                                // and only cancels, while "Yes" is the negative button and
                                // deletes.
                                builder.setMessage("Are You Sure To Delete.?")
                                        .setCancelable(false)
                                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                String Song_path_value = fileList2.get(position);
                                                File f = new File(Song_path_value);
                                                // The file is removed by path, then downloadHistory
                                                // rereads the folder so rows and positions match its
                                                // new contents.
                                                f.delete();
                                                downloadHistory();
                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });

                    //creating alert dialog and showing it
                    builder0.create().show();

                }
            });
        }
    }

    /**
     * StartApp gets the back press first, then normal back handling closes the activity.
     */
    @Override
    public void onBackPressed()
    {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
}
