package listener;

/**
 * What the add-profile pages ask of the screen that hosts them: start again after a network
 * error, accept the user's consent (after a delay), or postpone it.
 */
public interface RetryListener {
    void onRetryRequested();

    void acceptAfterDelay(long millis);

    void onConsentPostponed();
}
