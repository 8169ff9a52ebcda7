// Stand-in for com.luck.picture.lib.config.PictureMimeType: the media kind to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }
}
