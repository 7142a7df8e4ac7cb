/*
 * Gathers UI helpers: showing the EID as a QR-code dialog, tracking locked EIDs in preferences,
 * and small device checks. createDialogForCachedEid prefers the EID stored in EuiccPrefs and
 * otherwise calls createSimDialog, which reads the EID from the default slot, stores it and shows
 * the dialog. Each path reports a success or failure result to analytics. Locked EIDs are kept in
 * two preference forms, a single string and a set, each with its own check, remove and clear
 * helpers.
 */
package ui;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.euicc2.EuiccPrefs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.ToastUtil;

import profile.ProfileListCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class UiUtil {
    /**
     * Sends the check-EID event with the given result value under the result key.
     */
    private static void trackEvent(String eventValue) {
       Bundle bundle = new Bundle();
       bundle.putString(AnalyticsKeys.resultKey, eventValue);
       EsimEventReporter.sendEvent(AnalyticsKeys.checkEidEvent, bundle);
    }

    public static boolean isDeviceSecure() {
       // True when the keyguard is secured with a PIN, pattern or password.
       KeyguardManager keyguardManager = (KeyguardManager) LpaApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
       LogUtil.debug("Euicc-UiUtil", "check :" + keyguardManager.isDeviceSecure());
       return keyguardManager.isDeviceSecure();
    }

    public static void startPasswordConfirm(Fragment fragment, final int requestCode) {
       LogUtil.debug("Euicc-UiUtil", "start password");
       Intent intent = new Intent();
       // Uses an explicit component in the system Settings package; the result comes back to the
       // fragment's onActivityResult with requestCode.
       intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.MiuiConfirmCommonPassword"));
       fragment.startActivityForResult(intent, requestCode);
    }

    public static void clearCachedSimData() {
       // Empties the string form of the locked list; clearCache clears the set form.
       EuiccPrefs.setPukLockedProfileList("");
    }

    public static void clearCache() {
       EuiccPrefs.clearPukLockedProfileListV2();
    }

    public static void showConfirmDialog(Context context) {
       String title = context.getString(2131755290);
       String contents = context.getString(2131755247);
       String buttonText = context.getString(2131755182);
       // Both callbacks do nothing, so the dialog only informs.
       DialogFactory.createSingleButtonDialog(context, title, contents, buttonText, new DialogFactory.DialogCallback() {
          @Override
          public void onCancel2() {

          }

          @Override
          public void onConfirm(String str) {

          }
       }).show();
    }

    public static Bitmap createQrCode(String eidValue) {
       // Hints ask for UTF-8 content, medium error correction and no margin around the code.
       Map hintMap = new HashMap();
       hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
       hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
       hintMap.put(EncodeHintType.MARGIN, 0);
       BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
       try {
          // Encodes "EID:" plus the value as a 400x400 bitmap; any failure is printed and yields
          // null, which buildConfirmDialog passes on as the image.
          return barcodeEncoder.encodeBitmap("EID:" + eidValue, BarcodeFormat.QR_CODE, 400, 400, hintMap);
       } catch (Exception e) {
          e.printStackTrace();
          return null;
       }
    }

    public static Dialog createDialogForCachedEid(Context context) {
       // A non-empty stored EID is shown directly, without reading the card again.
       String eid = EuiccPrefs.getEid();
       if (!TextUtils.isEmpty(eid)) {
          trackEvent(AnalyticsKeys.successValue);
          return buildConfirmDialog(context, eid);
       }
       return createSimDialog(context);
    }

    private static void onNoEidFound(Context context) {
       trackEvent(AnalyticsKeys.failValue);
       showToast(context);
    }

    private static Dialog showDialogAndRecord(Context context, String str) {
       // Stores the EID read from the card, so later createDialogForCachedEid calls skip the card
       // lookup.
       EuiccPrefs.setEid(str);
       trackEvent(AnalyticsKeys.successValue);
       return buildConfirmDialog(context, str);
    }

    private static Dialog buildConfirmDialog(Context context, String str) {
       // Shows the dialog before returning it, so callers receive a dialog that is already
       // visible.
       Dialog dialog = DialogFactory.createImageDialog(context, str, createQrCode(str), true, 2131755283, null);
       dialog.show();
       return dialog;
    }

    private static void showToast(Context context) {
       ToastUtil.makeToastFromResource(context, 2131755752, 1).show();
    }

    public static void removeLockedEid(String eidValue) {
       if (TextUtils.isEmpty(eidValue)) {
          return;
       }
       // Removes every occurrence of the value as a substring of the stored string; e.g. "X;Y"
       // with "X" becomes ";Y".
       EuiccPrefs.setPukLockedProfileList(EuiccPrefs.getPukLockedProfileList().replace(eidValue, ""));
    }

    public static void removeFromLockedSet(String eidValue) {
       if (TextUtils.isEmpty(eidValue)) {
          return;
       }
       // Fetches the set, changes it and writes the whole set back.
       HashSet lockedSet = EuiccPrefs.getPukLockedProfileListV2();
       lockedSet.remove(eidValue);
       EuiccPrefs.setPukLockedProfileListV2(lockedSet);
    }

    public static Dialog createSimDialog(Context context) {
       // An empty or null EID takes the failure path, which reports the failure, shows a toast and
       // returns null.
       String eid = SimCardUtil.getInstance().getEid(LpaApplication.getApplication(), LpaApplication.getDefaultSlot());
       if (!TextUtils.isEmpty(eid)) {
          return showDialogAndRecord(context, eid);
       }
       onNoEidFound(context);
       return null;
    }

    public static String getAppVersionName() {
       PackageManager packageManager = LpaApplication.getApplication().getPackageManager();
       // Stores the version name in prefs before returning it; if the package is not found,
       // returns null and stores nothing.
       String nullStr = null;
       try {
          PackageInfo info = packageManager.getPackageInfo(LpaApplication.getApplication().getPackageName(), 0);
          nullStr = info.versionName;
          EuiccPrefs.setLpaVersion(nullStr);
          return nullStr;
       } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
          return null;
       }
    }

    public static boolean isDarkMode(Context context) {
       // Masks uiMode with 48 and compares the result to 32; e.g. 33 & 48 = 32 gives true, while
       // 17 & 48 = 16 gives false.
       return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public static boolean isLockedInList(String eidValue) {
       if (TextUtils.isEmpty(eidValue)) {
          return false;
       }
       // Uses a substring match, so the value counts as locked wherever it appears in the stored
       // string.
       if (EuiccPrefs.getPukLockedProfileList().contains(eidValue)) {
          // Logs the value through toLogString rather than in raw form.
          LogUtil.info("Euicc-UiUtil", ProfileListCallback.toLogString(eidValue) + " is locked and unusable now!");
          return true;
       }
       return false;
    }

    public static boolean isLockedInSet(String eidValue) {
       if (TextUtils.isEmpty(eidValue)) {
          return false;
       }
       // Tests for exact membership in the set form.
       if (EuiccPrefs.getPukLockedProfileListV2().contains(eidValue)) {
          LogUtil.info("Euicc-UiUtil", ProfileListCallback.toLogString(eidValue)+ " is locked and unusable now!");
          return true;
       }
       return false;
    }
}
