/*
 * Stand-in for the Banner 1.x library: what the banner uses to load an image (the
 * subclass's displayImage) into each page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
