package com.miui.euicc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miui.euicc.Await;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.ui.main.ProfileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.HostStandIns;
import miuix.appcompat.app.AlertDialog;

/**
 * Settings and advanced settings, opened from the list's settings button, against the
 * eUICC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String EID = "89044032000000000000000001234583";

    @Test
    public void eidShowsAsTextAndAsQrCode() throws Exception {
        EuiccSettingAcivity settings = openSettings();
        preferences(settings).findPreference("get_eid").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(EID, ((TextView) dialog.findViewById(R.id.username)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageViewer)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("EID:" + EID, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void aboutShowsTheVersionAndSupportOpensItsPage() {
        EuiccSettingAcivity settings = openSettings();
        PreferenceFragmentCompat fragment = preferences(settings);
        fragment.findPreference("about_app").performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Version 1.0"));
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the list's earlier requests
        }
        fragment.findPreference("service_support").performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://support.example/global/support/esim?lang=en-001&tag=generic-phone", page.getDataString());
    }

    @Test
    public void memoryResetAfterItsCountdownEmptiesTheEuicc() {
        EuiccSettingAcivity settings = openSettings();
        // Offline, the delete policy refuses.
        ConnectivityManager connectivity = settings.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        preferences(settings).findPreference("euicc_memory_reset").performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(settings.getString(R.string.dialog_reset_esim_alert_title)));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        preferences(settings).findPreference("euicc_memory_reset").performClick();
        Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(confirm.isEnabled());
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the list's earlier requests
        }
        confirm.performClick();
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(settings).peekNextStartedActivity() != null;
        });
        ProfileListActivity list = Await.next(settings);
        // The list reloads from the eUICC: no profile left, the empty view shows.
        Await.until(() -> list.findViewById(R.id.content_layout) != null && list.findViewById(R.id.content_layout).isShown());
        assertEquals(null, list.findFragment("manage"));
        assertEquals(0, Settings.Global.getInt(list.getContentResolver(), "euicc_provisioned", -1));
    }

    @Test
    public void advancedSettingsShowAndSetTheDefaultSmdpAddress() {
        EuiccSettingAcivity settings = openSettings();
        preferences(settings).findPreference("advanced_setting").performClick();
        AdvancedSettingActivity advanced = Await.next(settings);
        PreferenceFragmentCompat fragment = preferences(advanced);
        String server = HostStandIns.serverAddress();
        fragment.findPreference("edit_root_sm_ds_ddress").performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(server));

        // The SM-DP+ address is shown in its edit dialog; a malformed one is refused, a new one
        // goes to the eUICC.
        assertEquals(server, editSmdpAddress(fragment, "smdp.example"));
        assertEquals(settings.getString(R.string.error_format_of_character), ShadowToast.getTextOfLatestToast());
        editSmdpAddress(fragment, "a".repeat(250) + ".bc.de");
        assertEquals(settings.getString(R.string.error_over_max_number_of_character), ShadowToast.getTextOfLatestToast());
        assertEquals(server, editSmdpAddress(fragment, "smdp.stand-in.test"));
        Await.until(() -> settings.getString(R.string.dialog_edit_smdp_addr_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("smdp.stand-in.test", defaultSmdpOfTheEuicc());
        assertEquals("smdp.stand-in.test", editSmdpAddress(fragment, null));
    }

    /** Opens the SM-DP+ address dialog, enters the address (if any) and confirms; gives the address the dialog showed. */
    private static String editSmdpAddress(PreferenceFragmentCompat fragment, String address) {
        fragment.findPreference("edit_sm_dp_address").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input);
        String shown = input.getHint().toString();
        if (address != null) {
            input.setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return shown;
    }

    private static EuiccSettingAcivity openSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ProfileListActivity list = Await.next(Await.launch(launch));
        list.getSupportActionBar().getCustomView().performClick();
        return Await.next(list);
    }

    private static PreferenceFragmentCompat preferences(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(miuix.flexible.R.id.scrollView);
    }

    private static String texts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The default SM-DP+ address as the app reads it from the eUICC. */
    private static String defaultSmdpOfTheEuicc() {
        String[] address = new String[1];
        LpaApplication.getInstance().getEuiccManager().getEuiccConfiguredAddresses(new OperationCallback() {
            @Override
            public void onResult(Object result) {
                address[0] = ((EuiccConfiguredAddressesResponse) result).getDefaultSmdpAddress();
            }

            @Override
            public void onFailure(Failure failure) {
                address[0] = "failed: " + failure;
            }
        }, LpaApplication.getDefaultSlot());
        Await.until(() -> address[0] != null);
        return address[0];
    }
}
