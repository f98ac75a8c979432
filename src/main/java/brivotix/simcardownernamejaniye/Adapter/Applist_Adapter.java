package brivotix.simcardownernamejaniye.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

import java.util.ArrayList;

import brivotix.simcardownernamejaniye.R;

/**
 * One row of the exit screen: an icon and a name for each app. Clicks are handled by the row's
 * OnItemClickListener. The lists are the caller's own and stay index-aligned.
 */
public class Applist_Adapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> urls;
    private final ArrayList<String> icons;
    private final ArrayList<String> names;

    public Applist_Adapter(Context context, ArrayList<String> urls, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names, so urls and icons must hold at least as many entries.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the app's URL. The exit screen's OnItemClickListener can get the link to
        // open through getItemAtPosition.
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when no recycled view is passed in.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        }
        ((TextView) view.findViewById(R.id.app_name)).setText(names.get(position));
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        // A recycled row still shows its previous icon. Clearing it keeps that image from showing
        // while the new one downloads.
        icon.setImageDrawable(null);
        // The image is downloaded off the UI thread and set on it.
        AdClientNativeAd.displayImage(icon, icons.get(position), null);
        return view;
    }
}
