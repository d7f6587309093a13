/*
 * Pages a list of items as bare ImageViews, each filled by Picasso from the item's url. Every
 * bitmap that loads successfully is recorded in imageMap under the item id, where other code can
 * reach it. Pages are added to the container on instantiation and removed on destroy, and
 * isViewFromObject relies on the page view itself being the key object.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Front screen's pager: a page per item showing its image.
 */
public class MyAdapter extends PagerAdapter {

    Context context;
    List<Hadith> items;
    /**
     * Each page's bitmap by item id, once loaded.
     */
    public HashMap<String, Bitmap> imageMap = new HashMap<>();

    public MyAdapter(Context context, List<Hadith> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Hadith h = items.get(position);
        final ImageView image = new ImageView(context);
        Picasso.with(context).load(h.getUrl()).placeholder(R.drawable.h_image).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // Runs after Picasso has set the image, and the cast expects the shown drawable to
                // be a BitmapDrawable. An entry stays in the map after its page is destroyed.
                imageMap.put(h.getId(), ((BitmapDrawable) image.getDrawable()).getBitmap());
            }

            @Override
            public void onError() {
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
