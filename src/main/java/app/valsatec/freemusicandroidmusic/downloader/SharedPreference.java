/*
 * Stores favourites as a JSON array of name strings under one key of a private preferences file.
 * addFavorite reads the whole array, appends one name and writes the array back. getFavorites
 * wraps each stored string in a Product, in the order it was added.
 */
package app.valsatec.freemusicandroidmusic.downloader;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the playlist of favourites in the app's SharedPreferences, as a JSON array in the order
 * they were added.
 */
public class SharedPreference {

    public static final String PREFS_NAME = "PRODUCT_APP";
    public static final String FAVORITES = "Product_Favorite";

    /**
     * This is a read, append and write. A name added twice is stored twice. apply updates the
     * in-memory preferences at once and writes to disk later, so an immediate getFavorites already
     * sees the new entry.
     */
    public void addFavorite(Context context, Product product) {
        JSONArray favorites = read(context);
        favorites.put(product.getName());
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(FAVORITES, favorites.toString()).apply();
    }

    public List<Product> getFavorites(Context context) {
        JSONArray favorites = read(context);
        List<Product> products = new ArrayList<Product>();
        for (int i = 0; i < favorites.length(); i++) {
            products.add(new Product(favorites.optString(i)));
        }
        return products;
    }

    private JSONArray read(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]" and gives an empty list. Stored text that does not parse
            // as a JSON array also falls back to an empty array.
            return new JSONArray(settings.getString(FAVORITES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
