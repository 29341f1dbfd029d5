/*
 * Shows the tracks of an album, artist or playlist named in the launching intent, fetched as JSON
 * from a remote music API, and lets the user play, download or bookmark each one. onCreate builds
 * a query URL from the intent's "type" and "songs" extras and starts LoadingData. LoadingData runs
 * getListData on a background thread to fill four parallel lists, then runs setListData on the UI
 * thread to copy them into the shared PlayerConstants.CustomListViewValuesArr behind the adapter.
 * Row buttons pass a position that is stored in PlayerConstants.SONG_NUMBER and read back from the
 * same index of those lists, so every list must keep the same order. Playing hands the chosen
 * track to MusicPlayer, and downloading writes an .mp3 under external storage while showing a
 * progress dialog.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.valsatec.freemusicandroidmusic.downloader.Adapters.TracksAdapter;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicPlayer;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MusicService;
import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.UtilFunctions;
import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;
import app.valsatec.freemusicandroidmusic.downloader.Constants.PlayerConstants;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.JsonApi;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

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

@SuppressWarnings("deprecation")
@SuppressLint({"DefaultLocale", "InlinedApi", "ShowToast"})
public class TracksListing extends AppCompatActivity implements Constants{
  
	public TracksListing CustomListView = null;
	public String searchurl;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	TracksAdapter adapter;
	// Parallel lists indexed by row position: entry i of each describes the same track.
	// getListData fills them, and setListData and the click handlers read them.
	ArrayList<String> titletext  = new ArrayList<String>();
	ArrayList<String> urlstext   = new ArrayList<String>();
	ArrayList<String>imgtext   = new ArrayList<String>();
	ArrayList<String>ccurls   = new ArrayList<String>();
	private ProgressDialog mProgressDialog,pDialog;
	Intent incomingIntent;
	// Track count reported by the parser; it bounds the copy loops in both getListData and
	// setListData.
	int main_count_limit;
	static Context context;
	// Static title and audio URL of the last row acted on, set by the click handlers and read
	// later by LoadingSong and DownloadFileAsync.
	static String title; 
	static String songid;
	static int var;
	ListView list;
	// Request code that onRequestPermissionsResult matches to resume a pending download.
	private static final int MY_PERMISSIONS_REQUEST = 100;
	ImageView notrack_imge;
	TextView category_name;
	private JsonApi obj;
	// final_url, img and ccurltext are filled by LoadingSong on its worker thread and read in its
	// onPostExecute to build the player intent.
	String type_jamedo_call,img,final_url,ccurltext;
	boolean isServiceRunning; 
	 int height;
	List<Product> products;
	SharedPreference sharedPreference;
	InterstitialAd mInterstitialAd;
	AdView mAdView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tracksdisplay_xml);

		mAdView = findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		sharedPreference = new SharedPreference();
		StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
		StartAppAd.disableSplash();
		StartAppSDK.setUserConsent (this,"pas",System.currentTimeMillis(),true);
		incomingIntent = getIntent();
		// "songs" is the name to search for, and "type" picks the endpoint: "albums", "artists" or
		// "playlists".
		String songs=incomingIntent.getStringExtra("songs");
		type_jamedo_call=incomingIntent.getStringExtra("type");
		// One loading dialog shared by LoadingData and LoadingSong.
		pDialog= new ProgressDialog(this);
    	pDialog.setIcon(R.drawable.spinner);
		pDialog.setMessage("Loading...");
		notrack_imge=findViewById(R.id.notrack_imgview);
		category_name=findViewById(R.id.category_name);
		notrack_imge.setVisibility(ImageView.INVISIBLE);

		if(isConnected()){
			// Every reserved character is percent-encoded, e.g. "rock band" becomes "rock%20band".
			String url_query=Uri.encode(songs);
			// The URL is base plus endpoint plus CLIENT_ID, followed by the format, a cap of 50
			// results and the encoded name filter, so at most 50 tracks are listed.
			if(type_jamedo_call.equals("albums")){
				searchurl = getResources().getString(R.string.jamedo_base_url)+getResources().getString(R.string.jamendo_album_tracks)+CLIENT_ID;
				searchurl = searchurl+"&format=jsonpretty&limit=50&name="+url_query;
				category_name.setText("Album: "+songs);

				// The interstitial is set up for albums and artists only, not for playlists.
				setupInterstialAd();
			}

			if(type_jamedo_call.equals("artists")){
				searchurl = getResources().getString(R.string.jamedo_base_url)+getResources().getString(R.string.jamendo_artist_tracks)+CLIENT_ID;
				searchurl = searchurl+"&format=jsonpretty&limit=50&name="+url_query;
				category_name.setText("Artist: "+songs);

				setupInterstialAd();
			}

			if(type_jamedo_call.equals("playlists")){
				searchurl = getResources().getString(R.string.jamedo_base_url)+getResources().getString(R.string.jamendo_playlists_tracks)+CLIENT_ID;
				searchurl = searchurl+"&format=jsonpretty&limit=50&name="+url_query;
				category_name.setText("Playlist: "+songs);
			}
			// The fetch runs off the UI thread, and the list is built in
			// LoadingData.onPostExecute.
			new LoadingData().execute();
		}
		else{
			Toast  toast = Toast.makeText(TracksListing.this,
					getResources().getString(R.string.internet) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = 
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);		
		}
	}

	// Runs on the UI thread after getListData and attaches a new TracksAdapter over the shared
	// array. Because getListData cleared that array first, appending one ListModel per fetched
	// track here does not duplicate rows on a reload.
	public void setListData(){
		CustomListView=this;
		Resources res =getResources();
		 list= findViewById( R.id.list );
		// The adapter is attached while the array may still be empty; notifyDataSetChanged below
		// redraws it once the items are added.
		adapter = new TracksAdapter( CustomListView, PlayerConstants.CustomListViewValuesArr,res );
		list.setAdapter( adapter );
		while (obj.parsingComplete);
		 main_count_limit = obj.getCountValue();
		// With zero tracks only the placeholder image is shown and the list stays empty.
		if(main_count_limit==0){
			notrack_imge.setVisibility(ImageView.VISIBLE);
		}
		else{
			
			notrack_imge.setVisibility(ImageView.INVISIBLE);

			for (int i = 0; i <main_count_limit; i++) {

				final ListModel item = new ListModel();

				// Item i takes position i from all four lists, so each must hold at least
				// main_count_limit entries.
				item.setUrl(urlstext.get(i));
				item.setTitle(titletext.get(i));
				item.setCCurl(ccurls.get(i));
				item.setImage(imgtext.get(i));

				PlayerConstants.CustomListViewValuesArr.add(item);
			}
			adapter.notifyDataSetChanged();
			
		}
	}

	public void onItemClick(int mPosition)
	{
	}

	// Runs on LoadingData's worker thread. It clears the shared array and all four lists so each
	// load starts empty. It then parses with mode "playlist_tracks" for playlists or "type_tracks"
	// otherwise, and copies main_count_limit entries.
	public void getListData() 
	{
		PlayerConstants.CustomListViewValuesArr.clear();
		titletext.clear();
		imgtext.clear();
		urlstext.clear();
		ccurls.clear();
		if(type_jamedo_call.equals("playlists")){
			obj = new JsonApi(searchurl,"playlist_tracks");
		}else{
			obj = new JsonApi(searchurl,"type_tracks");

		}
		obj.fetchJSON();
		while(obj.parsingComplete);
		 main_count_limit = obj.getCountValue();

		for(int i = 0; i < main_count_limit; i++){
			
			  
			titletext.add(obj.get_names().get(i));
			urlstext.add(obj.Listurls().get(i));
			// Playlist tracks carry their own images; album and artist answers one per album.
			imgtext.add(obj.get_images().get(type_jamedo_call.equals("playlists") ? i : 0));
			ccurls.add(obj.get_ccurl().get(i));

		}
		
	}
	
	public	void onPlayListClick(int position){
		    Toast.makeText(getApplicationContext(),getResources().getString(R.string.playlist_added),Toast.LENGTH_LONG).show();
			PlayerConstants.SONG_NUMBER=position;
			title =titletext.get(PlayerConstants.SONG_NUMBER);
			songid =urlstext.get(PlayerConstants.SONG_NUMBER);
			String playlisttext= title+"spaceandroidstudio"+songid;
			Product product = new Product(playlisttext);
			// A fresh one-element list is built on each click, and only its first entry is passed
			// on.
			products = new ArrayList<>();
			products.add(product);
			sharedPreference.addFavorite(TracksListing.this, products.get(0));
			System.out.println("Added to Playlist");
	}
	
	// Records the row, shows a StartApp ad, then resolves the track and opens the player through
	// LoadingSong.
	public	void onPlayButtonClick(int position){
		PlayerConstants.SONG_NUMBER=position;
		songid =urlstext.get(PlayerConstants.SONG_NUMBER);
		title =titletext.get(PlayerConstants.SONG_NUMBER);
		StartAppAd.showAd(this);

		if(isConnected()){
			
			// From Honeycomb on, AsyncTask.execute queues on one serial executor; the thread pool
			// lets this task start without waiting behind other running tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new LoadingSong().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadingSong().execute();
			}
		}else{

			Toast  toast = Toast.makeText(TracksListing.this,
					getResources().getString(R.string.internet) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

	}

	// Reads the selected ListModel and stops a running MusicService before MusicPlayer is opened.
	// Results travel through the activity fields, not through the Boolean result.
	class LoadingSong extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {

			try{
				// Any exception in this block is caught, and final_url, ccurltext and img keep
				// whatever values they held before.
				ListModel item = PlayerConstants.CustomListViewValuesArr.get(PlayerConstants.SONG_NUMBER);
				final_url =item.getUrl();
				ccurltext =item.getCCurl();
				img=item.getImage();
				
				isServiceRunning = UtilFunctions.isServiceRunning(MusicService.class.getName(), TracksListing.this.getApplicationContext());
				if (isServiceRunning) {
					Intent intent = new Intent(TracksListing.this.getApplicationContext(), MusicService.class);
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

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			// Connectivity is checked again here; when offline the player is not opened and
			// nothing is shown.
			if(isConnected()){
				Intent i = new Intent(TracksListing.this, MusicPlayer.class);
				i.putExtra("song", final_url);
				i.putExtra("name", title);
				i.putExtra("image", img);
				// The "url" extra carries the fixed tag "jamendo" rather than an address; the
				// audio address goes in "song".
				i.putExtra("url", "jamendo");
				i.putExtra("ccurl", ccurltext);

				startActivity(i);
			}


		}

	}
	
	// On API 23 and above, a missing storage permission is requested first, and the callback calls
	// this method again with the saved SONG_NUMBER.
	public	void onDownloadBtnClick(int position){
		PlayerConstants.SONG_NUMBER=position;
		title =titletext.get(PlayerConstants.SONG_NUMBER);
		songid =urlstext.get(PlayerConstants.SONG_NUMBER);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
			{
				System.out.println("Checking Permission 1");
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST);
				// The download starts from onRequestPermissionsResult once it is granted.
				return;

			}
		}

		if(isConnected()){
			// The track's audio URL is the address the task downloads.
			new DownloadFileAsync().execute(songid);
		}else{

			Toast  toast = Toast.makeText(TracksListing.this,
					getResources().getString(R.string.internet) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	}
	// Streams the URL into a file in 1024-byte chunks and publishes a percentage. It returns null
	// on success or the exception text on failure, and onPostExecute uses that to decide whether
	// to warn.
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made for each download, with a 0 to 100 range, and it cannot be
			// dismissed by the user while bytes are still arriving.
			mProgressDialog = new ProgressDialog(TracksListing.this);
			mProgressDialog.setMessage(getResources().getString(R.string.downloading)+":  "+title);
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
				URL url = new URL(aurl[0]);
				// The first connection only supplies Content-Length, which is -1 when the server
				// sends none; url.openStream then opens a second connection for the body.
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				input = new BufferedInputStream(url.openStream()); 
				
				// DOWNLOAD_DIRECTORY comes from Constants; mkdirs creates any missing parents and
				// leaves an existing directory as it is.
				File catdir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIRECTORY);
				
				catdir.mkdirs();
				// NFD splits accented letters into a base letter plus a mark, and then every
				// character that is neither a letter nor a digit becomes a space. For example,
				// "Café 2" becomes "Cafe  2". Titles that reduce to the same name write to the same file.
				String normalized = Normalizer.normalize(title, Normalizer.Form.NFD);
				String songname = normalized.replaceAll("[^\\p{L}\\p{N}]", " ");
				
				// FileOutputStream replaces any earlier file with the same name.
				song = new File(catdir+"/"+songname+".mp3");
				output = new FileOutputStream(song);
				byte data[] = new byte[1024];			
				long total = 0;			
				while ((count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total*100 cannot overflow int arithmetic. For example,
					// 512000 of 1024000 bytes gives 50. With no length given (-1) none is shown.
					if (lenghtOfFile > 0)
						publishProgress(""+(int)((total*100)/lenghtOfFile));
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
				return e.toString();
			}
			return null;
		}



		/**
		 * Progress arrives as a string from publishProgress and is parsed back to the dialog's int
		 * range.
		 */
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String failure) {
			// The dialog closes on success and on failure; only a non-null result shows the
			// failure toast.
			mProgressDialog.dismiss();
			var=0;
			if (failure != null) {
				Toast.makeText(TracksListing.this, getResources().getString(R.string.download_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
	// Builds the download dialog when showDialog is used with DIALOG_DOWNLOAD_PROGRESS and returns
	// null for other ids. It assigns the same mProgressDialog field that DownloadFileAsync uses.
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: 
        		mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading Song Please Be Patience....Downloading Depend on your Internet Speed ");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }
	
	// An empty grantResults means the request was interrupted. Only a grant retries the download
	// for the saved position, and a denial just logs.
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
		switch (requestCode) 
		{
		case MY_PERMISSIONS_REQUEST:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				System.out.println("Checking Permission 2");
				onDownloadBtnClick(PlayerConstants.SONG_NUMBER);
			} 
			else 
			{ 
				System.out.println("Checking Permission 3");
			}
			return;
		}
	}
	
	// Loads the track list. The worker returns true only when connected and getListData finished;
	// otherwise it returns null, and exceptions are printed.
	class LoadingData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				if(isConnected()){
					getListData();
					return true;
				}else{
					// Toasts are shown from the UI thread, so the offline message is posted there
					// from the worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast  toast = Toast.makeText(TracksListing.this,
									getResources().getString(R.string.internet) , Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}		
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {		
			// Only a finished getListData returns true; otherwise there is no list to build.
			if (result != null) setListData();
			// The loading dialog closes whether or not a list was built.
			pDialog.cancel();
		}
	}
	
    // Returns true only when an active network exists and reports itself connected; with no active
    // network getActiveNetworkInfo returns null, giving false.
    public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		else{
			return false;
		}
	}

	// Loads an interstitial using the ad unit id from resources, and the listener shows it as soon
	// as it has loaded, while the track list may still be loading.
	private void setupInterstialAd() {
		mInterstitialAd = new InterstitialAd(TracksListing.this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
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

	// Checks for null and for a dialog already hidden before dismissing; LoadingSong and onDestroy
	// both go through it.
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@SuppressLint("LongLogTag")
	@Override
    protected void onDestroy() {
       // Closing a still-showing dialog before the activity is destroyed avoids Android's
       // leaked-window error.
       dismissProgressDialog();
		super.onDestroy();
	}
}
