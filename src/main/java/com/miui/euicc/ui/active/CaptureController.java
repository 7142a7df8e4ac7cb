package com.miui.euicc.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import com.miui.euicc.widget.DecoratedBarCodeView;

/**
 * Drives the camera scan of the QR screen: zxing-android-embedded's CaptureManager (CAMERA
 * permission request, camera start and stop, single decode), but a scanned code goes to the
 * ResultListener instead of ending the activity.
 */
public class CaptureController extends CaptureManager {
    private ResultListener listener;
    private boolean delivered = false;

    public interface ResultListener {
        void onCodeScanned(String value);
    }

    public CaptureController(Activity activity, DecoratedBarCodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void initialize(Intent intent, Bundle savedInstanceState) {
        initializeFromIntent(intent, savedInstanceState);
    }

    /**
     * Arms the scan: the next code read goes to the listener, once. After a delivery the camera
     * was paused, so it is resumed first.
     */
    public void setResultListener(ResultListener listener) {
        this.listener = listener;
        if (delivered) {
            delivered = false;
            onResume();
        }
        decode();
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    public void release() {
        onDestroy();
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        ResultListener current = listener;
        listener = null;
        delivered = true;
        if (current != null) {
            current.onCodeScanned(rawResult.getText());
        }
    }
}
