/*
 * Supplies a ViewPager with one page per Artist2 banner. Each page is a single TextView inflated
 * from row_banner and coloured from a fixed palette by its position. instantiateItem adds the page
 * to the container and destroyItem removes it. A tap starts SongByCatActivity with the banner's
 * type label, id, name and songs as extras.
 */
package com.prinodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Artist2;

import java.util.ArrayList;

/**
 * Pages of the home banners: each shows the banner's name and opens its songs when tapped.
 */
public class BannerAdapter extends PagerAdapter {
    // page backgrounds, one after another
    private static final int[] COLORS = {
            Color.parseColor("#3949AB"), Color.parseColor("#00897B"),
            Color.parseColor("#8E24AA"), Color.parseColor("#E65100")};

    private final Context context;
    private final ArrayList<Artist2> banners;

    public BannerAdapter(Context context, ArrayList<Artist2> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches a key only
        // when both are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so that the click listener below can read this banner.
        final Artist2 banner = banners.get(position);
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        page.setText(banner.getName());
        // The palette repeats: with four colours, position 5 takes 5 % 4 = 1, the second colour.
        page.setBackgroundColor(COLORS[position % COLORS.length]);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.banner));
                intent.putExtra("id", banner.getId());
                intent.putExtra("name", banner.getName());
                intent.putExtra("songs", banner.getSongs());
                context.startActivity(intent);
            }
        });
        // A PagerAdapter must add the page to the container itself; without this the page would
        // never appear.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned as the key.
        container.removeView((View) object);
    }
}
