/*
 * Lets the banner library show images through Universal Image Loader. Each path is turned into a
 * string and displayed with App.getDisplayImageOption.
 */
package com.lanrevik.sp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lanrevik.sp.App;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 的图片加载（Universal Image Loader）
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns a null path into the text "null" instead of throwing.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(String.valueOf(path), imageView, App.getDisplayImageOption());
    }
}
