/*
 * ViewPager adapter that shows one image page per Placement, inflating game_item_layout and
 * setting its image from the placement's image resource. Each page is its inflated view, so
 * isViewFromObject compares identity and destroyItem removes that view from the container. Each
 * page is given 85% of the pager width.
 */
package com.rr.ashtachamma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.model.Placement;

import java.util.List;

public class GameMapPagerAdapter extends PagerAdapter {

    private final List<Placement> games;
    private final Context context;

    public GameMapPagerAdapter(Context context, List<Placement> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key, so identity is the test.
        return view == o;
    }

    public int getCount() {
        return this.games.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.game_item_layout, container, false);

        ImageView mapImage = viewGroup.findViewById(R.id.id_game_map_section);

        mapImage.setImageResource(games.get(position).getImageRes());

        // PagerAdapter expects instantiateItem to add the view itself; the false flag passed to
        // inflate left that step to this line.
        container.addView(viewGroup);

        return viewGroup;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // At 0.85 of the width, a 1000 px pager makes each page 850 px wide and leaves 150 px for
        // part of the next page.
        return 0.85f;
    }
}
