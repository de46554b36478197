package com.mivorio.dev315366.app303886;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Store links: which store the app was installed from, the app's id in the Amazon Appstore, and
 * a view intent for a store link that falls back to the web address when no app handles it.
 * Links are in the form of the store-link strings, e.g. {@code details?id=<package>}.
 */
public final class MarketUtils {

    /** The installer package of the Amazon Appstore. */
    static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";

    private static Context appContext;

    private MarketUtils() {
    }

    /** Remembers the application, whose installer {@link #isAmazon()} asks for. */
    public static void setContext(Context context) {
        // The application context, not the activity, so the static field outlives no page.
        appContext = context.getApplicationContext();
    }

    /** True when the Amazon Appstore installed this app. */
    public static boolean isAmazon() {
        // Before any page has called setContext the installer is unknown, so the answer is false.
        if (appContext == null) {
            return false;
        }
        PackageManager pm = appContext.getPackageManager();
        // The installer name may be null (e.g. a sideloaded app); equals on the constant keeps
        // that a plain false.
        return AMAZON_STORE_PACKAGE.equals(pm.getInstallerPackageName(appContext.getPackageName()));
    }

    /** True on an Amazon (Kindle) device. */
    public static boolean isKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The Amazon Appstore path of the app a {@code details?id=<package>} link names
     * ({@code android?p=<package>}), or "" when the link names no app.
     */
    public static String getAmazonAppId(String link) {
        if (!link.startsWith("details?")) {
            return "";
        }
        // The scheme makes the link a hierarchical uri, so its query can be read: "details?id=a.b"
        // gives id "a.b" and the path "android?p=a.b".
        String id = Uri.parse("market://" + link).getQueryParameter("id");
        return id == null || id.length() == 0 ? "" : "android?p=" + id;
    }

    /**
     * The Amazon Appstore link of the app a link names, or "" when that store is not on the
     * device or the link names no app.
     */
    public static String getAlternateStorePackage(Context context, String link) {
        String appId = getAmazonAppId(link);
        if (appId.length() == 0) {
            return "";
        }
        try {
            // Only asks whether the store app is installed; its info isn't used.
            context.getPackageManager().getPackageInfo(AMAZON_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return "amzn://apps/" + appId;
    }

    /**
     * Views {@code uri}, or {@code alternativeUri} (the web address) when no app handles
     * {@code uri}; a toast tells when neither can be opened.
     */
    public static void openMarketUrl(Context context, String uri, String alternativeUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The web address takes over only when no app handles the store link, and it isn't checked
        // itself.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(alternativeUri));
        }
        // Starting an activity from a context that isn't an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }
}
