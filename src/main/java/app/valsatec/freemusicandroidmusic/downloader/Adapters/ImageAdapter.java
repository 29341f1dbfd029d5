/*
 * Fills a grid of menu cells from an array of labels, each cell showing its label and a matching
 * icon chosen by exact text comparison. getCount reports the array's length, and getView reuses a
 * recycled cell when one is given.
 */
package app.valsatec.freemusicandroidmusic.downloader.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageAdapter extends BaseAdapter{

    private Context context;
    private final String[] menuLabels;

    public ImageAdapter(Context context, String[] menuLabels) {
        this.context = context;
        this.menuLabels = menuLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched on every call rather than kept in a field.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if (convertView == null) {

            // get layout from griditem_xml
            gridView = inflater.inflate(R.layout.griditem_xml, null);

        } else {
            gridView = convertView;
        }

        // A recycled cell is bound again, so it never keeps another entry's label and icon.
        // set value into textview
        TextView textView = gridView
                .findViewById(R.id.grid_item_label);
        // position must fall within menuLabels. getCount returns the array's length.
        textView.setText(menuLabels[position]);

        // set image based on the label text
        CircleImageView imageView = gridView
                .findViewById(R.id.grid_item_image);

        String label = menuLabels[position];


        // Comparisons are exact and case-sensitive. The labels are all different, so at most one
        // branch loads an icon, and a label outside these six gets none.
        if (label.equals("ALBUMS")) {
            Picasso.get().load(R.drawable.albums).into(imageView);

        }
        if (label.equals("ARTISTS")) {
            Picasso.get().load(R.drawable.artists).into(imageView);
        }
        if (label.equals("TOP PLAYLIST")) {
            Picasso.get().load(R.drawable.playlistmusic).into(imageView);

        }
        if (label.equals("DOWNLOADED MUSIC")) {
            Picasso.get().load(R.drawable.downloaded_music).into(imageView);

        }
        if (label.equals("PLAYLIST")) {
            Picasso.get().load(R.drawable.plylistcreate_icon).into(imageView);

        }
        if (label.equals("RATE US")){
            Picasso.get().load(R.drawable.rate_us).into(imageView);
        }

        return gridView;
    }

    @Override
    public int getCount() {
        return menuLabels.length;
    }

    @Override
    public Object getItem(int pos) {
        // No item object is exposed: every position yields null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }
}
