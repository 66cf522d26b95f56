/*
 * Shows one ImageView page per sponsor in a ViewPager, with the sponsor's logo loaded into it by
 * Picasso. Pages are built when the pager asks for them and removed from the container when the
 * pager discards them.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Sponsor> items;

    public ImagePagerAdapter(Context context, List<Sponsor> array) {
        this.context = context;
        this.items = array;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The logo is decoded at 60x60 pixels and then stretched by FIT_XY to fill whatever size
        // the pager gives the view.
        Picasso.with(context).load(items.get(position).getLogo()).resize(60 , 60).into(imageView);

        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

}
