/*
 * Shows the player screen for one song. It reads the stream address, title, artwork, licence link
 * and source marker from the launching intent. It wires the play, pause, next, previous, seek and
 * download controls, and starts the music service if that service is not already running. The
 * views sit in static fields, which the static methods changeUI, updateUI and changeButton and the
 * repeating progress task use to redraw the screen from the shared state in PlayerConstants: the
 * song list, the current index, the paused flag and the handler. Download saves the current stream
 * as an mp3 after a storage-permission check and a network check. Back stops the service, and
 * destroy stops the progress updates.
 */
package app.valsatec.freemusicandroidmusic.downloader.AudioPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;
import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;
import app.valsatec.freemusicandroidmusic.downloader.R;

import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;

public class MusicPlayer extends Activity implements
        SeekBar.OnSeekBarChangeListener {
    Button btnBack, btnNext,download_btn;
    /**
     * These static views and strings are reached from static methods with no instance at hand.
     * They are reassigned by init and getViews each time a new screen is created.
     */
    static RelativeLayout linearLayoutPlayer;
    public static TextView cc_textView;
    public static SeekBar progressBar;
    public static Button btnPause;
    static Button btnPlay;
    public static ImageView poweby_img;
    /**
     * Licence link of the current song. It is shown in cc_textView, opened on tap, and replaced by
     * changeUI when the song changes.
     */
    public static String ccurl;
    public static CircleImageView imgView;
    /**
     * Artwork URL. A value containing "noimagefound" makes every loader show the app logo instead.
     */
    public static String imgname;
    public static String imgnew;
    /**
     * Stream address of the current song. It is passed to the service as the "song" extra and is
     * also the download source.
     */
    public static String playsting;
    public static TextView textNowPlaying;
    public static TextView textBufferDuration;
    public static TextView textDuration;
    /**
     * Set only from the intent. The value "local" hides the download button in getViews.
     */
    public static String songurl;

    /**
     * Set to the running screen in onCreate.
     */
    static Context context;
    Intent incomingintent;
    private ProgressDialog mProgressDialog;
    private ProgressDialog pDialog;
    /**
     * Sent with the permission request and matched again in onRequestPermissionsResult, so only
     * this request starts a download.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;

    /**
     * Set back to 0 when a download task finishes.
     */
    static int downloadFlag = 0;

    public static String song_name;

    /**
     * Holds the result of the latest service check. onResume, LoadingSong and onBackPressed each
     * overwrite it before reading it.
     */
    boolean isServiceRunning = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.audio_player);
        StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
        StartAppAd.disableSplash();
        // Records user consent with the ad SDK as given, stamped with the current time.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);

        MusicPlayer.context = MusicPlayer.this;
        // pDialog must exist before init, because setListeners starts LoadingSong and its
        // onPreExecute shows this dialog.
        pDialog = new ProgressDialog(this);
        pDialog.setIcon(R.drawable.spinner);

        init();
    }


    private void init() {
        incomingintent = getIntent();
        // A missing extra comes back as null. getViews calls songurl.equals and setListeners calls
        // imgname.contains, so the "url" and "image" extras must always be supplied.
        playsting = incomingintent.getStringExtra("song");
        song_name = incomingintent.getStringExtra("name");
        imgname = incomingintent.getStringExtra("image");
        songurl = incomingintent.getStringExtra("url");
        ccurl = incomingintent.getStringExtra("ccurl");
        // The views are looked up before setListeners, which sets text on them and attaches
        // handlers to them.
        getViews();
        setListeners();
    }

    private void setListeners() {
        // The activity itself handles seek-bar drags through the three SeekBar callbacks below.
        progressBar.setOnSeekBarChangeListener(this);

        poweby_img.setBackgroundResource(R.drawable.powered_by_black);
        btnBack.setBackgroundResource(R.drawable.ic_action_previous);
        btnPause.setBackgroundResource(
                R.drawable.pause_btn);
        btnPlay.setBackgroundResource(R.drawable.play_btn_media);
        btnNext.setBackgroundResource(R.drawable.ic_action_next);
        textNowPlaying.setText("Now Playing:  " + song_name);
        String url = "CC Licence:" + ccurl;
        SpannableString content = new SpannableString(url);
        // "CC Licence:" is 11 characters long, so only the link is underlined. For ccurl "x" the
        // text is "CC Licence:x" and the span runs from 11 to 12.
        content.setSpan(new UnderlineSpan(), 11, content.length(), 0);

        cc_textView.setText(content);
        // A "noimagefound" artwork value shows the bundled logo. Otherwise Picasso loads the URL,
        // with the logo as placeholder and as error image.
        if (imgname.contains("noimagefound")) {
            Picasso.get().load(R.drawable.applogo).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
        } else {
            Picasso.get().load(imgname).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
        }

        // Runs asynchronously, so the click listeners below are attached while the service check
        // is still pending.
        new LoadingSong().execute();


        btnPause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Controls.pauseControl(MusicPlayer.this.getApplicationContext());
                    }
                });

        cc_textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The link opens only when the text contains neither the "No CC URL Found" marker
                // nor "null" anywhere in it.
                if (!ccurl.contains("No CC URL Found") && !ccurl.equals(null)
                        && !ccurl.equals("null") && !ccurl.contains("null")) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(ccurl));
                    startActivity(i);

                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Controls.playControl(MusicPlayer.this.getApplicationContext());
            }
        });

        download_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // requestPermissions returns at once and the user's answer arrives later in
                // onRequestPermissionsResult, which starts the download once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission;
                    // Runtime permission checks exist from Android M onward. Older versions grant
                    // the permission at install, so they skip straight to the network check.
                    hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Checking Permission 1");
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST);
                        return;

                    }
                }

                // Downloading needs an active connection. Without one, only a centred toast is
                // shown.
                if (isConnected()) {
                    // The source is playsting, the current song's stream, so after changeUI the
                    // newly selected song is downloaded.
                    new DownloadFileAsync().execute(playsting);
                } else {
                    Toast toast = Toast.makeText(MusicPlayer.this, MusicPlayer.this.getResources().getString(R.string.internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Controls.nextControl(MusicPlayer.this.getApplicationContext());
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Controls.previousControl(MusicPlayer.this.getApplicationContext());
            }
        });

    }

    /**
     * Takes the new song's name, licence and url for the licence link and the download, refreshes
     * the title and artwork, then the play/pause visibility.
     */
    public static void changeUI() {
        // Reads the song at the shared SONG_NUMBER index. It touches views, so it must run on the
        // UI thread.
        ListModel song = PlayerConstants.CustomListViewValuesArr.get(PlayerConstants.SONG_NUMBER);
        song_name = song.getTitle();
        ccurl = song.getCCurl();
        // Updating playsting here makes a later download fetch the new song. imgname is refreshed
        // by updateUI.
        playsting = song.getUrl();
        SpannableString content = new SpannableString("CC Licence:" + ccurl);
        content.setSpan(new UnderlineSpan(), 11, content.length(), 0);
        cc_textView.setText(content);
        // Title and artwork are redrawn first, then the play and pause buttons are matched to the
        // paused flag.
        updateUI();
        changeButton();
    }

    /**
     * Function to get views Id
     */

    private void getViews() {
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        download_btn = findViewById(R.id.download_btn);
        btnPause = findViewById(R.id.btnPause);
        imgView = findViewById(R.id.img);
        btnPlay = findViewById(R.id.btnPlay);
        textNowPlaying = findViewById(R.id.textNowPlaying);
        linearLayoutPlayer = findViewById(R.id.linearLayoutPlayer);
        poweby_img = findViewById(R.id.soundlogo);
        progressBar = findViewById(R.id.progressBar);
        textBufferDuration = findViewById(R.id.textBufferDuration);
        textDuration = findViewById(R.id.textDuration);
        cc_textView = findViewById(R.id.ccurl);


        // Local songs have nothing to download. INVISIBLE hides the button but keeps its space in
        // the layout.
        if (songurl.equals("local")) {
            download_btn.setVisibility(View.INVISIBLE);
        } else {
            download_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and artwork are refreshed only while the service runs. The buttons are
        // resynced in every case, since the paused flag may have changed while the screen was
        // away.
        isServiceRunning = UtilFunctions.isServiceRunning(
                MusicService.class.getName(),
                MusicPlayer.this.getApplicationContext());
        if (isServiceRunning) {
            MusicPlayer.updateUI();
        }

        changeButton();
    }

    public static void changeButton() {
        // Exactly one of the two buttons is visible. Play shows while paused, pause shows while
        // playing.
        if (PlayerConstants.SONG_PAUSED) {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        } else {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Method to update the UI (Image, Text)
     */
    private static void updateUI() {
        try {
            // Each step has its own try, so a failure on the title does not stop the second block
            // from setting the artwork.
            String songTitle = PlayerConstants.CustomListViewValuesArr.get(
                    PlayerConstants.SONG_NUMBER).getTitle();
            textNowPlaying.setText("Now Playing:  " + songTitle);
            if (imgname.contains("noimagefound")) {
                Picasso.get().load(R.drawable.applogo).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
            } else {
                Picasso.get().load(imgname).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // Reloads imgname from the current song before loading it again. The first block used
            // the value imgname held before this call.
            imgname = PlayerConstants.CustomListViewValuesArr.get(PlayerConstants.SONG_NUMBER).getImage();

            if (imgname.contains("noimagefound")) {
                Picasso.get().load(R.drawable.applogo).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
            } else {
                Picasso.get().load(imgname).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A grant starts the download that asked for it; a denial is only logged.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Checking Permission 2");
                    // performClick reruns the download handler. The permission check now passes,
                    // so it goes on to the network check and the download.
                    download_btn.performClick();
                } else {
                    System.out.println("Checking Permission 3");
                }
                return;
            }
        }
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is showing, so a repeat call does nothing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Background Runnable thread
     */

    static Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            try {
                // Both values are in milliseconds and come from the service's shared player.
                long totalDuration = MusicService.mp.getDuration();
                long currentDuration = MusicService.mp.getCurrentPosition();

                // Displaying time completed playing, as "current/total".
                textBufferDuration.setText(Controls.milliSecondsToTimer(currentDuration) + "/"
                        + Controls.milliSecondsToTimer(totalDuration));


                // Updating progress bar
                int progress = Controls.getProgressPercentage(
                        currentDuration, totalDuration);
                // Controls.getProgressPercentage turns the two positions into the bar's value.
                progressBar.setProgress(progress);

                // Running this thread after 100 milliseconds
                PlayerConstants.PROGRESSBAR_HANDLER.postDelayed(this, 100);
            } catch (Exception e) {
                // The repost sits inside the try, so an exception ends the loop until
                // updateProgressBar posts the task again.
                e.printStackTrace();
            }

        }
    };



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic task while the user drags, so it does not pull the thumb back to the
        // playing position.
        PlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
    }




    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


        PlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
        int totalDuration = MusicService.mp.getDuration();
        // Converts the thumb position back into a time in milliseconds within totalDuration.
        int currentPosition = Controls.progressToTimer(seekBar.getProgress(),
                totalDuration);

        // forward or backward to certain seconds
        MusicService.mp.seekTo(currentPosition);

        // update timer progress again
        MusicPlayer.updateProgressBar();

        // Sends message code 0 to the shared handler, carrying the new position as its object.
        PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                .obtainMessage(0, currentPosition));
    }

    /**
     * set Handler to update seek bar and time
     */

    public static void updateProgressBar() {
        try {
            // The first update runs after 100 ms, and the task then keeps reposting itself. Any
            // exception here is dropped.
            PlayerConstants.PROGRESSBAR_HANDLER.postDelayed(mUpdateTimeTask,
                    100);
        } catch (Exception e) {
        }
    }

    /**
     * Background Async Task that checks the music service and starts it if needed
     */
    class LoadingSong extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // Clearing the paused flag before the service starts makes changeButton show pause
                // for the new song.
                PlayerConstants.SONG_PAUSED = false;
                isServiceRunning = UtilFunctions
                        .isServiceRunning(MusicService.class.getName(),
                                MusicPlayer.this
                                        .getApplicationContext());


            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            // The result goes unused. onPostExecute reads the isServiceRunning field set just
            // above.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            /**
             * After completing background task
             * **/
            dismissProgressDialog();
            // The service is started only when none is running, and it receives the stream address
            // and title as "song" and "songname".
            if (!isServiceRunning) {
                Intent intent = new Intent(MusicPlayer.this.getApplicationContext(),
                        MusicService.class);
                intent.putExtra("song", playsting);
                intent.putExtra("songname", song_name);
                startService(intent);
            }

            if (imgname.contains("noimagefound")) {
                Picasso.get().load(R.drawable.applogo).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);

            } else {
                Picasso.get().load(imgname).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(imgView);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back stops a running service, so playback ends with the screen.
        isServiceRunning = UtilFunctions.isServiceRunning(MusicService.class.getName(),
                MusicPlayer.this.getApplicationContext());
        if (isServiceRunning) {
            Intent intent = new Intent(MusicPlayer.this.getApplicationContext(), MusicService.class);
            stopService(intent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The progress updates repost themselves, so they are stopped with the screen.
        if (PlayerConstants.PROGRESSBAR_HANDLER != null)
            PlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();

    }

    /**
     * Dragging alone does nothing. Seeking happens once, on release, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Background Async Task to download file
     */

    class DownloadFileAsync extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each download, and it cannot be dismissed until the task
            // ends.
            mProgressDialog = new ProgressDialog(MusicPlayer.this);
            mProgressDialog.setMessage(MusicPlayer.this.getResources().getString(R.string.downloading) + ":  " + song_name);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressDrawable(MusicPlayer.this.getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The maximum of 100 matches the percentages published in doInBackground.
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
                // aurl[0] is the playsting passed to execute.
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();


                // URLConnection reports -1 when the server gives no length.
                int lenghtOfFile = conexion.getContentLength();


                // The bytes come through a second stream opened from the URL. conexion only
                // supplies the length.
                input = new BufferedInputStream(url.openStream());
                // The folder sits under external storage. mkdirs leaves an existing folder as it
                // is.
                File mydir = new File(Environment.getExternalStorageDirectory(), Constants.DOWNLOAD_DIRECTORY);
                mydir.mkdirs();
                String newfilename = Normalizer.normalize(song_name, Normalizer.Form.NFD);
                // NFD first splits an accented letter into its base letter plus a combining mark,
                // and this line then turns every character that is neither a letter nor a digit
                // into a space. For example "Café 2" becomes "Cafe  2": the mark and the space
                // each become a space.
                newfilename = newfilename.replaceAll("[^\\p{L}\\p{N}]", " ");
                // The file is named after the cleaned title. FileOutputStream replaces any earlier
                // file with the same name.
                song = new File(mydir + "/" + newfilename + ".mp3");
                output = new FileOutputStream(song);

                // Each pass reads up to 1024 bytes. count holds how many actually arrived, and -1
                // ends the loop.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total * 100 is computed in long arithmetic. For example,
                    // 512000 of 1024000 bytes reports 50. With no length given (-1) none is shown.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();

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
                // A non-null result tells onPostExecute that the download failed.
                return e.toString();
            }
            // Null signals success.
            return null;

        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percentage text sent by publishProgress.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String failure) {
            mProgressDialog.dismiss();
            // Cleared on both success and failure. A toast appears only when doInBackground
            // returned an error text.
            downloadFlag = 0;
            if (failure != null) {
                Toast.makeText(MusicPlayer.this, MusicPlayer.this.getResources().getString(R.string.download_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
