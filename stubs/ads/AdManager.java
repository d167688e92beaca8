/*
 * Stand-in for the ad service, which can't be had here. Banner and more-apps ads show nothing,
 * each interstitial counts as shown and closed at once, and the rewarded video as watched to the
 * end.
 */
package ads;

import android.app.Activity;
import android.view.View;

import callback.ShareCallback;

public class AdManager {

    public void loadBannerAd(View container) {
    }

    public void showMoreAppsAd(Activity activity, View container, AdStyle style) {
    }

    /**
     * The interstitial after a save; when it closes, the share screen opens.
     */
    public void showAd(Activity activity, ShareCallback callback) {
        callback.openShareScreen();
    }

    /**
     * The interstitial before sharing; when it closes, the picture is shared.
     */
    public void showInterstitialAd(Activity activity, ShareCallback callback) {
        callback.shareImage();
    }

    /**
     * The rewarded video; it grants its reward by running onRewarded.
     */
    public void showRewardedAd(Activity activity, Runnable onRewarded) {
        onRewarded.run();
    }

    /**
     * Premium users get no ads; this stand-in shows none either way.
     */
    public void setPremium(boolean premium) {
    }

    /**
     * Colours and fonts for the native ad template.
     */
    public static class AdStyle {
        public int primaryColor;
        public String primaryFont;
        public int backgroundColor;
        public String secondaryFont;
    }
}
