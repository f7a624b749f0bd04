/*
 * Stand-in for the vendor's repackaged Glide: the real Glide 4 request options.
 */
package com.baijiayun.glide.request;

public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
}
