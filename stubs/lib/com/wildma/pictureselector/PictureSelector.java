/*
 * Stand-in for the PictureSelector 1.1.x library: starts PictureSelectActivity for a
 * result; the picked (and cropped) image's file path comes back under PICTURE_PATH.
 */
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class PictureSelector {
    public static final String PICTURE_PATH = "image_Path";
    static final String CROP = "crop", WIDTH = "w", HEIGHT = "h", RATIO_W = "rw", RATIO_H = "rh";

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;

    private PictureSelector(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, null, requestCode);
    }

    public static PictureSelector create(Fragment fragment, int requestCode) {
        return new PictureSelector(null, fragment, requestCode);
    }

    /** Crop to cropWidth x cropHeight at ratioWidth:ratioHeight when cropEnabled. */
    public void selectPicture(boolean cropEnabled, int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        Intent intent = new Intent(activity != null ? activity : fragment.getActivity(), PictureSelectActivity.class)
                .putExtra(CROP, cropEnabled).putExtra(WIDTH, cropWidth).putExtra(HEIGHT, cropHeight)
                .putExtra(RATIO_W, ratioWidth).putExtra(RATIO_H, ratioHeight);
        if (activity != null) activity.startActivityForResult(intent, requestCode);
        else fragment.startActivityForResult(intent, requestCode);
    }
}
