// Stand-in for com.luck.picture.lib.entity.LocalMedia: one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * Holds the plain cache copy, since no compression runs in this stub.
     */
    public String getCompressPath() {
        return compressPath;
    }
}
