/*
 * Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib), which no registry serves with
 * this API.
 */
package com.luck.picture.lib.entity;

/**
 * description：one picked image: its file and, when compressing was asked, the compressed file
 */
public class LocalMedia {
    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** The compressed file; the picked file itself when it was small enough or not compressed. */
    public String getCompressPath() {
        return compressPath;
    }
}
