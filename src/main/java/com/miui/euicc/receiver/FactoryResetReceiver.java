/*
 * Wipes eSIM profiles when the factory-reset broadcast asks for it. The request comes through the
 * WIPE_ESIMS boolean extra, which defaults to false, so a missing extra skips the wipe. The reset
 * on the default slot deletes operational and field-loaded test profiles and resets the default
 * SM-DP address. The callback then clears cached UI data, and failures are only logged.
 */
package com.miui.euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.util.LogUtil;

import app.euicc2.ProfileList;
import ui.UiUtil;

import java.util.EnumSet;

@Deprecated
public class FactoryResetReceiver extends BroadcastReceiver {
    /**
     * The Boolean result is not inspected. Which cache gets cleared depends only on whether the
     * application reports eSIM support: clearCachedSimData when it does, clearCache when it does
     * not.
     */
    private OperationCallback resetCallback = new OperationCallback<Boolean>() {

        @Override
        public void onResult(Boolean result) {
            handleResult(result);
        }

        @Override
        public void onFailure(Failure failure) {
            LogUtil.error("Euicc-FactoryResetReceiver", "FactoryResetReceiver -> onFailure");
        }

        public void handleResult(Boolean result) {
            if (LpaApplication.getInstance().isEsimSupported()) {
                UiUtil.clearCachedSimData();
            } else {
                UiUtil.clearCache();
            }
            LogUtil.info("Euicc-FactoryResetReceiver", "FactoryResetReceiver -> onSuccess");
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info("Euicc-FactoryResetReceiver", "FactoryResetReceiver onReceive" + intent);
        if ("android.intent.action.FACTORY_RESET".equals(intent.getAction())) {
            if (!intent.getBooleanExtra("com.android.internal.intent.extra.WIPE_ESIMS", false)) {
                LogUtil.info("Euicc-FactoryResetReceiver", "Client doesn't want to clear eSIMs during factory reset.");
                return;
            }
            EnumSet resetOptions = EnumSet.of(EuiccManager.ResetOption.DELETE_OPERATIONAL_PROFILE,
                    EuiccManager.ResetOption.RESET_DEFAULT_SMDP_ADDRESS,
                    EuiccManager.ResetOption.DELETE_FIELD_LOADED_TEST_PROFILE);
            LogUtil.debug("Euicc-FactoryResetReceiver", "Executing eSIM factory reset......");
            // The last two arguments tell the reset whether any profiles exist and whether one is
            // enabled. Both are read from ProfileList at the moment of the call.
            LpaApplication.getInstance().getEuiccManager().resetEuiccMemory(resetOptions, this.resetCallback, LpaApplication.getDefaultSlot(), ProfileList.getProfileCount() > 0, ProfileList.getEnabledProfile() != null);
        }
    }
}
