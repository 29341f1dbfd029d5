/*
 * Shows a RecyclerView list of named pictures, taking names and drawable resource ids from two
 * parallel lists matched by index. onCreateViewHolder inflates layout_listitem into a ViewHolder
 * that holds the picture and name views, and onBindViewHolder fills them. Tapping a picture whose
 * name is one of a fixed set of genres starts SearchTracks with that name as the "query" extra.
 * Any other name does nothing on tap.
 */
package app.valsatec.freemusicandroidmusic.downloader.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.R;
import app.valsatec.freemusicandroidmusic.downloader.SearchTracks;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    /**
     * The empty list made here is replaced by the constructor's argument.
     */
    private ArrayList<String> mNames = new ArrayList<>();
    /**
     * Drawable resource ids, loaded by Picasso as resources rather than URLs.
     */
    private ArrayList<Integer> mImageIds;
    private Context mContext;

    /**
     * mNames must have at least as many entries as imageIds, because the item count comes from
     * imageIds.
     */
    public RecyclerViewAdapter(Context mContext, ArrayList<String> mNames, ArrayList<Integer> imageIds) {
        this.mNames = mNames;
        this.mImageIds = imageIds;
        this.mContext = mContext;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // Passing the parent with attach set to false gives the row the parent's layout params,
        // while the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_listitem, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        Log.d(TAG, "onBindViewHolder: called.");


        // The logo shows until the drawable is loaded.
        Picasso.get().load(mImageIds.get(position))
                .placeholder(R.drawable.applogo)
                .into(viewHolder.image);
        viewHolder.name.setText(mNames.get(position));

        // Only the picture is clickable, not the name or the rest of the row.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "onClick: clicked on an image: " + mNames.get(position));
                // Each branch compares the tapped name with one genre and, if it matches, sends
                // that same text as the query. The names all differ, so at most one activity is
                // started per tap.
                if (mNames.get(position).equals("Pop")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Pop");
                    mContext.startActivity(searchtrackintent);

                }
                if (mNames.get(position).equals("Classical")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Classical");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Instrumental")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Instrumental");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Rock")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Rock");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Electronic")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Electronic");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Hip hop")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Hip hop");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Jazz")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Jazz");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Folk")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Folk");
                    mContext.startActivity(searchtrackintent);
                }
                // Matches only the lowercase spelling, so a name such as "Latin" starts nothing.
                if (mNames.get(position).equals("latin")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","latin");
                    mContext.startActivity(searchtrackintent);
                }
                if (mNames.get(position).equals("Country")){
                    Intent searchtrackintent= new Intent(mContext,SearchTracks.class);
                    searchtrackintent.putExtra("query","Country");
                    mContext.startActivity(searchtrackintent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the image list, so each index used here must also exist in mNames.
        return mImageIds.size();
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView image;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            name = itemView.findViewById(R.id.name);
        }
    }
}
