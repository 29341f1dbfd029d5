/*
 * Feeds an AutoCompleteTextView drop-down from a remote track search. performFiltering builds a
 * tracks query from the typed text and fetches it with JsonApi. It waits until parsing ends and
 * returns the track names. publishResults swaps those names into suggestions, which getCount and
 * getItem read. The ArrayAdapter is built with no items of its own, so these two overrides are
 * what the drop-down shows.
 */
package app.valsatec.freemusicandroidmusic.downloader.Suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.valsatec.freemusicandroidmusic.downloader.Constants.Constants;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.JsonApi;
import app.valsatec.freemusicandroidmusic.downloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down for the search boxes: the names of the tracks whose name holds the typed text, fetched
 * from the API's tracks endpoint.
 */
public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * publishResults replaces this list whole, on the UI thread, rather than editing it.
     */
    private List<String> suggestions = new ArrayList<String>();
    private Resources res;

    public SuggestionAdapter(Context context, String nameFilter) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int index) {
        return suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's own worker thread, so it may wait for the fetch.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // With a null constraint, values stay null and count stays 0. The old suggestions
                // are kept, but the data set is invalidated.
                if (constraint != null) {
                    // Only spaces are encoded here.
                    String url = res.getString(R.string.jamedo_base_url) + res.getString(R.string.jamendo_tracks_url)
                            + Constants.CLIENT_ID + "&format=jsonpretty&limit=10&namesearch="
                            + constraint.toString().replaceAll(" ", "%20");
                    // For example, typing "blue hour" ends the url with
                    // "&limit=10&namesearch=blue%20hour", asking for at most ten tracks.
                    JsonApi api = new JsonApi(url, "tracks");
                    api.fetchJSON();
                    while (api.parsingComplete);
                    // A new list is built, so later changes to JsonApi's own list do not reach the
                    // shown suggestions.
                    List<String> names = new ArrayList<String>(api.get_names());
                    filterResults.values = names;
                    filterResults.count = names.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    suggestions = (List<String>) results.values;
                }
                // A nonzero count refreshes the drop-down with the new names. Zero marks the data
                // as no longer valid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
