/*
 * Adapter that shows each SuitItem's bitmap in a recycled row built from raw_suit. setSuits
 * replaces the contents and refreshes the view; getSuit and getItem return the item at a position.
 */
package com.velrivel.army.photosuit.montage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrivel.army.photosuit.montage.R;
import com.velrivel.army.photosuit.montage.model.SuitItem;

import java.util.ArrayList;

public class SuitAdapter extends BaseAdapter {
    ArrayList<SuitItem> suits = new ArrayList<>();

    public class SuitViewHolder {
        ImageView imageView;
    }

    private LayoutInflater inflater;
    Context context;

    public SuitAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
    }

    public SuitItem getSuit(int i) {
        return suits.get(i);
    }

    /**
     * Copies the given items into the adapter's own list; a null list is swallowed, leaving it
     * empty, and the view still refreshes.
     */
    public void setSuits(ArrayList<SuitItem> list) {
        try {
            suits.clear();
            suits.addAll(list);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suits.size();
    }

    @Override
    public Object getItem(int i) {
        return getSuit(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SuitViewHolder holder;

        // A new row keeps its holder in the view tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new SuitViewHolder();
            convertView = inflater.inflate(R.layout.raw_suit, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imgSuit);

            convertView.setTag(holder);
        } else {
            holder = (SuitViewHolder) convertView.getTag();
        }

        try {
            // Errors here are swallowed, so a recycled row keeps whatever image it showed before.
            holder.imageView.setImageBitmap(suits.get(position).bitmap);
        } catch (Exception e) {
        }
        return convertView;
    }
}
