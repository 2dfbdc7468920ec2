/*
 * Adapter that shows one row per app entry with its name, a fixed "Get it on Google Play" line and
 * an icon loaded by Glide, and opens the entry's link through AppUtils when a row is tapped.
 * addAll replaces all rows at once.
 */
package com.velrivel.army.photosuit.montage.adview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivel.army.photosuit.montage.R;
import com.velrivel.army.photosuit.montage.cache.AppUtils;
import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class PlayStoreAdapter extends BaseAdapter {

    private ArrayList<PlayStoreResponse.PlayStore> data = new ArrayList<PlayStoreResponse.PlayStore>();
    private LayoutInflater inflater;
    NativeAd nativeAd;
    Context context;


    public PlayStoreAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        nativeAd = new NativeAd(context, c.getResources().getString(R.string.facebook_native));
    }

    /**
     * The contents are replaced, not appended; a null list is swallowed, leaving the adapter
     * empty.
     */
    public void addAll(ArrayList<PlayStoreResponse.PlayStore> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PlayStoreResponse.PlayStore getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.addviewitem, null);

            holder = new ViewHolder();

            holder.txtname = (TextView) convertView.findViewById(R.id.txtname);
            holder.txtdescription = (TextView) convertView.findViewById(R.id.txtdescription);
            holder.imgimage = (ImageView) convertView.findViewById(R.id.imgimage);

            holder.adviewPlay = (LinearLayout) convertView.findViewById(R.id.adviewPlay);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            // Concatenating with "" shows "null" for an entry without a name rather than throwing.
            holder.txtname.setText(data.get(position).name + "");
            holder.txtdescription.setText("Get it on Google Play");

            // The launcher icon shows until the image loads; any error in binding is swallowed,
            // leaving the row's previous content.
            Glide.with(context).load(data.get(position).image).centerCrop().override(200, 200).placeholder(R.mipmap.ic_launcher).into(holder.imgimage);
        } catch (Exception e) {
        }

        // The listener is replaced on each bind, so a recycled row opens the link of its current
        // position; the context must be an Activity, since it is cast on click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openLink((Activity) context, data.get(position).link);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView txtname;
        TextView txtdescription;
        ImageView imgimage;

        LinearLayout adviewPlay;
    }


}
