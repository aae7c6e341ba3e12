/*
 * Styleable attribute table for the circle image view; borderRadius is index 0 into the one-entry
 * array.
 */
package cn.quarovik.babyonline;

public final class CircleImageViewStyleable {

    public static final int CircleImageView_borderRadius = 0x00000000;

    public static final int[] CircleImageView = {
            0x7f010000
    };
}
