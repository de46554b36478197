package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideModuleTest {

    @Test
    public void glideLoadsGlideConfigurationFromTheManifestAndDecodesArgb8888() throws Exception {
        // Glide is a singleton: build it afresh, from the manifest's modules.
        Field instance = Glide.class.getDeclaredField("glide");
        // Private fields are reached by name; if Glide renames them, getDeclaredField throws
        // NoSuchFieldException before any assertion.
        instance.setAccessible(true);
        instance.set(null, null);

        Glide glide = Glide.get(RuntimeEnvironment.getApplication());

        // Glide 3's own default is PREFER_RGB_565; only GlideConfiguration sets ARGB_8888.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
