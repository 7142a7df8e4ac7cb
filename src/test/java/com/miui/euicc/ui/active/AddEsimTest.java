package com.miui.euicc.ui.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.miui.euicc.Await;
import com.miui.euicc.R;
import com.miui.euicc.core.ProfilePolicyRulesId;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.euicc2.ProfileList;
import host.HostStandIns;
import miuix.appcompat.app.AlertDialog;
import ui.PolicyTextUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding an eSIM against the eUICC stand-in and the local SM-DP+/SM-DS: a typed activation
 * code, a QR code picked from the gallery, auto-activation; the confirmation-code and policy-rule
 * prompts and "enable after download".
 */
@RunWith(RobolectricTestRunner.class)
public class AddEsimTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A download still under way would run on into the next test. */
    @After
    public void downloadsEnded() {
        Await.until(Await::servicesStopped);
    }

    private static String code(String matchingId) {
        return "LPA:1$" + HostStandIns.serverAddress() + "$" + matchingId;
    }

    /** Types the code into the input screen's dialog and confirms it. */
    private static void type(AddEsimManualActivity input, String code) {
        ((PreferenceFragmentCompat) input.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("add_manual").performClick();
        answer(ShadowDialog.getLatestDialog(), code);
    }

    private static void answer(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private ActiveStatusActivity typeCode(String code) {
        AddEsimManualActivity input = Await.launch(new Intent(app, AddEsimManualActivity.class));
        type(input, code);
        return Await.next(input);
    }

    private static Dialog awaitDialog(Dialog previous) {
        Await.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the page that asks to confirm the download and returns its texts. */
    private static List<String> confirmPage(ActiveStatusActivity status) {
        Await.until(() -> status.findViewById(R.id.agree) != null && status.findViewById(R.id.agree).isShown());
        return texts(status.findViewById(R.id.fragment_container));
    }

    /** Waits for the result page and returns its message. */
    private static String result(ActiveStatusActivity status) {
        Await.until(() -> status.findViewById(R.id.status_message).isShown());
        return ((TextView) status.findViewById(R.id.status_message)).getText().toString();
    }

    /** Opens the list from the result page and returns its texts once the profiles show. */
    private static List<String> list(ActiveStatusActivity status, int profiles) {
        status.findViewById(R.id.bottom_button).performClick();
        Activity list = Await.next(status);
        List<String> texts = new ArrayList<>();
        Await.until(() -> {
            texts.clear();
            texts.addAll(texts(list.findViewById(R.id.esim_list_layout)));
            return texts.size() == 2 * profiles;
        });
        return texts;
    }

    private ActiveStatusActivity autoActivate() {
        return Await.launch(new Intent(app, ActiveStatusActivity.class)
                .putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_auto")
                .putExtra("com.miui.euicc.extra.OPERATE_TYPE", "auto")
                .putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "lpa"));
    }

    @Test
    public void typedCodeDownloadsAndInstallsTheProfile() {
        AddEsimManualActivity input = Await.launch(new Intent(app, AddEsimManualActivity.class));
        type(input, "LPA:" + HostStandIns.serverAddress());
        assertEquals(app.getString(R.string.invalid_activation_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());

        // The eUICC stand-in takes the SM-DP+'s initiateAuthentication answer only when it signs the
        // challenge the eUICC gave.
        type(input, code("STANDIN-0001"));
        ActiveStatusActivity status = Await.next(input);
        assertTrue(confirmPage(status).contains("Stand-in Mobile Unlimited (89001010000000000117)"));
        status.findViewById(R.id.agree).performClick();
        assertEquals(app.getString(R.string.error_page_enable_success_title, "Stand-in Mobile Unlimited"), result(status));
        assertEquals(List.of("Work", "Enabled", "Stand-in Travel", "Disabled", "Stand-in Mobile", "Disabled"), list(status, 3));
    }

    @Test
    public void aConfirmationCodeIsAskedForAndAWrongOneRefused() {
        ActiveStatusActivity status = typeCode(code("STANDIN-CC-0002"));
        confirmPage(status);
        status.findViewById(R.id.agree).performClick();
        Dialog asked = awaitDialog(null);
        assertTrue(texts(asked.getWindow().getDecorView()).contains(app.getString(R.string.edit_code_title)));
        answer(asked, "9999");
        Dialog again = awaitDialog(asked);
        assertTrue(texts(again.getWindow().getDecorView()).contains(app.getString(R.string.active_code_error)));
        answer(again, "1234");
        assertEquals(app.getString(R.string.error_page_enable_success_title, "Stand-in Mobile Business"), result(status));
    }

    @Test
    public void policyRulesAskForConsentAndEnableAfterDownloadEnablesTheProfile() {
        // The user comes from the list, which holds the enabled profile "Work".
        Activity home = Await.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Await.next(home);
        Await.until(() -> ProfileList.getEnabledProfile() != null);
        ActiveStatusActivity status = typeCode(code("STANDIN-PPR2-0006"));
        AlertDialog consent = (AlertDialog) awaitDialog(null);
        assertTrue(texts(consent.getWindow().getDecorView()).contains(
                PolicyTextUtils.describePolicyRules(app, new ProfilePolicyRulesId[]{ProfilePolicyRulesId.PPR2})));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirmPage(status);
        ((CheckBox) status.findViewById(R.id.agree_summary)).setChecked(true);
        status.findViewById(R.id.agree).performClick();
        // A single-port eUICC: the new profile replaces "Work", once the user agrees to switch.
        ((AlertDialog) awaitDialog(consent)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.error_page_enable_success_title, "Travel Kept"), result(status));
        list(status, 3);
        assertTrue(ProfileList.getProfile("89001010000000000166").isEnabled());
        assertFalse(ProfileList.getProfile("89001010000000000018").isEnabled());
    }

    @Test
    public void qrCodePickedFromTheGalleryDownloads() throws Exception {
        Bitmap qr = new BarcodeEncoder().encodeBitmap(code("STANDIN-0001"), BarcodeFormat.QR_CODE, 400, 400);
        File png = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A phone with a camera the user let the app use: the camera view opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity capture = Await.launch(new Intent(app, CaptureActivity.class));
        capture.findViewById(R.id.gallery_btn).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Await.until(() -> shadowOf(capture).peekNextStartedActivity() != null);
        ActiveStatusActivity status = Await.next(capture);
        confirmPage(status);
        status.findViewById(R.id.agree).performClick();
        assertEquals(app.getString(R.string.error_page_enable_success_title, "Stand-in Mobile Unlimited"), result(status));
    }

    @Test
    public void autoActivateInstallsWhatTheDefaultSmdpOffersWithoutAskingTheSmds() {
        ActiveStatusActivity status = autoActivate();
        // The default SM-DP+'s order comes first; the SM-DS is asked only when that order fails.
        assertTrue(confirmPage(status).contains("Stand-in Mobile Welcome (89001010000000000158)"));
        status.findViewById(R.id.agree).performClick();
        String installed = app.getString(R.string.error_page_enable_success_title, "Stand-in Mobile Welcome");
        assertEquals(installed, result(status));
        Await.until(Await::servicesStopped);
        assertEquals(installed, result(status));
        assertEquals(List.of("Work", "Enabled", "Stand-in Travel", "Disabled", "Stand-in Mobile", "Disabled"),
                list(status, 3));
    }

    @Test
    public void theScannerChannelRefusesACallerThatNamesTheScannerAsItsReferrer() {
        ActiveStatusActivity status = Await.launch(new Intent(app, ActiveStatusActivity.class)
                .putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_auto")
                .putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "scanner")
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.xiaomi.scanner")));
        assertTrue(status.isFinishing());
    }

    @Test
    public void autoActivateShowsNothingFoundWhenNothingIsListed() throws Exception {
        File store = File.createTempFile("smdp", ".json");
        Files.writeString(store.toPath(), "{\"profiles\": []}");
        System.setProperty("host.smdp", store.getPath());
        try {
            HostStandIns.reset();
        } finally {
            System.clearProperty("host.smdp");
        }
        ActiveStatusActivity status = autoActivate();
        assertEquals(app.getString(R.string.title_discovery_empty), result(status));
        assertEquals(app.getString(R.string.summary_discovery_empty), ((TextView) status.findViewById(R.id.status_sub_message)).getText().toString());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
