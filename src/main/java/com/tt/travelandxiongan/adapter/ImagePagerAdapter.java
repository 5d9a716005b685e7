package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Advert images for the ViewFlow banner: one ImageView per image URL, loaded with Glide. With an
 * infinite loop the count is unbounded and positions wrap around the list. getItem gives the
 * advert's link URL.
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
        return index < linkUrlArray.size() ? linkUrlArray.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
        return imageView;
    }
}
