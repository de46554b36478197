package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;
import com.bumptech.glide.module.GlideModule;

/**
 * Stand-in for Glide's module interface under its shrunk name {@code d.a_2}: a module applies
 * its options to the builder; hands on to Glide's module interface ({@link GlideModule}), so
 * Glide loads the module that the manifest names and applies the decode format it sets.
 */
public interface a_2 extends GlideModule {
    void a(f_2 builder);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        f_2 options = new f_2();
        a(options);
        if (options.g != null) {
            builder.setDecodeFormat(options.g);
        }
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
    }
}
