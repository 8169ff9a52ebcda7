// Stand-in for com.youth.banner.loader.ImageLoader: puts one banner image (path or URL) into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
