/*
 * Shows a grid of Jamendo albums, artists or playlists, chosen by the "type" extra, and lets the
 * user filter it by name. onCreate builds the request URL from string resources, CLIENT_ID and a
 * 50-item limit, then starts LoadingData. The search button rebuilds that URL with a namesearch
 * parameter and starts LoadingData again. LoadingData clears the grid list and shows a dialog on
 * the UI thread, runs getListData in the background to fill three parallel lists from JsonApi,
 * then calls setListData on the UI thread to turn them into ListModel items for the grid.
 * onItemClick opens TracksListing for a given grid position.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.valsatec.freemusicandroidmusic.downloader.Adapters.CategoryAdapter;
import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.JsonApi;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;
import app.valsatec.freemusicandroidmusic.downloader.Suggestions.SuggestionAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CategoriesActivity extends AppCompatActivity implements Constants {
    /**
     * Set to this in setListData and passed to CategoryAdapter.
     */
    public  CategoriesActivity CustomListView = null;
    /**
     * Items the grid shows; cleared in onPreExecute and refilled in setListData, so an index into
     * it is the grid position onItemClick receives.
     */
    public  ArrayList<ListModel> CustomListViewValuesArr =new ArrayList<ListModel>();
    CategoryAdapter adapter;
    GridView gridview;

    int height;

    private ProgressDialog pDialog;
    Intent incomingIntent;
    String jamendo_calling_url,type_jamedo_call;
    /**
     * title_text, urlstext and imgtext are parallel: entry i of each comes from entry i of
     * JsonApi's names, ids and images.
     */
    ArrayList<String> title_text = new ArrayList<String>();
    ArrayList<String> urlstext = new ArrayList<String>();
    ArrayList<String> imgtext = new ArrayList<String>();
    private JsonApi obj;

    /**
     * main_count_limit holds the item count of the last fetch; zero makes setListData show the
     * no-track image.
     */
    int main_count_limit,item_postion;
    ImageButton search_btn;
    ImageView notrack_imge;
    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchactivity_xml);
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AutoCompleteTextView autoTextView=findViewById(R.id.autoComplete);
        notrack_imge =findViewById(R.id.notrack_imgview);
        notrack_imge.setVisibility(View.INVISIBLE);
         incomingIntent = getIntent();
        // The caller must put "type" as albums, artists or playlists; with any other value no URL
        // is built, and equals here needs the extra to be present.
        type_jamedo_call = incomingIntent.getStringExtra("type");

        // Example for albums: base URL, then album path, then CLIENT_ID, then
        // "&format=jsonpretty&limit=50", which a search later extends with "&namesearch=...".
        if (type_jamedo_call.equals("albums")) {
            jamendo_calling_url = getResources().getString(R.string.jamedo_base_url) +
                    getResources().getString(R.string.jamendo_album_url)
                    + CLIENT_ID + "&format=jsonpretty&limit=50";
            autoTextView.setHint("Search Albums");
        }

        if (type_jamedo_call.equals("artists")) {
            jamendo_calling_url = getResources().getString(R.string.jamedo_base_url) +
                    getResources().getString(R.string.jamendo_artist_url)
                    + CLIENT_ID + "&format=jsonpretty&limit=50";
            autoTextView.setHint("Search Artists");
        }

        if (type_jamedo_call.equals("playlists")) {
            jamendo_calling_url = getResources().getString(R.string.jamedo_base_url) +
                    getResources().getString(R.string.jamendo_playlists_url)
                    + CLIENT_ID + "&format=jsonpretty&limit=50";
            autoTextView.setHint("Search Playlist");
        }

        pDialog = new ProgressDialog(this);
        pDialog.setIcon(R.drawable.spinner);
        pDialog.setMessage("Loading...");

        // The chain ends with permitAll, which turns off every detection the earlier calls
        // enabled, so this thread is not stopped for disk or network access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork().penaltyLog().penaltyDeath().
                            permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        // The first load runs only when a network is up; otherwise a centred toast is shown and
        // the grid stays empty until a search succeeds.
        if (isConnected()) {
            new LoadingData().execute();
        }

        else
        {
            Toast toast= Toast.makeText(this,
                    getResources().getString(R.string.internet), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


        search_btn = findViewById(R.id.search);


        // The suggestion adapter is given the field's text as read once here, not as it changes
        // later.
        autoTextView.setAdapter(new SuggestionAdapter(this, autoTextView.getText().
                toString()));


        search_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (isConnected())
                {

                    String topic_value = autoTextView.getText().toString();
                    // An empty query only warns, and the keyboard is still hidden below.
                    if (topic_value.isEmpty())
                    {
                        Toast.makeText(CategoriesActivity.this, getResources().getString(R.string.emptysearch),
                                Toast.LENGTH_LONG).show();

                    }
                    else
                    {

                        // Every reserved character is percent-encoded, a space as "%20".
                        String tags = Uri.encode(topic_value);
                        // A new search replaces the previous name filter instead of adding another.
                        jamendo_calling_url = jamendo_calling_url.split("&namesearch=")[0];
                      // Each branch appends the same parameter, so for albums and the query "rock
                      // band" the URL ends "&limit=50&namesearch=rock%20band"; a type outside the
                      // three leaves the URL without a filter.
                      if (type_jamedo_call.equals("albums"))
                      {
                            jamendo_calling_url = jamendo_calling_url+"&namesearch="+tags;
                      }
                        if (type_jamedo_call.equals("artists"))
                      {
                            jamendo_calling_url = jamendo_calling_url+"&namesearch="+tags;
                      }
                        if (type_jamedo_call.equals("playlists"))
                      {
                            jamendo_calling_url = jamendo_calling_url+"&namesearch="+tags;
                      }
                     // The new task clears the old grid items in onPreExecute before fetching.
                     new LoadingData().execute();

                    }
                 hide_keyboard();
                }
                else
                {
                    Toast toast= Toast.makeText(CategoriesActivity.this,
                            getResources().getString(R.string.internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });


    }

    /**
     * Runs in onPostExecute on the UI thread after getListData; it attaches a fresh
     * CategoryAdapter to the grid, then fills the shared list from the three parallel lists.
     */
    public void setListData()
    {
        CustomListView = this;
        Resources res =getResources();
        gridview = findViewById(R.id.grid_view);
        adapter = new CategoryAdapter(CustomListView,CustomListViewValuesArr,res);
        gridview.setAdapter(adapter);

        while(obj.parsingComplete);
                // main_count_limit was already set by getListData; zero means no results, so the
                // no-track image is shown and nothing is added.
                if (main_count_limit==0)
                {
                    notrack_imge.setVisibility(View.VISIBLE);
                }
                else
                {
                    notrack_imge.setVisibility(View.INVISIBLE);
                    main_count_limit = obj.getCountValue();
                    // Reads up to the count all three lists were filled with; a count of 3 reads
                    // entries 0, 1 and 2 of each.
                    for(int i = 0 ; i < main_count_limit ; i++)
                    {

                        final ListModel item = new ListModel();
                        item.setTitle(title_text.get(i));
                        item.setUrl(urlstext.get(i));
                        item.setImage(imgtext.get(i));
                        CustomListViewValuesArr.add(item);
                    }
                }


    }

    /**
     * Runs on the background thread and does blocking network I/O. The three lists here, and the
     * grid's list in onPreExecute, are cleared before every fetch, so a new search replaces the
     * old results instead of adding to them.
     */
    public void getListData()
    {

        if (type_jamedo_call.equals("albums"))
        {
            title_text.clear();
            imgtext.clear();
            urlstext.clear();

            // A new JsonApi is made per fetch; fetchJSON starts the request and the loop below
            // spins while parsingComplete is true, so the count and lists are read only after it
            // turns false.
            obj = new JsonApi(jamendo_calling_url,"type");
            obj.fetchJSON();
            while(obj.parsingComplete);
            main_count_limit = obj.getCountValue();

            // Copies the first count entries of names, ids and images; the id is what goes into
            // urlstext.
            for (int j = 0; j < main_count_limit; j++)
            {
                title_text.add(obj.get_names().get(j));
                urlstext.add(obj.get_ids().get(j));
                imgtext.add(obj.get_images().get(j));


            }

        }

        // Same steps as the albums branch; only the type test differs, since the URL already
        // carries the category.
        if (type_jamedo_call.equals("artists"))
        {
            title_text.clear();
            imgtext.clear();
            urlstext.clear();

            obj = new JsonApi(jamendo_calling_url,"type");
            obj.fetchJSON();
            while(obj.parsingComplete);
            main_count_limit = obj.getCountValue();

            for (int j = 0; j < main_count_limit; j++)
            {
                title_text.add(obj.get_names().get(j));
                urlstext.add(obj.get_ids().get(j));
                imgtext.add(obj.get_images().get(j));


            }

        }

        if (type_jamedo_call.equals("playlists"))
        {
            title_text.clear();
            imgtext.clear();
            urlstext.clear();

            obj = new JsonApi(jamendo_calling_url,"type");
            obj.fetchJSON();
            while(obj.parsingComplete);
            main_count_limit = obj.getCountValue();

            for (int j = 0; j < main_count_limit; j++)
            {
                title_text.add(obj.get_names().get(j));
                urlstext.add(obj.get_ids().get(j));
                imgtext.add(obj.get_images().get(j));


            }

        }

    }

    /**
     * Opens TracksListing for a grid position; the item's title, not its url field, is sent as the
     * "songs" extra, along with the same type string this screen was started with.
     */
    public void onItemClick(int mPosition)
    {
        item_postion = mPosition;
        ListModel tempValues = CustomListViewValuesArr.get(item_postion);

        Intent loading = new Intent(this, TracksListing.class);

        String final_url_location = tempValues.getTitle();

        if (type_jamedo_call.equals("albums"))
        {
            loading.putExtra("type", "albums");
        }

        if (type_jamedo_call.equals("artists"))
        {
            loading.putExtra("type", "artists");
        }

        if (type_jamedo_call.equals("playlists"))
        {

            loading.putExtra("type", "playlists");
        }

        loading.putExtra("songs", final_url_location);
        startActivity(loading);

    }

    /**
     * Only onPreExecute and onPostExecute touch views; doInBackground does the network work
     * through getListData.
     */
    class LoadingData extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {

            super.onPreExecute();
            pDialog.show();
            // Cleared here, on the UI thread that the grid reads it on.
            CustomListViewValuesArr.clear();
            if (adapter != null) adapter.notifyDataSetChanged();

        }

        @Override
        protected Boolean doInBackground(String... params)
        {

            try
            {
                // Connectivity is checked again because it may have dropped since the load was
                // started; no connection falls through to return null.
                if (isConnected())
                {
                    getListData();
                    return true;
                }



            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(Boolean loaded) {
            // Only a finished getListData returns true; otherwise there is no list to build.
            if (loaded != null) setListData();
            dismissProgressDialog();

        }
    }

    /**
     * Guards against a dialog that is missing or already closed; called both after each load and
     * in onDestroy.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();

        }
    }

    @Override
    protected void onDestroy()
    {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * True only when an active network exists and reports connected; with no active network the
     * info is null and the result is false.
     */
    public boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Uses the search button's window token, so it must run after onCreate has set search_btn.
     */
    public void hide_keyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_btn.getWindowToken(), 0);
    }





}
