/*
 * Stand-in for the store's billing service, which can't be had here. Every purchase answers that
 * it is not available, so the app stays unpaid; only a test's own call to setPurchased marks it
 * paid.
 */
package billing;

import android.app.Activity;

public class BillingManager {

    private boolean purchased;

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Asks the store for the premium purchase: false, not available here.
     */
    public boolean purchase(Activity activity) {
        return false;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
