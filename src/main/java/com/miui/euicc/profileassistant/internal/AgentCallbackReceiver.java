/*
 * Routes local add-profile broadcasts to the Agent.AgentCallback registered for each action id,
 * and always invokes that callback through a main-looper Handler. registerCallback binds a
 * callback to an id in a small LRU cache, and a weak map records whether that callback's action is
 * still ongoing (true) or finished (false). onReceive reads the action id and the category extras,
 * looks up the callback and dispatches by category. The installed, failed, downloaded and
 * downloading categories mark the action finished through unregisterCallback before posting, while
 * progress and the three prompt categories leave it ongoing. The constructor registers the
 * receiver, so it listens from construction on.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.failures.FailureImpl;

import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.profile.ProfileFactory;
import euicc.profile.ProfileRegistry;
import broadcast.LocalBroadcast;

/**
 * An agent callback receiver.
 */
final class AgentCallbackReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(AgentCallbackReceiver.class);
    private final ProfileRegistry session;
    private final ProfileFactory profileFactory;
    /**
     * Holds at most five id-to-callback bindings; adding a sixth id evicts the least recently used
     * one, and broadcasts for an evicted id then find no callback and are dropped.
     */
    private final LruCache<Long, Agent.AgentCallback> callbackCache;
    /**
     * Weak keys let a callback be collected once nothing else references it; the value true means
     * its action is still ongoing and false means it has finished.
     */
    private final Map<Agent.AgentCallback, Boolean> activeCallbacks;
    /**
     * Every client callback is posted here, so it runs on the main thread whichever thread
     * delivered the broadcast.
     */
    private final Handler mainHandler;

    AgentCallbackReceiver(Context context, ProfileRegistry session,
                          ProfileFactory profileFactory) {
        this.session = session;
        this.profileFactory = profileFactory;
        this.callbackCache = new LruCache<>(5);
        this.activeCallbacks = new WeakHashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The receiver starts listening on the local broadcast bus as soon as it is constructed.
        LocalBroadcast.getInstance(context).registerReceiver(this, new IntentFilter(AgentService.ACTION_ADD_PROFILE_CALLBACK));
    }

    /**
     * The action is marked finished before the post, so a later registerCallback for the same id
     * returns false. On the main thread the client receives the result of
     * profileFactory.copyProfile, not the instance parsed from the intent.
     */
    private void notifyDownloaded2(final Agent.AgentCallback callback, final long actionId, final Profile profile) {
        logger.debug("notifyDownloaded(): agentCallback = [" + callback + "], actionId = [" + actionId + "]");
        if (callback != null) {
            logger.trace("notifyDownloaded: agentCallback available");
            unregisterCallback(actionId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Profile copied = profileFactory.copyProfile(session, profile);
                    callback.onDownloaded(actionId, copied);
                }
            });
        }
    }

    /**
     * Works like notifyDownloaded2 but calls onDownloading; it also marks the action finished, so
     * re-registration for this id is refused afterwards.
     */
    private void notifyDownloading2(final Agent.AgentCallback callback, final long actionId, final Profile profile) {
        logger.debug("notifyDownloading(): agentCallback = [" + callback + "], actionId = [" + actionId + "]");
        if (callback != null) {
            logger.trace("notifyDownloading: agentCallback available");
            unregisterCallback(actionId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Profile copied = profileFactory.copyProfile(session, profile);
                    callback.onDownloading(actionId, copied);
                }
            });
        }
    }

    /**
     * Terminal outcome: marks the action finished, then delivers the failure on the main thread;
     * failure is whatever the intent carried and may be null.
     */
    private void notifyFailure(final Agent.AgentCallback callback, final long actionId, final Failure failure) {
        logger.debug("notifyFailure: actionId = {}, errorCode = {}", actionId, failure);
        if (callback != null) {
            logger.trace("notifyFailure: agentCallback available");
            unregisterCallback(actionId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(actionId, failure);
                }
            });

        }
    }

    /**
     * Terminal success: marks the action finished, then calls onInstalled on the main thread.
     */
    private void notifyInstalled2(final Agent.AgentCallback callback, final long actionId) {
        logger.debug("notifyInstalled(): agentCallback = [" + callback + "], actionId = [" + actionId + "]");
        if (callback != null) {
            logger.trace("notifySuccess: agentCallback available");
            unregisterCallback(actionId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onInstalled(actionId);
                }
            });
        }
    }

    /**
     * Progress does not call unregisterCallback, so the action stays ongoing; percentage is -1
     * when the broadcast had no progress extra.
     */
    private void notifyProgress(final Agent.AgentCallback callback, final long actionId, final int percentage) {
        logger.debug("notifyProgress: actionId = {}, percentage = {}", actionId, percentage);
        if (callback != null) {
            logger.trace("notifyProgress: agentCallback available");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(actionId, percentage);
                }
            });
        }
    }

    /**
     * Only flips the flag to false and leaves the cache entry, so later broadcasts for this id
     * still reach the callback. If the id was already evicted, callback is null and WeakHashMap
     * stores a false entry under the null key.
     */
    private void unregisterCallback(long actionId) {
        logger.debug("unregisterCallback(): actionId = [" + actionId + "]");
        Agent.AgentCallback callback = callbackCache.get(actionId);
        activeCallbacks.put(callback, false);
    }

    /**
     * Returns true when callback is now the one bound to actionId. Example: registering A for id 7
     * stores it and returns true; once 7 has finished, registering B for 7 returns false and A
     * stays bound; while 7 is still ongoing, B replaces A and true is returned, with A's entry
     * still left at true.
     */
    boolean registerCallback(long actionId, Agent.AgentCallback callback) {
        logger.debug("registerCallback(): actionId = [" + actionId + "]" + ", callback = [" + callback + "]");
        Agent.AgentCallback registeredCallback = callbackCache.get(actionId);
        logger.debug("registerCallback: registeredCallback = " + registeredCallback);
        if (registeredCallback == null) {
            logger.trace("registerCallback: no previous callback registered");
            callbackCache.put(actionId, callback);
            activeCallbacks.put(callback, true);
            return true;
        } else {
            logger.trace("registerCallback: a callback has been registered before. Checking if the action is still ongoing or finished");
            boolean callbackInProgress = false;
            // A callback already collected from the weak map is missing here and is treated as
            // finished; the check also avoids unboxing a null from get.
            if (activeCallbacks.containsKey(registeredCallback)) {
                callbackInProgress = activeCallbacks.get(registeredCallback);
            }
            if (callbackInProgress) {
                logger.trace("registerCallback: action is still ongoing, replace the callback with the new one");
                callbackCache.put(actionId, callback);
                activeCallbacks.put(callback, true);
            }
            return callbackInProgress;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive(): context = [" + context + "]" + ", intent = [" + intent + "]");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        logger.trace("onReceive: ACTION = " + action);

        // Defaults to -1 when the extra is absent; such broadcasts are delivered only if a
        // callback was registered under -1.
        long actionId = intent.getLongExtra(AgentService.EXTRA_ACTION_ID, -1);
        logger.trace("onReceive: actionId = " + actionId);
        Agent.AgentCallback callback = callbackCache.get(actionId);
        logger.trace("onReceive: has agentCallback = " + (callback == null));
        // Broadcasts with any other action, or for ids with no cached callback, are ignored.
        if (!AgentService.ACTION_ADD_PROFILE_CALLBACK.equals(action) || callback == null) {
            return;
        }
        String category = intent.getStringExtra(AgentService.EXTRA_CATEGORY);
        logger.trace("onReceive: category = " + category);
        // Switching on a null String throws NullPointerException, so a broadcast without a
        // category fails here; unknown categories do nothing.
        switch (category) {
            case "CATEGORY_PROGRESS":
                int percentage = intent.getIntExtra(AgentService.EXTRA_PROGRESS, -1);
                notifyProgress(callback, actionId, percentage);
                break;
            case "CATEGORY_USER_CONCENT_REQUIRED":
                logger.trace("onReceive: User consent required callback received");
                // The rules array is read now, but the response callback is read from the intent
                // later, inside the posted runnable on the main thread.
                final ProfilePolicyRulesId[] profilePolicyRulesIds = (ProfilePolicyRulesId[]) intent.getSerializableExtra(AgentService.EXTRA_PROFILE_POLICY_RULES_ID);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Agent.UserConsentResponseCallback userConsentResponseCallback = (Agent.UserConsentResponseCallback) intent.getSerializableExtra(AgentService.EXTRA_USER_CONSENT_RESPONSE);
                        callback.onUserConsentRequired(profilePolicyRulesIds, userConsentResponseCallback);
                    }
                });
                break;
            case "CATEGORY_CONFIRMATION_CODE_REQUIRED":
                logger.trace("onReceive: Confirmation Code required");
                // retry is false when the extra is missing.
                final boolean retry = intent.getBooleanExtra("EXTRA_CC_RETRY", false);
                final Agent.ConfirmationCodeResponseCallback responseCallback = (Agent.ConfirmationCodeResponseCallback) intent.getSerializableExtra("EXTRA_CONFIRMATION_CODE_RESPONSE");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConfirmationCodeRequired(retry, responseCallback);
                    }
                });
                break;
            case "CATEGORY_INSTALLED":
                notifyInstalled2(callback, actionId);
                break;
            case "CATEGORY_USER_CONFIRM_REQUIRED":
                logger.trace("onReceive: User consent required callback received");
                // Unlike the download categories, this profile gets no registry or context and is
                // passed to the client without copying.
                final AndroidProfileImpl profile = (AndroidProfileImpl) intent.getParcelableExtra(AgentService.EXTRA_PROFILE_METADATA);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Agent.UserConsentResponseCallback userConsentResponseCallback = (Agent.UserConsentResponseCallback) intent.getSerializableExtra(AgentService.EXTRA_USER_CONSENT_RESPONSE);
                        callback.onUserConfirmRequired(profile, userConsentResponseCallback);
                    }
                });
                break;
            case "CATEGORY_FAILED":
                // The failure must arrive as a FailureImpl; another Serializable type throws
                // ClassCastException.
                FailureImpl failure = (FailureImpl) intent.getSerializableExtra(AgentService.EXTRA_ERROR_CODE);
                notifyFailure(callback, actionId, failure);
                break;
            case "CATEGORY_DOWNLOADED":
                AndroidProfileImpl profileDownloaded = (AndroidProfileImpl) intent.getParcelableExtra(AgentService.EXTRA_PROFILE_METADATA);
                // The parceled profile has registry and context attached here, before
                // notifyDownloaded2 copies it; a missing metadata extra makes this line throw
                // NullPointerException.
                profileDownloaded.setRegistry(session);
                profileDownloaded.setContext(context);
                notifyDownloaded2(callback, actionId, profileDownloaded);
                break;
            case "CATEGORY_DOWNLOADING":
                AndroidProfileImpl profileDownloading = (AndroidProfileImpl) intent.getParcelableExtra(AgentService.EXTRA_PROFILE_METADATA);
                // Same attachment as the downloaded case, done before notifyDownloading2 copies
                // the profile.
                profileDownloading.setRegistry(session);
                profileDownloading.setContext(context);
                notifyDownloading2(callback, actionId, profileDownloading);
                break;
        }
    }
}
