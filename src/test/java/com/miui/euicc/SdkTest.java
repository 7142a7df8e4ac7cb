package com.miui.euicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.euicc2.ProfileList;
import async.BackgroundExecutor;
import capability.CapabilityStore;
import euicc.info.result.DetailedInfoResult;
import euicc.info.result.ErrorCallback;
import euicc.job.Job;
import manager.EuiccManagerHolder;

/**
 * The SDK that LpaApplication builds, run against the eUICC stand-in: the profile list and the
 * profile operations through AndroidProfile, each read back from the chip.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private static final String ENABLED = "89001010000000000018";
    private static final String DISABLED = "89001010000000000026";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No SIM refresh or notification round after a switch; the switch itself still runs
        // through the services.
        CapabilityStore.getInstance(app).setSkipNotificationSending(true);
    }

    @Test
    public void theSdkAnswersWithTheEuiccInfoAndProfileOperations() {
        Object[] info = new Object[1];
        ((LpaApplication) app).getSettings().loadEuiccInfo(new ErrorCallback() {
            @Override
            public void onResult(Object result) {
                info[0] = result;
            }

            @Override
            public void onError(String message) {
                info[0] = message;
            }
        }, 1);
        Await.until(() -> info[0] != null);
        assertEquals("V2.2.2", ((DetailedInfoResult) info[0]).getInfo().getSvn().toString());

        AndroidProfile profile = Await.profile(DISABLED);
        assertEquals(2, profile.getProfileClass());
        assertEquals("Work", Await.profile(ENABLED).getNickname());
        assertFalse(profile.isEnabled());

        assertNull(await(cb -> profile.enableWithSlot(true, 0, cb)));
        assertTrue(Await.profile(DISABLED).isEnabled());
        assertFalse(Await.profile(ENABLED).isEnabled());

        assertNull(await(cb -> Await.profile(DISABLED).enableWithSlot(false, 0, cb)));
        assertFalse(Await.profile(DISABLED).isEnabled());

        assertNull(await(cb -> Await.profile(DISABLED).setNickname("Trip", cb, 1)));
        assertEquals("Trip", Await.profile(DISABLED).getNickname());

        assertNull(await(cb -> Await.profile(DISABLED).disable(cb, 1)));
        assertNull(Await.profile(DISABLED));
    }

    @Test
    public void enablingTheEnabledProfileFailsWithTheEuiccError() {
        Failure failure = await(cb -> Await.profile(ENABLED).enableWithSlot(true, 0, cb));
        // profileNotInDisabledState
        assertEquals(2, ((EuiccFailureDescription) failure.getDescription()).getCode());
        assertTrue(Await.profile(ENABLED).isEnabled());
    }

    @Test
    public void profileListFindsProfilesByIccid() {
        List<AndroidProfile> profiles = new ArrayList<>();
        for (Profile p : Await.profiles()) {
            profiles.add((AndroidProfile) p);
        }
        ProfileList.setProfiles(profiles);
        assertEquals(ENABLED, ProfileList.getProfile(ENABLED).getIccid2());
    }

    @Test
    public void memoryResetWithoutTheServiceReportsSuccess() {
        assertEquals(Boolean.TRUE, reset(1));
        assertEquals(0, Await.profiles().length);
    }

    @Test
    public void memoryResetOfTheSimSlotLeavesTheEuiccAlone() {
        assertTrue(reset(0) instanceof Failure);
        assertEquals(2, Await.profiles().length);
    }

    @Test
    public void aJobSubmittedWithoutAListenerStillGivesItsResult() throws Exception {
        Job<String> job = new Job<String>(null) {
            @Override
            public String execute2() {
                return "done";
            }
        };
        assertEquals("done", new BackgroundExecutor().submit(job, null).get());
    }

    /** Resets the operational profiles of the slot without the service: the answer, or the failure. */
    private static Object reset(int slotId) {
        Object[] result = new Object[1];
        EuiccManagerHolder.getInstance().getEuiccManager().resetEuiccMemory(
                EnumSet.of(EuiccManager.ResetOption.DELETE_OPERATIONAL_PROFILE), new OperationCallback() {
                    @Override
                    public void onFailure(Failure failure) {
                        result[0] = failure;
                    }

                    @Override
                    public void onResult(Object value) {
                        result[0] = value;
                    }
                }, slotId, false, false);
        Await.until(() -> result[0] != null);
        return result[0];
    }

    private interface Operation {
        void run(Profile.ProfileCallback callback);
    }

    /** Runs the operation to its answer: null on success, else the failure. */
    private Failure await(Operation operation) {
        Object[] result = new Object[1];
        operation.run(new Profile.ProfileCallback() {
            @Override
            public void onFailure(Failure failure) {
                result[0] = failure;
            }

            @Override
            public void onSuccess() {
                result[0] = "ok";
            }
        });
        Await.until(() -> result[0] != null);
        return result[0] instanceof Failure ? (Failure) result[0] : null;
    }
}
