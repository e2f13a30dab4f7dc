/*
 * Binds a list of AdsItem entries to rows inflated from a caller-supplied layout, showing each
 * ad's icon and app name. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * and loads icons through the shared Volley ImageLoader from AppController.
 */
package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bma.apps.studio.leaf.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class AdsGridAdapter extends ArrayAdapter<AdsItem> {

    private int layoutResId;

    ArrayList<AdsItem> items = new ArrayList<>();

    Context context;



    /**
     * The list passed in is the same object the superclass counts, so positions given to getView
     * always index items directly.
     */
    public AdsGridAdapter(Context context, int listLayoutResourceId, ArrayList<AdsItem> ads) {
        super(context, listLayoutResourceId, ads);
        layoutResId = listLayoutResourceId;
        this.context=context;
        items = ads;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        if (convertView == null) {
            // The context given to the constructor must be an Activity, because the row inflater
            // is taken from Activity.getLayoutInflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);


            holder = new ViewHolder();

            holder.icon = (NetworkImageView) convertView.findViewById(R.id.appicon);
            holder.title = (TextView) convertView.findViewById(R.id.txt_grid_appname);


            // Storing the holder in the tag lets a recycled row skip the findViewById lookups on
            // later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

         AdsItem item = items.get(position);

         // Every row uses the one ImageLoader and bitmap cache that AppController creates lazily,
         // so icons already fetched for one row are reused for others with the same URL.
         ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // app icon
        holder.icon.setImageUrl(item.getIconUrl(), imageLoader);



         holder.title.setText(item.getAppName());


         return convertView;
    }

    private class ViewHolder {

        NetworkImageView icon;
        TextView title;
    }

}
