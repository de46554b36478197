/*
 * Opens the store page named by a string resource, building an Amazon, Kindle or Google Play link
 * from whichever store MarketUtils detects and giving a web fallback.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1615140562_fb8e634a0e {
    public void runIntent(Context context) {
        // The resource holds the query part of the store link and is shared by all three store
        // branches.
        String appId = context.getApplicationContext().getResources().getString(R.string.Googleplay_1615140562_fb8e634a0e_sublink);

        if (MarketUtils.isAmazon()) {
            String productId = MarketUtils.getAmazonAppId(appId);
            // An empty product id means no Amazon link can be built, so the user sees a toast
            // instead.
            if (productId.length() > 0) {
                MarketUtils.openMarketUrl(context,
                        "amzn://apps/" + productId, "http://www.amazon.com/gp/mas/dl/" + productId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isKindle()) {
            String kindleUri = MarketUtils.getAlternateStorePackage(context, appId);
            // With no alternate link nothing opens and no message is shown.
            if (kindleUri != null && !kindleUri.equals("")) {
                MarketUtils.openMarketUrl(context, kindleUri, kindleUri);
            }
        } else {
            String alternativeUri;

            if (appId.startsWith("details?") || appId.startsWith("developer?")) {
                alternativeUri = "http://play.google.com/store/apps/";
            } else if (appId.startsWith("dev?")) {
                alternativeUri = "https://play.google.com/store/apps/";
            } else {
                alternativeUri = "http://play.google.com/store/";
            }
            String uri = "market://" + appId;
            alternativeUri += appId;
            // Both links are passed on, the market one first and the web one second.
            MarketUtils.openMarketUrl(context, uri, alternativeUri);
        }
    }
}
