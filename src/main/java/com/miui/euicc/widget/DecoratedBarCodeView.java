package com.miui.euicc.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The camera scan view of the QR screen: zxing-android-embedded's barcode view with its viewfinder
 * and torch (setTorchOn, setTorchOff).
 */
public class DecoratedBarCodeView extends DecoratedBarcodeView {
    public DecoratedBarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
