package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for Glide's builder under its shrunk name {@code f_2}: holds the decode format that a
 * module sets, which {@code d.a_2.applyOptions} passes to {@link GlideBuilder#setDecodeFormat}.
 */
public class f_2 {
    public DecodeFormat g;
}
