/*
 * Searches Jamendo tracks for a query and shows them in a list whose rows can be played, added to
 * a playlist or downloaded. onCreate builds the tracks URL from the "query" extra and starts
 * LoadingData. Its onPreExecute clears the lists, doInBackground fills titletext, urlstext,
 * imgtext and ccurls through getListData, and onPostExecute copies them into
 * PlayerConstants.CustomListViewValuesArr through setListData. Each row callback stores its
 * position in PlayerConstants.SONG_NUMBER and reads title and songid at that index, so the lists
 * and the adapter's rows must stay aligned. LoadingSong hands the chosen track to MusicPlayer, and
 * DownloadFileAsync saves it as an mp3 on external storage.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.valsatec.freemusicandroidmusic.downloader.Adapters.CustomAdapter;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicService;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.UtilFunctions;
import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;
import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.JsonApi;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;
import app.valsatec.freemusicandroidmusic.downloader.Suggestions.SuggestionAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class SearchTracks extends Activity {

    /**
     * Static, and set by every row callback. DownloadFileAsync and LoadingSong read them later, so
     * a second click before a task reads them changes which track it uses.
     */
    static String title, songid;
    /**
     * Set to 0 when a download ends, and not read anywhere in this class.
     */
    static int var;
    /**
     * LoadingSong.doInBackground fills these from the selected ListModel, and its onPostExecute
     * puts them into the MusicPlayer intent.
     */
    String img, ccurltext, final_url;
    public SearchTracks CustomListView = null;
    ListView list;

    /**
     * Recorded by LoadingSong; onDestroy stops MusicService only when it is true.
     */
    boolean isServiceRunning;
    private ProgressDialog pDialog;
    AdView mAdView;
    SharedPreference sharedPreference;

    ImageView notrack_imge;
    Intent incomingIntent;
    private final Handler handler = new Handler();
    CustomAdapter adapter;
    /**
     * The four lists are filled by getListData on a background thread and cleared by
     * LoadingData.onPreExecute before each search.
     */
    ArrayList<String> ccurls = new ArrayList<String>();
    ArrayList<String> titletext = new ArrayList<String>();
    ArrayList<String> urlstext = new ArrayList<String>();
    ArrayList<String> imgtext = new ArrayList<String>();
    List<Product> products;
    /**
     * Rebuilt by onCreate and by the search button before each LoadingData run, and read by
     * getListData.
     */
    private String jamendo_calling_url;
    /**
     * The number of tracks the last JsonApi reported; getListData and setListData both loop up to
     * it.
     */
    int main_count_limit, height;
    private ProgressDialog mProgressDialog;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;
    ImageButton search_btn;
    /**
     * A new JsonApi is made for each search in getListData, and setListData reads the count from
     * that same object.
     */
    private JsonApi obj;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so turning the device does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.custom_listview);

        mAdView = findViewById(R.id.ad_view);

        search_btn = findViewById(R.id.search);

        incomingIntent = getIntent();
        String data = incomingIntent.getStringExtra("query");
        // Every reserved character is percent-encoded. For example, "daft punk" becomes
        // "daft%20punk".
        String data_jamendo = Uri.encode(data);

        // The URL is the base URL, the tracks path and the client id, followed by fixed
        // parameters: JSON output, at most 50 results, and the encoded search term. For example, a
        // query of "daft punk" ends the URL with "&search=daft%20punk".
        jamendo_calling_url = getResources().getString(R.string.jamedo_base_url) + getResources().getString(R
                .string.jamendo_tracks_url) + Constants.CLIENT_ID + "&format=jsonpretty&limit=50&search=" + data_jamendo;

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // One dialog is shared by LoadingData and LoadingSong: each shows it in onPreExecute, and
        // dismissProgressDialog hides it.
        pDialog = new ProgressDialog(SearchTracks.this);
        pDialog.setIcon(R.drawable.spinner);
        pDialog.setMessage("Loading...");

        sharedPreference = new SharedPreference();


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The first search runs at once with the query from the intent. Offline, only a toast
        // appears and the list stays empty.
        if (isConnected()) {
            new LoadingData().execute();
        } else {
            Toast toast = Toast.makeText(SearchTracks.this, getResources().getString(R.string.internet), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        setupInterstialAd();

        final AutoCompleteTextView textView = findViewById(R.id.autoComplete);

        // The suggestion adapter receives the field's text as it is when the activity is created.
        SuggestionAdapter adapter = new SuggestionAdapter(this, textView.getText().toString());
        textView.setAdapter(adapter);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a toast and returns before the URL is rebuilt, so the
                // previous search URL stays in place.
                if (isConnected()) {
                    String title_temp = textView.getText().toString();
                    {
                        if (title_temp.isEmpty()) {
                            Toast.makeText(SearchTracks.this, getResources().getString(R.string.emptysearch),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                    // The URL has the same form as in onCreate, and LoadingData clears the old
                    // results before it loads the new ones.
                    String data_jamendo = Uri.encode(title_temp);
                    jamendo_calling_url = getResources().getString(R.string.jamedo_base_url) + getResources()
                            .getString(R.string.jamendo_tracks_url) + Constants.CLIENT_ID + "&format=jsonpretty&limit=50&search=" + data_jamendo;
                    new LoadingData().execute();
                    hide_keyboard();

                } else {
                    Toast toast = Toast.makeText(SearchTracks.this, getResources().getString(R.string.internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        notrack_imge = findViewById(R.id.notrack_imgview);
        // Stays hidden until setListData finds zero tracks.
        notrack_imge.setVisibility(View.INVISIBLE);
    }

    public void onPlayButtonClick(int position) {
        // SONG_NUMBER is the shared selection: LoadingSong reads the ListModel at this index from
        // CustomListViewValuesArr.
        PlayerConstants.SONG_NUMBER = position;
        songid = urlstext.get(PlayerConstants.SONG_NUMBER);
        title = titletext.get(PlayerConstants.SONG_NUMBER);

        if (isConnected()) {
            // From Honeycomb on, plain execute runs AsyncTasks one at a time on a single thread.
            // The thread pool lets LoadingSong start without waiting behind a download that is
            // still running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new LoadingSong().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                new LoadingSong().execute();
            }

        } else {
            Toast toast = Toast.makeText(SearchTracks.this, getResources().getString(R.string.internet), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    //JsonUpdation
    public void setListData() {
        /**************** Create Custom Adapter *********/
        CustomListView = SearchTracks.this;
        // The adapter wraps the shared CustomListViewValuesArr, which LoadingData cleared, and
        // this method then fills it.
        Resources res = getResources();
        list = findViewById(R.id.list);
        adapter = new CustomAdapter(CustomListView, PlayerConstants.CustomListViewValuesArr, res);

        list.setAdapter(adapter);

        boolean result = obj.parsingComplete;
        while (result) {

            result = obj.parsingComplete;
        }


        // The count comes from the same JsonApi that getListData copied from, so it matches the
        // lengths of the four lists.
        main_count_limit = obj.getCountValue();

        // When nothing matches, the list stays empty and the no-track image shows instead.
        if (main_count_limit == 0) {
            notrack_imge.setVisibility(View.VISIBLE);

        } else {
            notrack_imge.setVisibility(View.INVISIBLE);

            // Each index i merges the four parallel lists into one ListModel. For a count of 3,
            // rows 0, 1 and 2 are added in search order.
            for (int i = 0; i < main_count_limit; i++) {
                final ListModel item = new ListModel();
                item.setUrl(urlstext.get(i));
                item.setTitle(titletext.get(i));
                item.setCCurl(ccurls.get(i));
                item.setImage(imgtext.get(i));
                PlayerConstants.CustomListViewValuesArr.add(item);
            }
            // Tells the ListView to redraw with the rows just added.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Runs on the LoadingData background thread. LoadingData clears all five lists on the UI
     * thread first, so a new search replaces the old results instead of adding to them.
     * Afterwards, index i in titletext, urlstext, imgtext and ccurls always describes the same
     * track.
     */
    public void getListData() {

        // The second argument "tracks" is passed to JsonApi along with the search URL, and
        // fetchJSON runs the request on this background thread.
        obj = new JsonApi(jamendo_calling_url, "tracks");
        obj.fetchJSON();

        boolean result = obj.parsingComplete;
        while (result) {

            result = obj.parsingComplete;
        }


        main_count_limit = obj.getCountValue();

        // Entries are appended to lists that onPreExecute emptied, so track i lands at index i in
        // every list. For a count of 2, indices 0 and 1 are filled.
        for (int i = 0; i < main_count_limit; i++) {
            titletext.add(obj.get_names().get(i));
            urlstext.add(obj.Listurls().get(i));
            imgtext.add(obj.get_images().get(i));
            ccurls.add(obj.get_ccurl().get(i));
        }
    }

    public void onPlayListClick(int position) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.playlist_added),
                Toast.LENGTH_LONG).show();
        // The position is stored in SONG_NUMBER as the other row callbacks do, although only title
        // and songid are used here.
        PlayerConstants.SONG_NUMBER = position;
        title = titletext.get(PlayerConstants.SONG_NUMBER);
        songid = urlstext.get(PlayerConstants.SONG_NUMBER);

        // The entry joins title and songid with the literal separator "spaceandroidstudio". For
        // example, a title of "Intro" and a songid of "42" give "Introspaceandroidstudio42".
        String temp_string = title+"spaceandroidstudio"+songid;

        Product product = new Product(temp_string);
        // A fresh one-element list is made on each call, and only its single Product is passed to
        // addFavorite.
        products = new ArrayList<Product>();
        products.add(product);
        sharedPreference.addFavorite(SearchTracks.this, products.get(0));
        System.out.println("Added to Playlist");
    }

    public void onDownloadBtnClick(int position) {
        // Saving the position lets onRequestPermissionsResult call this method again for the same
        // track once permission is granted.
        PlayerConstants.SONG_NUMBER = position;
        title = titletext.get(PlayerConstants.SONG_NUMBER);
        songid = urlstext.get(PlayerConstants.SONG_NUMBER);

        // On API 23 and later, WRITE_EXTERNAL_STORAGE must be granted at runtime.
        // requestPermissions returns at once, and the download starts from
        // onRequestPermissionsResult once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                System.out.println("Checking Permission 1");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST);
                return;
            }
        }

        // songid is the track's URL and reaches DownloadFileAsync as aurl[0].
        if (isConnected()) {
            new DownloadFileAsync().execute(songid);
        } else {
            Toast toast = Toast.makeText(SearchTracks.this, getResources().getString(R.string.internet), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void onItemClick(int mPosition) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes other than MY_PERMISSIONS_REQUEST are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Checking Permission 2");
                    // On the repeated call the permission check passes, so the download starts. A
                    // denial only logs.
                    onDownloadBtnClick(PlayerConstants.SONG_NUMBER);
                } else {
                    System.out.println("Checking Permission 3");
                }
            }
        }
    }

    //Open streams and Download mp3
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each download gets its own non-cancelable dialog with a 0 to 100 bar, headed by the
            // static title as it stands when the task starts.
            mProgressDialog = new ProgressDialog(SearchTracks.this);
            mProgressDialog.setMessage(getResources().getString(R.string.downloading) + ":  " + title);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            File song = null;

            try {

                // aurl[0] is the songid passed in by onDownloadBtnClick.
                URL url = new URL(aurl[0]);

                URLConnection conexion = url.openConnection();
                conexion.connect();
                System.out.println("URL TO DOWNLAOD  " + url);
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conexion.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

                // The target folder is Constants.DOWNLOAD_DIRECTORY under the external storage
                // root. mkdirs creates any missing parents, and its result is not checked.
                File SDCardRoot = Environment.getExternalStorageDirectory();
                File file = new File(SDCardRoot, Constants.DOWNLOAD_DIRECTORY);

                file.mkdirs();
                System.out.println("I am here 1 " + file);

                // NFD splits an accented letter into its base letter plus a combining mark. The
                // next line then turns every character that is neither a letter nor a digit into
                // a space, those marks included. For example, "Café 2" becomes "Cafe  2". Only
                // titles that reduce to the same name share a file, and the FileOutputStream below
                // overwrites any existing file with that name.
                String normalized =  Normalizer.normalize(title, Normalizer.Form.NFD);
                String songname = normalized.replaceAll("[^\\p{L}\\p{N}]", " ");
                System.out.println("I am here 2 "+ songname);

                // The path is the folder, then the cleaned title, then ".mp3".
                song = new File(file + "/" + songname + ".mp3");
                output = new FileOutputStream(song);
                System.out.println("I am here 3 "+ output);
                // Each read fills up to 1024 bytes and returns the number read, or -1 at the end
                // of the stream, which ends the loop.
                byte data[] = new byte[1024];

                // total is a long, so total * 100 does not overflow for large files. For example,
                // 2,500,000 bytes of 5,000,000 gives 250,000,000 / 5,000,000 = 50 percent, whereas
                // with an int the product would overflow once total passed about 21 MB.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress; a server that sends no length gives -1 and none is shown.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                System.out.println("I am here 4");
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (IOException e) {
                e.printStackTrace();
                // The streams are closed, the part written is removed, and the failure is reported.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (song != null) song.delete();
                return e.toString();
            }
            // null means success; on failure a non-null string is returned to onPostExecute.
            return null;

        }

        protected void onProgressUpdate(String... progress) {
            // The percentage was published as a string and is parsed back to an int for the bar.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String failure) {
            // The dialog closes on both success and failure; the toast appears only on failure.
            mProgressDialog.dismiss();
            SearchTracks.var = 0;
            if (failure != null) {
                Toast.makeText(SearchTracks.this, getResources().getString(R.string.download_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    class LoadingSong extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        protected Boolean doInBackground(final String... args) {
            try {


                // SONG_NUMBER was set by onPlayButtonClick just before this task started.
                final ListModel temp = PlayerConstants.CustomListViewValuesArr.get(PlayerConstants.SONG_NUMBER);
                final_url = temp.getUrl();
                ccurltext = temp.getCCurl();
                img = temp.getImage();
                // The service check runs on every play, and its result is kept in the field for
                // onDestroy.
                isServiceRunning = UtilFunctions.isServiceRunning(MusicService.class.getName(),
                        getApplicationContext());
                if (isServiceRunning) {
                    //Stop the Music Service and replace with the new service
                    Intent intent = new Intent(getApplicationContext(), MusicService.class);
                    stopService(intent);
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            return null;
        }

        /**
         * The result is not checked. The player opens whenever the device is still online;
         * otherwise the dialog just closes.
         */
        protected void onPostExecute(final Boolean success) {
            dismissProgressDialog();
            if (isConnected()) {
                //Open the music player if songs are loaded
                Intent i = new Intent(SearchTracks.this, MusicPlayer.class);
                i.putExtra("song", final_url);
                i.putExtra("name", title);
                i.putExtra("image", img);
                // The "url" extra marks the source as "jamendo" for MusicPlayer.
                i.putExtra("url", "jamendo");
                i.putExtra("ccurl", ccurltext);
                startActivity(i);
            }
        }
    }

    class LoadingData extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
            // Cleared here, on the UI thread that the list and the row buttons read them on.
            PlayerConstants.CustomListViewValuesArr.clear();
            titletext.clear();
            imgtext.clear();
            urlstext.clear();
            ccurls.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        /**
         * Any exception is swallowed. Only a finished getListData returns true, and only then
         * does onPostExecute build the list.
         */
        protected Boolean doInBackground(final String... args) {
            try {
                if (isConnected()) {
                    getListData();
                    return true;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(SearchTracks.this, getResources().getString(R.string.internet), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            } catch (Exception e) {

            }

            return null;
        }

        /**
         * success is null when the device was offline or the fetch threw. In those cases the list
         * is not rebuilt, and the dialog closes either way.
         */
        protected void onPostExecute(final Boolean success) {

            if (success != null) setListData();
            dismissProgressDialog();
        }
    }


    public boolean isConnected() {
        // getActiveNetworkInfo returns null when there is no active network, so the result is true
        // only with a network that is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected())
            return true;
        return false;
    }

    /**
     * The interstitial starts loading when the activity is created, and the listener shows it as
     * soon as it has loaded.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void hide_keyboard() {
        // The search button's window token identifies the window whose soft keyboard is hidden.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(search_btn.getWindowToken(), 0);
    }

    /**
     * Called by both tasks and by onDestroy; the check skips dismissing a dialog that is not
     * showing.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared dialog is closed before the activity goes away. MusicService is stopped only
        // if the last LoadingSong found it running.
        dismissProgressDialog();
        if (isServiceRunning) {
            Intent intent = new Intent(getApplicationContext(), MusicService.class);
            stopService(intent);
        }
        super.onDestroy();
    }
}
