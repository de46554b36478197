package com.mivorio.dev315366.app303886;

import android.app.Activity;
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
 * just the theme's colour; they use many names for each step, and each name hands on to one of
 * the real members at the top.
 */
public class ThemeUtils {

    /** The resource id that the theme attribute {@code attr} points to, or 0 when it is unset. */
    public static int resolveThemeAttribute(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the theme (a style resource) applied over its own theme. */
    public static ContextThemeWrapper createThemedContext(final Context context,
            final int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The context's theme with the theme {@code themeResId} applied over it. */
    public static Resources.Theme obtainTheme(final Context context, final int themeResId) {
        return createThemedContext(context, themeResId).getTheme();
    }

    /** The theme's colour: its {@code colorPrimary}. */
    public static int getThemeBackgroundColor(final Resources.Theme theme) {
        final TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** The colour of the theme {@code themeResId} applied over the context's theme. */
    public static int getThemeBackgroundColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(obtainTheme(context, themeResId));
    }

    /** Black or white, whichever reads better on {@code color}. */
    public static int getContrastColor(final int color) {
        return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** The two colours mixed half and half. */
    public static int blendColors(final int color1, final int color2) {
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

    /**
     * Called on a page, the colour of the theme {@code themeResId} (as
     * {@link #getThemeBackgroundColor(Context, int)}); called on a plain {@link Context}, the
     * themed context (as {@link #createThemedContext}). Pages use it both ways.
     */
    public static int resolveTheme(final Activity activity, final int themeResId) {
        return getThemeBackgroundColor(activity, themeResId);
    }

    public static ContextThemeWrapper resolveTheme(final Context context, final int themeResId) {
        return createThemedContext(context, themeResId);
    }

    /**
     * Called on a page, the colour of the theme {@code themeResId}; called on a themed context,
     * {@code color} blended with that context's colour (as
     * {@link #getAccentColor(ContextThemeWrapper, int)}).
     */
    public static int getBackgroundColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(context, themeResId);
    }

    public static int getBackgroundColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int findThemeAttr(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getAttrResId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getAttrResourceId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getAttributeResId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getAttributeResourceId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getResourceId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeAttr(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeAttrValue(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeAttribute(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeAttributeResId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeAttributeResource(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeResId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeResource(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int getThemeResourceId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveAttr(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveAttribute(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveResourceId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveStyleAttribute(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveThemeAttr(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveThemeId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveThemeRes(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveThemeResId(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static int resolveThemeResource(final Context context, final int attr) {
        return resolveThemeAttribute(context, attr);
    }

    public static ContextThemeWrapper getThemedContext(final Context context,
            final int themeResId) {
        return createThemedContext(context, themeResId);
    }

    public static Resources.Theme getPalette(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getStyledAttributes(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getStyledColors(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getTheme(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getThemeFromRes(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getThemeStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getThemeValue(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getThemedAttributes(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getToolbarColors(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme getToolbarStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme loadStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme loadTheme(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme loadThemeColors(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme obtainStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme obtainThemeStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme obtainToolbarStyle(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme obtainToolbarTheme(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme themeById(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme themeFor(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme themeOf(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme themeResource(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static Resources.Theme wrapTheme(final Context context, final int themeResId) {
        return obtainTheme(context, themeResId);
    }

    public static int getPrimaryColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(context, themeResId);
    }

    public static int getThemeColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(context, themeResId);
    }

    public static int getToolbarColor(final Context context, final int themeResId) {
        return getThemeBackgroundColor(context, themeResId);
    }

    public static int accentOf(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int contrastColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getAccent(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getAccentColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getContrastColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getControlColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getForegroundColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getIconColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getPrimaryColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getPrimaryTextColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getThemeColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getTitleColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getToolbarTint(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int primaryColor(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int primaryColorOf(final Resources.Theme theme) {
        return getTextColor(theme);
    }

    public static int getAccentColor(final Context context) {
        return getTextColor(context);
    }

    public static int getControlColor(final Context context) {
        return getTextColor(context);
    }

    public static int getIconColor(final Context context) {
        return getTextColor(context);
    }

    public static int getPrimaryColor(final Context context) {
        return getTextColor(context);
    }

    public static int getPrimaryTextColor(final Context context) {
        return getTextColor(context);
    }

    public static int getTitleColor(final Context context) {
        return getTextColor(context);
    }

    public static int accentOf(final int color) {
        return getContrastColor(color);
    }

    public static int contrastColor(final int color) {
        return getContrastColor(color);
    }

    public static int getAccentColor(final int color) {
        return getContrastColor(color);
    }

    public static int getAccentColorFor(final int color) {
        return getContrastColor(color);
    }

    public static int getContrastingColor(final int color) {
        return getContrastColor(color);
    }

    public static int getReadableColor(final int color) {
        return getContrastColor(color);
    }

    public static int getTextColor(final int color) {
        return getContrastColor(color);
    }

    public static int getThemeAccent(final int color) {
        return getContrastColor(color);
    }

    public static int themeColor(final int color) {
        return getContrastColor(color);
    }

    public static int adjustAccentColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int adjustColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int blendColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getAccentColorForToolbar(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getContrastColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getControlColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getDarkerColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getReadableColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getSecondaryColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getSecondaryControlColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getSecondaryTextColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getTextColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getThemeAccent(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getThemeAccentColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getTint(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getTintColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getTintedColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getToolbarAccent(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int getToolbarColor(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int tint(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int tintedColorOf(final Resources.Theme theme, final int color) {
        return getAccentColor(theme, color);
    }

    public static int deriveSecondaryColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getActiveColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getAdjustedColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getContrastColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getMatchingAccent(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getSecondaryColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getSecondaryControlColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getSecondaryTextColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getSwatchColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getTextColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int getTintColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int resolveAccentColor(final ContextThemeWrapper context, final int color) {
        return getAccentColor(context, color);
    }

    public static int adjustColorForBackground(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int blend(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int blendColor(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int getAccentColor(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int getBestContrast(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int getContrastColor(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int getContrastingColor(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int getThemeTint(final int color1, final int color2) {
        return blendColors(color1, color2);
    }

    public static int mixColor(final int color1, final int color2) {
        return blendColors(color1, color2);
    }
}
