/*
 * Shows one RecyclerView row per app, taking the row's name and icon URL from parallel lists at
 * the same index. Icons load through AdClientNativeAd.displayImage, and a tap on the row starts an
 * ACTION_VIEW intent for the row's URL. The row count comes from names alone, so urls and icons
 * need at least as many entries.
 */
package brivotix.simcardownernamejaniye.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

import java.util.ArrayList;

import brivotix.simcardownernamejaniye.R;

/**
 * The splash strip: an icon and a name for each app. A click opens the app's link. The lists are
 * the caller's own, read at bind time, and stay index-aligned.
 */
public class AppList_Adapter_splash1 extends RecyclerView.Adapter<AppList_Adapter_splash1.Holder> {

    private final Context context;
    private final ArrayList<String> urls;
    private final ArrayList<String> icons;
    private final ArrayList<String> names;

    /**
     * The caller's lists are kept by reference, not copied.
     */
    public AppList_Adapter_splash1(Context context, ArrayList<String> urls, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(names.get(position));
        // A recycled holder would otherwise show the previous row's icon until the new download is
        // set.
        holder.icon.setImageDrawable(null);
        // The image is downloaded off the UI thread and set on it.
        AdClientNativeAd.displayImage(holder.icon, icons.get(position), null);
    }

    @Override
    public int getItemCount() {
        // If urls or icons is shorter than names, get() throws IndexOutOfBoundsException at bind
        // or click time.
        return names.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
            // The whole row is the click target, not only the icon or the name.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current row, so the URL follows the row even
            // after the holder is rebound.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(getAdapterPosition())));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
