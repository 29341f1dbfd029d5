/*
 * Binds ListModel tracks to rows for TracksListing, each with a title, a round picture and play,
 * download and playlist buttons. getView reuses rows through a ViewHolder tag, hides the row's
 * table when there is no data, and slides each bound row in from above or below. The slide
 * direction depends on lastPosition, the position bound just before. Row taps and each button call
 * a matching TracksListing method with the row's position, so that activity carries out playback,
 * downloads and playlist changes.
 */
package app.valsatec.freemusicandroidmusic.downloader.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;
import app.valsatec.freemusicandroidmusic.downloader.R;
import app.valsatec.freemusicandroidmusic.downloader.TracksListing;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TracksAdapter extends BaseAdapter implements View.OnClickListener
{

    private Activity activity;
    private ArrayList<?> data;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    public Resources res;
    ListModel tempValues=null;
    View vi;
    int i=0;
    private int lastPosition = -1;

    static  String songid, title;

    public TracksAdapter(Activity a, ArrayList<?> data, Resources resLocal)
    {
        /********** Take passed values **********/
        activity = a;
        this.data=data;
        res = resLocal;

        /***********  Layout inflator to call external xml layout () **********/
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // With no tracks one row is still reported; getView hides its table.
        if (data.size()<=0)
            return 1;
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position, not the ListModel stored there.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int button_position, View convertView, ViewGroup parent) {

        vi = convertView;

        final ViewHolder holder;
        // Only a fresh row inflates the layout and finds its six views; a recycled row gets them
        // from the ViewHolder tag.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.tracksitem_xml, null);

            holder = new ViewHolder();
            holder.text = vi.findViewById(R.id.textview_search);
            holder.tableLayout = vi.findViewById(R.id.tablelayout);
            holder.image = vi.findViewById(R.id.flag_search);
            holder.play_btn = vi.findViewById(R.id.play_btn);
            holder.playlist_btn = vi.findViewById(R.id.playlist_btn);
            holder.download_btn = vi.findViewById(R.id.download_btn);


            vi.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) vi.getTag();
        }

        if (data.size() <= 0)
        {
            // INVISIBLE keeps the row's height while hiding its contents.
            holder.tableLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Elements must be ListModel, or this cast throws.
            tempValues = (ListModel) data.get(button_position);
            String text = tempValues.getTitle();

            // Titles over 15 characters are cut: a 20-character title becomes its first 14
            // characters plus "...", 17 in all.
            if (text.length() > 15)
                text = Return_Trim_String(text);

            holder.text.setText(text);

            // getImage must not return null. An empty URL or "noimagefound" shows the app logo,
            // which also stands in while a real URL loads or if it fails.
            if (!tempValues.getImage().isEmpty() && !tempValues.getImage().equals("noimagefound")) {
                Picasso.get().load(tempValues.getImage()).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(holder.image);
            }
            else {
                Picasso.get().load(R.drawable.applogo)
                        .placeholder(R.drawable.applogo)
                        .error(R.drawable.applogo)
                        .into(holder.image);
            }

            // The row slides up when its position is above the last one bound and slides down
            // otherwise. lastPosition starts at -1, so the first row bound slides up.
            Animation animation = AnimationUtils.loadAnimation(activity,
                    (button_position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            vi.startAnimation(animation);

            // Saved for the next bind: binding row 8 right after row 3 gives 8 greater than 3, so
            // that row slides up from the bottom.
            lastPosition = button_position;

            // Listeners are replaced on every bind so a recycled row and its buttons report the
            // position now shown.
            vi.setOnClickListener(new OnItemClickListener(button_position));

            holder.play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button assumes the adapter was built with a TracksListing activity; any
                    // other activity makes this cast throw on tap.
                    TracksListing sct = (TracksListing)activity;
                    sct.onPlayButtonClick(button_position);

                }
            });

            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracksListing sct = (TracksListing)activity;
                    sct.onDownloadBtnClick(button_position);

                }
            });
            holder.playlist_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracksListing sct = (TracksListing)activity;
                    sct.onPlayListClick(button_position);

                }
            });

        }
        return vi;
    }

    public String Return_Trim_String(String Trim_It)
    {
        // Needs at least 14 characters or substring throws; getView calls it only for titles over
        // 15.
        Trim_It=Trim_It.substring(0,14)+"...";
        return Trim_It;
    }

    @Override
    public void onClick(View v)
    {
    }

    private class OnItemClickListener  implements View.OnClickListener
    {
        private int mPosition;

        OnItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0)
        {
            TracksListing sct = (TracksListing)activity;
            // A row tap, as opposed to a button tap, goes to onItemClick.
            sct.onItemClick(mPosition);
        }
    }


    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        public TableLayout tableLayout;
        public TextView text;
        public CircleImageView image;
        public Button download_btn,play_btn,playlist_btn;


    }


}
