/*
 * Holds process-wide switches for a GCF test mode and for skipping the default SM-DP+ query,
 * reached through a lazily created singleton. Each setter logs the request. While controllable is
 * true, it also stores the value and shows a long toast with the matching message.
 */
package com.miui.euicc.handlers;

import android.widget.Toast;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.ToastUtil;

public class GcfTestController {
  private static volatile GcfTestController instance = null;

  private boolean testModeOpen = false;

  private boolean skipDefaultQuery = false;

  /**
   * Gates both setters: when false, requests are logged but neither stored nor shown.
   */
  private boolean controllable = true;

  private GcfTestController() {}

  /**
   * Double-checked locking; the volatile field makes a fully constructed instance visible to
   * threads that skip the synchronized block.
   */
  public static GcfTestController getInstance() {
    if (instance == null) {
      synchronized (GcfTestController.class) {
        if (instance == null) {
          instance = new GcfTestController();
        }
      }
    }
    return instance;
  }

  /**
   * Picks openMsg when switchState is true and closeMsg otherwise.
   */
  private void showToast(boolean switchState, String openMsg, String closeMsg) {
    Toast toast =
        ToastUtil.createToast(
            LpaApplication.getApplication(), switchState ? openMsg : closeMsg, Toast.LENGTH_LONG);
    toast.show();
  }

  public boolean isTestModeOpen() {
    return testModeOpen;
  }

  public boolean isSkipDefaultQuery() {
    return skipDefaultQuery;
  }

  public void setTestMode(boolean testMode) {
    LogUtil.info(
        "Euicc-GcfTestOperationController",
        testMode ? "Open GCF test mode." : "Close GCF test mode.");
    if (controllable) {
      testModeOpen = testMode;
      showToast(testMode, "Open GCF test mode.", "Close GCF test mode.");
    }
  }

  public void setSkipDefaultQuery(boolean skipQuery) {
    LogUtil.info(
        "Euicc-GcfTestOperationController",
        skipQuery ? "Skip the default SM-DP+ query." : "Query the default SM-DP+ firstly.");
    if (controllable) {
      skipDefaultQuery = skipQuery;
      showToast(
          skipQuery, "Skip the default SM-DP+ query.", "Query the default SM-DP+ firstly.");
    }
  }
}
