package callback;

/**
 * Hands control back to a screen when an ad closes: after a save (openShareScreen) or before
 * sharing (shareImage). Each screen overrides only its own.
 */
public interface ShareCallback {

    default void openShareScreen() {
    }

    default void shareImage() {
    }
}
