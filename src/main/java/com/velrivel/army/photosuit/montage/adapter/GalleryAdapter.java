/*
 * Adapter that shows image paths, loading each into a recycled row with Glide as a centre-cropped
 * 200 by 200 image. setPaths replaces the whole list and refreshes the view; item ids are
 * positions.
 */
package com.velrivel.army.photosuit.montage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrivel.army.photosuit.montage.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    ArrayList<String> paths = new ArrayList<>();

    public class GalleryViewHolder {
        ImageView imageView;
    }

    private LayoutInflater inflater;
    Context context;

    public GalleryAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
    }

    public String getPath(int i) {
        return paths.get(i);
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * don't show; a null list leaves the adapter empty but still notifies.
     */
    public void setPaths(ArrayList<String> list) {
        try {
            paths.clear();
            paths.addAll(list);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return getPath(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GalleryViewHolder holder;
        // A new row stores its holder in the view tag and a reused row reads it back, so
        // findViewById runs once per row.
        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = inflater.inflate(R.layout.item_gallery, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);

            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        holder.imageView.setVisibility(View.VISIBLE);
        try {
            String path = paths.get(position);
            // The load is issued on every bind, so a recycled row's ImageView is retargeted to the
            // new path.
            Glide.with(context).load(path).centerCrop().override(200, 200).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
