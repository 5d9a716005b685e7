/*
 * Supplies the banner's pages: getView reuses an ImageView when one is passed in, loads the image
 * at the wrapped position with Glide, and binds a tap that asks getItem for the link. getPosition
 * is the one place where positions are folded back into the list, and both getItem and getView use
 * it, so each image and its link stay aligned by index.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Advert images for the ViewFlow banner: one ImageView per image URL, loaded with Glide. With an
 * infinite loop the count is unbounded and positions wrap around the list. getItem gives the
 * advert's link URL, which a tap on the advert opens.
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrlList;
    private ArrayList<String> linkUrlArray;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrlList, ArrayList<String> linkUrlArray) {
        this.context = context;
        this.imageUrlList = imageUrlList;
        this.linkUrlArray = linkUrlArray;
    }

    /**
     * 是否无限循环
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private int getPosition(int position) {
        // With looping, position 7 over three images gives 7 % 3 = 1. getCount returns 0 for an
        // empty image list, so such a list yields no pages to fold by zero.
        return isInfiniteLoop ? position % imageUrlList.size() : position;
    }

    @Override
    public int getCount() {
        if (imageUrlList.isEmpty()) {
            return 0;
        }
        return isInfiniteLoop ? Integer.MAX_VALUE : imageUrlList.size();
    }

    @Override
    public String getItem(int position) {
        int index = getPosition(position);
        // If the link list is shorter than the image list, the extra adverts get a null link, and
        // the tap handler ignores it.
        return index < linkUrlArray.size() ? linkUrlArray.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Glide.with(context).load(imageUrlList.get(getPosition(position))).into(imageView);
        // The listener is set again on every bind because a reused ImageView still carries the
        // listener for its previous position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = getItem(position);
                if (link != null && !link.isEmpty()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });
        return imageView;
    }
}
