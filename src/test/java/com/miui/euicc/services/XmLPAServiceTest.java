package com.miui.euicc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.service.euicc.DownloadSubscriptionResult;
import android.service.euicc.EuiccProfileInfo;
import android.service.euicc.EuiccService;
import android.service.euicc.GetDownloadableSubscriptionMetadataResult;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotMapping;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;
import android.widget.TextView;

import com.miui.euicc.Await;
import com.miui.euicc.R;
import com.miui.euicc.ui.active.ActiveConfirmCodeInputActivity;
import com.miui.euicc.ui.carrier.DownloadConfirmDialogActivity;
import com.miui.euicc.ui.carrier.GetConfirmationCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEuiccManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import host.HostStandIns;
import miuix.appcompat.app.AlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The EuiccService as the OS binds and calls it, answered by the eUICC and SM-DP+ stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class XmLPAServiceTest {
    private static final String ENABLED = "89001010000000000018";
    private static final String DISABLED = "89001010000000000026";

    private XmLPAService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(XmLPAService.class, new Intent("android.service.euicc.EuiccService")).create().get();
    }

    @Test
    public void theOsReadsTheEidInfoAndProfiles() {
        assertEquals("89044032000000000000000001234583", call(() -> service.onGetEid(1)));
        assertEquals("V2.2.2", call(() -> service.onGetEuiccInfo(1)).getOsVersion());
        assertEquals(List.of(ENABLED + " Work 1", DISABLED + " null 0"), profiles());
    }

    @Test
    public void theOsReadsMetadataAndTheDefaultList() {
        GetDownloadableSubscriptionMetadataResult metadata = call(() -> service.onGetDownloadableSubscriptionMetadata(1, 0,
                order("STANDIN-0001"), false));
        assertEquals(0, metadata.getResult());
        assertEquals("Stand-in Mobile", metadata.getDownloadableSubscription().getCarrierName());
        List<String> names = new ArrayList<>();
        for (DownloadableSubscription s : call(() -> service.onGetDefaultDownloadableSubscriptionList(1, false)).getDownloadableSubscriptions()) {
            names.add(s.getCarrierName());
        }
        assertEquals(List.of("Stand-in Mobile", "Stand-in Travel"), names);
        // The queries leave no logical channel open that a restarted eUICC would no longer know.
        HostStandIns.reset();
        assertEquals(2, profiles().size());
    }

    @Test
    public void theOsDownloadsWithTheConfirmationCodeTypedInThePrompt() {
        FutureTask<DownloadSubscriptionResult> os = start(() -> service.onDownloadSubscription(1, 0, order("STANDIN-CC-0002"), true, false, null));
        Dialog prompt = prompt();
        ((TextView) prompt.findViewById(R.id.edit)).setText("1234");
        prompt.findViewById(R.id.btn_confirm).performClick();
        DownloadSubscriptionResult result = answer(os);
        assertEquals(0, result.getResult());
        // The card id is the eUICC's (1), not the physical SIM's listed before it.
        assertEquals(1, result.getCardId());
        assertEquals(List.of(ENABLED + " Work 0", DISABLED + " null 0", "89001010000000000125 null 1"), profiles());
    }

    @Test
    public void cancellingThePromptEndsTheDownload() {
        FutureTask<DownloadSubscriptionResult> os = start(() -> service.onDownloadSubscription(1, 0, order("STANDIN-CC-0002"), false, false, null));
        prompt().findViewById(R.id.btn_cancel).performClick();
        assertEquals(100005, answer(os).getResult());
        // The download job stops waiting for a code.
        Await.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("getConfirmationCode")));
    }

    @Test
    public void theResolutionScreensAnswerTheOs() {
        List<Bundle> answers = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        ShadowEuiccManager euiccManager = Shadow.extract(app.getSystemService(EuiccManager.class));
        euiccManager.setEuiccManagerForCardId(1, new EuiccManager(app) {
            @Override
            public void continueOperation(Intent resolutionIntent, Bundle resolutionExtras) {
                answers.add(resolutionExtras);
            }
        });
        Await.launch(new Intent(EuiccService.ACTION_RESOLVE_RESOLVABLE_ERRORS).setClass(app, GetConfirmationCodeActivity.class)
                .putExtra(EuiccService.EXTRA_RESOLVABLE_ERRORS, EuiccService.RESOLVABLE_ERROR_CONFIRMATION_CODE)
                .putExtra(EuiccService.EXTRA_RESOLUTION_CARD_ID, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(" 1234 ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        Await.launch(new Intent(EuiccService.ACTION_RESOLVE_NO_PRIVILEGES).setClass(app, DownloadConfirmDialogActivity.class)
                .putExtra(EuiccService.EXTRA_RESOLUTION_CALLING_PACKAGE, app.getPackageName())
                .putExtra(EuiccService.EXTRA_RESOLUTION_CARD_ID, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, answers.size());
        assertEquals("1234", answers.get(0).getString(EuiccService.EXTRA_RESOLUTION_CONFIRMATION_CODE));
        assertTrue(answers.get(1).getBoolean(EuiccService.EXTRA_RESOLUTION_CONSENT));
    }

    @Test
    public void theOsSwitchesRenamesDeletesAndErases() {
        assertEquals(0, (int) call(() -> service.onSwitchToSubscriptionWithPort(1, 0, DISABLED, false)));
        assertEquals(0, (int) call(() -> service.onUpdateSubscriptionNickname(1, DISABLED, "Trip")));
        assertEquals(List.of(ENABLED + " Work 0", DISABLED + " Trip 1"), profiles());
        assertEquals(0, (int) call(() -> service.onDeleteSubscription(1, DISABLED)));
        assertEquals(0, (int) call(() -> service.onSwitchToSubscription(1, ENABLED, false)));
        assertEquals(List.of(ENABLED + " Work 1"), profiles());
        assertEquals(100010, (int) call(() -> service.onSwitchToSubscription(1, DISABLED, false)));
        assertEquals(0, (int) call(() -> service.onEraseSubscriptions(1, 0)));
        assertEquals(List.of(), profiles());
    }

    @Test
    public void onAMepDeviceTheOsSwitchesToTheSecondPortInPlaceOfThePhysicalSim() {
        System.setProperty("host.mep", "true");
        try {
            HostStandIns.reset();
            assertEquals(0, (int) call(() -> service.onSwitchToSubscriptionWithPort(1, 1, DISABLED, true)));
            TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            assertTrue(telephony.getSimSlotMapping().contains(new UiccSlotMapping(1, 1, 0)));
            Await.until(() -> Await.subscription(DISABLED).getPortIndex() == 1);
        } finally {
            System.clearProperty("host.mep");
        }
    }

    /** The profiles the OS is given: ICCID, nickname and state. */
    private List<String> profiles() {
        List<String> profiles = new ArrayList<>();
        for (EuiccProfileInfo p : call(() -> service.onGetEuiccProfileInfoList(1)).getProfiles()) {
            profiles.add(p.getIccid() + " " + p.getNickname() + " " + p.getState());
        }
        return profiles;
    }

    private static DownloadableSubscription order(String matchingId) {
        return DownloadableSubscription.forActivationCode("1$" + HostStandIns.serverAddress() + "$" + matchingId);
    }

    /** The confirmation-code prompt that the app opens, shown. */
    private static Dialog prompt() {
        Application app = RuntimeEnvironment.getApplication();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ActiveConfirmCodeInputActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        Await.launch(shadowOf(app).getNextStartedActivity());
        return ShadowDialog.getLatestDialog();
    }

    /** Calls the service as the OS does, from a binder thread. */
    private static <T> FutureTask<T> start(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    /** The service's answer, while the app's main thread runs. */
    private static <T> T answer(FutureTask<T> task) {
        Await.until(task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T call(Callable<T> call) {
        return answer(start(call));
    }
}
