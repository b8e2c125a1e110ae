/*
 * Feeds a ViewPager one ImageView page per URL in the list, loaded through Picasso. The
 * constructor fixes the requested size once from the screen. instantiateItem builds, loads and
 * attaches a page, then returns the page view itself as its key. isViewFromObject matches that key
 * by identity, and destroyItem detaches the same view.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ShowFullPicActivity;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per image of a post. The images are thumbnail-script URLs: a page asks for a square as
 * wide as the shorter screen side, and a tap opens the full picture.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> imagesList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private int imageWidth;

    public ImagePagerAdapter(Activity activity, List<String> imagesList) {
        this.activity = activity;
        this.imagesList = imagesList;
        layoutInflater = LayoutInflater.from(activity);
        picassoImageLoader = Picasso.with(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Using the shorter side gives the same size in either orientation: 1080x1920 and
        // 1920x1080 both give 1080.
        imageWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as the key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.image_layout, container, false);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        // Final so the click listener can capture it.
        final String image = imagesList.get(position);
        // Appended with "&", so each list URL must already carry a query string. With a width of
        // 1080 this adds &w=1080&h=1080&zc=1.
        picassoImageLoader.load(image + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1")
                .placeholder(R.drawable.img_place).into(iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the thumbnail script the address is the original picture.
                activity.startActivity(new Intent(activity, ShowFullPicActivity.class)
                        .putExtra("image_url", image.replace(EmBazaarConstants.STRING_TO_BE_REPLACED, "")));
            }
        });
        // The pager expects the page to be in the container before instantiateItem returns.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
