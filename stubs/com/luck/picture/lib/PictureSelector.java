// Stand-in for com.luck.picture.lib.PictureSelector: opens the system image picker for a result and copies the pick into a cache file.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /** context must be the Activity that receives the result. */
    public static PictureSelector create(Context context) {
        appContext = context.getApplicationContext();
        return new PictureSelector((Activity) context);
    }

    /** Only images are offered (PictureMimeType.ofImage()). */
    public SelectionModel openGallery(int mimeType) {
        return new SelectionModel();
    }

    /** The picked image copied into the cache directory, as a one-element list. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Uri uri = data.getData();
        String type = appContext.getContentResolver().getType(uri);
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(appContext.getCacheDir(), "picture_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<LocalMedia> result = new ArrayList<>();
        result.add(new LocalMedia(file.getAbsolutePath()));
        return result;
    }

    /**
     * The system picker has its own screen, so the options for the library's picker screen
     * (theme, grid, preview, crop, compression) are accepted and have no effect; one image is picked.
     */
    public final class SelectionModel {
        public void forResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, requestCode);
        }

        public SelectionModel theme(int styleRes) { return this; }

        public SelectionModel maxSelectNum(int max) { return this; }

        public SelectionModel minSelectNum(int min) { return this; }

        public SelectionModel imageSpanCount(int count) { return this; }

        public SelectionModel selectionMode(int mode) { return this; }

        public SelectionModel previewImage(boolean enable) { return this; }

        public SelectionModel enablePreviewAudio(boolean enable) { return this; }

        public SelectionModel isCamera(boolean enable) { return this; }

        public SelectionModel isZoomAnim(boolean enable) { return this; }

        public SelectionModel enableCrop(boolean enable) { return this; }

        public SelectionModel compress(boolean enable) { return this; }

        public SelectionModel synOrAsy(boolean enable) { return this; }

        public SelectionModel glideOverride(int width, int height) { return this; }

        public SelectionModel hideBottomControls(boolean hide) { return this; }

        public SelectionModel isGif(boolean enable) { return this; }

        public SelectionModel freeStyleCropEnabled(boolean enable) { return this; }

        public SelectionModel selectionMedia(List<LocalMedia> selected) { return this; }

        public SelectionModel minimumCompressSize(int kb) { return this; }
    }
}
