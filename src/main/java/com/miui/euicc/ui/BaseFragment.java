/*
 * Base fragment that applies the shared day/night theme on creation. It gives subclasses isBusy,
 * which asks a new EuiccDeviceHelper for its limit-operation state.
 */
package com.miui.euicc.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.miui.euicc.R;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.ToastUtil;

import miuix.appcompat.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.BaseLpaDayNightTheme);
    }

    protected boolean isBusy(){
        EuiccDeviceHelper euiccDeviceHelper = new EuiccDeviceHelper();
        // A true key means an operation is limited, and its value is the string resource shown in
        // the toast; any other map content reports not busy.
        if (euiccDeviceHelper.getLimitOperationState().containsKey(true)) {
            LogUtil.debug(BaseFragment.TAG, "current LimitOperationState");
            Toast toast = ToastUtil.makeToastFromResource(getContext(), euiccDeviceHelper.getLimitOperationState().get(true), 1);
            toast.show();
            return true;
        }
        return false;
    }

    private static final String TAG = "Euicc-BaseFragment";
}
