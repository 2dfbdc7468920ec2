/*
 * Pager adapter that builds one page per SuitItem from viewpager_suits, showing that item's
 * bitmap, and removes pages when the pager discards them. setSuits replaces the items and
 * getBitmap reads the bitmap at a position.
 */
package com.velrivel.army.photosuit.montage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivel.army.photosuit.montage.R;
import com.velrivel.army.photosuit.montage.model.SuitItem;

import java.util.ArrayList;

public class SuitPagerAdapter extends PagerAdapter {
    private ArrayList<SuitItem> suits = new ArrayList<>();
    LayoutInflater inflater;
    ImageView imageView;
    Context context;

    public SuitPagerAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return suits.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added to the pager by hand and returned as the page's
        // key object.
        View itemView = inflater.inflate(R.layout.viewpager_suits, container, false);
        // This field holds only the most recently created page's view, not necessarily the one on
        // screen.
        imageView = (ImageView) itemView.findViewById(R.id.imgsuit);
        imageView.setImageBitmap(suits.get(position).bitmap);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int idx, Object o) {
        ((ViewPager) container).removeView((LinearLayout) o);
    }

    public void setSuits(ArrayList<SuitItem> list) {
        try {
            suits.clear();
            suits.addAll(list);
        } catch (Exception e) {
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by identity with the inflated root, which, as in destroyItem, is cast
        // to LinearLayout, so the layout's root must be one.
        return view == ((LinearLayout) o);
    }

    public Bitmap getBitmap(int pos) {
        return suits.get(pos).bitmap;
    }

}
