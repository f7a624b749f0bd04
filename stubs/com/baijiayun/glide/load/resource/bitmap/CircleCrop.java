/*
 * Stand-in for the vendor's repackaged Glide: the real Glide 4 circle crop.
 */
package com.baijiayun.glide.load.resource.bitmap;

public class CircleCrop extends com.bumptech.glide.load.resource.bitmap.CircleCrop {
}
