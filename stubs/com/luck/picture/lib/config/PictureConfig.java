// Stand-in for com.luck.picture.lib.config.PictureConfig: request code and selection constants.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int TYPE_IMAGE = 1;
    public static final int SINGLE = 1;
    /** Must differ from the other request codes of PersonalDataActivity (88, 1006, 1007). */
    public static final int CHOOSE_REQUEST = 0x5e1;

    private PictureConfig() {
    }
}
