/*
 * Stand-in for PictureSelector's PictureSelectionModel (com.luck.picture.lib), which no registry
 * serves with this API: the settings of one request, and forResult, which starts the system's
 * gallery (Intent.ACTION_PICK) or camera (MediaStore.ACTION_IMAGE_CAPTURE).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * description：the settings of a gallery or camera request
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final boolean mCamera;
    final Context context;
    int maxSelectNum = 9;
    boolean compress;
    int minimumCompressSize = 100;
    String imageFormat = ".jpg";
    String outputCameraPath = "/DCIM/Camera";

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        // mimeType: PictureMimeType.ofImage(), the only kind there is here.
        mActivity = activity;
        mCamera = camera;
        context = activity.getApplicationContext();
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Whether the gallery offers the camera too; the system's gallery has no such choice. */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    /** The size of the gallery's thumbnails; the system's gallery draws its own. */
    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Files of at most this many KB are not compressed. */
    public PictureSelectionModel minimumCompressSize(int size) {
        this.minimumCompressSize = size;
        return this;
    }

    /** The format of the camera's picture file: ".png" or ".jpg". */
    public PictureSelectionModel imageFormat(String suffix) {
        this.imageFormat = suffix;
        return this;
    }

    /** The folder of the camera's picture files, under the external storage. */
    public PictureSelectionModel setOutputCameraPath(String path) {
        this.outputCameraPath = path;
        return this;
    }

    /** Opens the gallery or camera; the caller's onActivityResult gets requestCode and the data. */
    public void forResult(int requestCode) {
        Intent intent;
        if (mCamera) {
            // No EXTRA_OUTPUT: the camera returns its picture in the result's "data" extra.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        }
        PictureSelector.sPending = this;
        mActivity.startActivityForResult(intent, requestCode);
    }
}
