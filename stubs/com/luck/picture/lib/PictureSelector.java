/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves with this API.
 * The gallery and the camera are the device's: openGallery / openCamera start the system's
 * Intent.ACTION_PICK (images) / MediaStore.ACTION_IMAGE_CAPTURE for the caller's request code,
 * and obtainMultipleResult turns the data they return into LocalMedia items (a picked Uri, or the
 * camera's "data" bitmap saved as a file), compressed as the request asked.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * description：picks images from the gallery or the camera
 */
public final class PictureSelector {
    /** The longest side of a compressed image, in pixels. */
    private static final int COMPRESS_MAX_SIDE = 1280;

    /** The request whose result comes next: one picker is open at a time. */
    static PictureSelectionModel sPending;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** @param mimeType PictureMimeType.ofImage() */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType, false);
    }

    /** @param mimeType PictureMimeType.ofImage() */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType, true);
    }

    /** The images in the data the gallery or camera returned; empty when it holds none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = sPending;
        if (data == null || request == null) {
            return result;
        }
        Context context = request.context;
        try {
            List<String> paths = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    paths.add(toFile(context, clip.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                paths.add(toFile(context, data.getData()));
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                paths.add(saveCameraPicture(context, request, (Bitmap) data.getParcelableExtra("data")));
            }
            for (String path : paths) {
                result.add(new LocalMedia(path, request.compress ? compress(context, request, path) : path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** A file path for the Uri: a file's own, else a copy in the cache. */
    private static String toFile(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No data at " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getPath();
    }

    /** Saves the camera's picture into setOutputCameraPath's folder, in imageFormat's format. */
    private static String saveCameraPicture(Context context, PictureSelectionModel request, Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), request.outputCameraPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        boolean png = ".png".equalsIgnoreCase(request.imageFormat);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * A smaller JPEG copy in the cache, at most COMPRESS_MAX_SIDE pixels a side; the file itself
     * when it is no bigger than minimumCompressSize KB or can't be read as an image.
     */
    private static String compress(Context context, PictureSelectionModel request, String path) throws IOException {
        if (new File(path).length() <= request.minimumCompressSize * 1024L) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > COMPRESS_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
