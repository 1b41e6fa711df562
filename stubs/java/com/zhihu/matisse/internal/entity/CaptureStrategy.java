package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse gallery picker's capture strategy (Matisse is not served). The picker
 * stand-in takes no photos, so it is only carried along.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
