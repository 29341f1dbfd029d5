/*
 * Binds a list of ListModel entries to title-and-picture rows whose taps go to CategoriesActivity.
 * getView reuses recycled rows through a ViewHolder kept as the view's tag, loads each picture
 * with Picasso and shortens long titles through Return_Trim_String. It also attaches a click
 * listener that passes the row's position to the activity's onItemClick.
 */
package app.valsatec.freemusicandroidmusic.downloader.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.valsatec.freemusicandroidmusic.downloader.CategoriesActivity;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;
import app.valsatec.freemusicandroidmusic.downloader.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter implements View.OnClickListener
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

    public CategoryAdapter(Activity a, ArrayList<?> data, Resources resLocal)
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
        // An empty list still reports one row, which getView leaves unbound, so the list shows a
        // single blank row rather than nothing.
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        vi=convertView;

        final ViewHolder holder;

        // Only a fresh row inflates the layout and looks up its views; a recycled row reads them
        // back from the ViewHolder tag.
        if(convertView==null)
        {

            vi = inflater.inflate(R.layout.trackscustom_xml, null);

            holder = new ViewHolder();
            holder.text= vi.findViewById(R.id.textviewsongs);
            holder.image= vi.findViewById(R.id.flagsongs);

            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();


        if(data.size()<=0)
        {

        }
        else
        {

            // Elements must be ListModel, or this cast throws.
            tempValues = ( ListModel ) data.get( position );

            // getImage must not return null. An empty URL or the "noimagefound" marker shows the
            // app logo, which is also the placeholder and error image for real URLs.
            if (!tempValues.getImage().isEmpty() && !tempValues.getImage().equals("noimagefound")) {
                Picasso.get().load(tempValues.getImage()).placeholder(R.drawable.applogo).error(R.drawable.applogo).into(holder.image);
            }
            else {
                Picasso.get().load(R.drawable.applogo)
                        .placeholder(R.drawable.applogo)
                        .error(R.drawable.applogo)
                        .into(holder.image);
            }

            String text = tempValues.getTitle();

            // A 16-character title becomes its first 14 characters plus "...", 17 characters in
            // all.
            if (text.length() > 15)
                text=Return_Trim_String(text);
            holder.text.setText(text);


            // A new listener on every bind, so a recycled row reports its current position.
            vi.setOnClickListener(new OnItemClickListener( position ));
        }
        return vi;
    }

    /**
     * Needs at least 14 characters or substring throws; getView calls it only for titles over 15.
     */
    public String Return_Trim_String(String Trim_It)
    {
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
            // The adapter must be built with a CategoriesActivity, or this cast throws on tap.
            CategoriesActivity sct = (CategoriesActivity)activity;
            sct.onItemClick(mPosition);
        }
    }


    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        public TextView text;
        public ImageView image;

    }


}
