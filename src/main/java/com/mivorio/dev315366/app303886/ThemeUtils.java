package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Colours for a page's player controls from its toolbar theme (the theme attribute
 * {@code R.attr.toolbar_theme}). A page resolves the attribute to the theme's resource id, loads
 * that theme and asks it for two colours: a text colour that reads on the theme's colour (its
 * {@code colorPrimary}, the toolbar's background), and a given colour blended with the theme's
 * colour. Pages hold the loaded theme as a {@link Resources.Theme}, a themed context or, for some,
 * just the theme's colour.
 */
public class ThemeUtils {

    /** The resource id that the theme attribute {@code attr} points to, or 0 when it is unset. */
    public static int resolveThemeAttribute(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        // resolveAttribute returns false for an unset attribute, and 0 is never a valid resource
        // id.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the theme (a style resource) applied over its own theme. */
    public static ContextThemeWrapper createThemedContext(final Context context,
            final int themeResId) {
        // The wrapper's theme is its own, built from the context's theme with themeResId applied
        // on top.
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The context's theme with the theme {@code themeResId} applied over it. */
    public static Resources.Theme obtainTheme(final Context context, final int themeResId) {
        // A new wrapper each call, so the theme is built again every time.
        return createThemedContext(context, themeResId).getTheme();
    }

    /** The theme's colour: its {@code colorPrimary}. */
    public static int getThemeBackgroundColor(final Resources.Theme theme) {
        final TypedValue value = new TypedValue();
        // If colorPrimary is unset, resolveAttribute returns false and data keeps its initial 0,
        // which is transparent black.
        theme.resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** The colour of the theme {@code themeResId} applied over the context's theme. */
    public static int getThemeBackgroundColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(obtainTheme(context, themeResId));
    }

    /** Black or white, whichever reads better on {@code color}. */
    public static int getContrastColor(final int color) {
        // Luminance runs from 0 to 1. White (1.0) gets black text, and pure blue (about 0.07) gets
        // white.
        return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** The two colours mixed half and half. */
    public static int blendColors(final int color1, final int color2) {
        // Each channel is mixed, alpha included, and halves are cut down: black and white give
        // 0xFF7F7F7F.
        return ColorUtils.blendARGB(color1, color2, 0.5f);
    }

    /** The text colour that reads on the theme's colour. */
    public static int getTextColor(final Resources.Theme theme) {
        return getContrastColor(getThemeBackgroundColor(theme));
    }

    /** {@code color} blended with the theme's colour. */
    public static int getAccentColor(final Resources.Theme theme, final int color) {
        return blendColors(getThemeBackgroundColor(theme), color);
    }

    /** The text colour that reads on the colour of the context's theme. */
    public static int getTextColor(final Context context) {
        return getTextColor(context.getTheme());
    }

    /** {@code color} blended with the colour of the context's theme. */
    public static int getAccentColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context.getTheme(), color);
    }
}
