/*
 * Runs the QR scan screen for adding an eSIM. A CaptureController drives the barcode view and
 * passes each scanned string to resultListener, which sends it to handleScannedCode. A picked
 * gallery image is decoded on a worker thread with ZXing and goes to the same method.
 * handleScannedCode either opens ActiveStatusActivity with the code and finishes, or shows a
 * single error dialog whose dismissal registers the listener again. The controller is created in
 * onCreate, and the pause, resume and release calls rely on it. The torch and accessibility wiring
 * keep screen reader state text and traversal order in step with the controls.
 */
package com.miui.euicc.ui.active;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miui.euicc.R;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.util.ImageUtils;
import com.miui.euicc.widget.DecoratedBarCodeView;

import base.BaseActivity;
import euicc.DelimitedNameUtil;
import ui.PolicyTextUtils;

import java.net.URL;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.LayoutUiModeHelper;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class CaptureActivity extends BaseActivity {
    DecoratedBarCodeView barCodeView;
    ImageView backButton;
    Switch torchSwitch;
    Button manualButton;
    ImageView galleryButton;
    /**
     * Holds the one invalid-code dialog, so repeated failures do not stack dialogs and onDestroy
     * can dismiss it.
     */
    AlertDialog errorDialog;

    /**
     * Assigned in onCreate, and every later lifecycle method below calls into it without a null
     * check.
     */
    CaptureController controller;

    /**
     * Registered with the controller in onCreate, and again each time the error dialog is
     * dismissed.
     */
    CaptureController.ResultListener resultListener = new CaptureController.ResultListener() {
        @Override
        public void onCodeScanned(String value) {
            handleScannedCode(value);
        }
    };

    private void onBackClicked(View v) {
        finish();
    }

    private void announceState() {
        torchSwitch.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Switches the flashlight through the barcode view and updates the spoken state text. The
     * announcement is posted 100 ms later, so the hover event goes out after the new state
     * description is in place.
     */
    private void onTorchToggled(CompoundButton button, boolean isOn) {
        if (isOn) {
            barCodeView.setTorchOn();
            torchSwitch.setStateDescription(getResources().getString(2131755632));
        } else {
            barCodeView.setTorchOff();
            torchSwitch.setStateDescription(getResources().getString(2131755631));
        }
        torchSwitch.postDelayed(this::announceState, 100);
    }

    /**
     * Replaces this screen with manual entry; finish() keeps the scanner out of the back stack.
     */
    private void onManualClicked(View v) {
        Intent intent = new Intent(this, AddEsimManualActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Request code 300 is what onActivityResult matches to route the picked image into
     * decodeImage.
     */
    private void onGalleryClicked(View v) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, 300);
    }

    /**
     * Posts itself to the UI thread, so the decodeImage worker can call it directly. It returns
     * early while a dialog is visible, so several failed decodes show one dialog.
     */
    void showInvalidCodeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog != null && errorDialog.isShowing()) {
                    return;
                }
                errorDialog = new AlertDialog.Builder(CaptureActivity.this)
                        .setMessage(2131755757)
                        .setPositiveButton(2131755262, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Attaches the listener again, so scan results reach
                                // handleScannedCode once the user closes the error.
                                controller.setResultListener(resultListener);
                            }
                        })
                        .create();
                errorDialog.show();
            }
        });
    }

    /**
     * Rejects the value when it parses as a URL using plain http, or when
     * DelimitedNameUtil.isNestedClassName returns false. A value that is not a URL gives a null
     * url and is judged only by the second check.
     */
    void handleScannedCode(String value) {
        URL url = PolicyTextUtils.toUrl(value);
        if ((url != null && url.getProtocol().equals("http")) ||
                !DelimitedNameUtil.isNestedClassName(value)) {
            showInvalidCodeDialog();
        } else {
            // Passes the raw code to ActiveStatusActivity tagged as a manual activation from the
            // lpa channel by scan, then finishes so back does not return to the camera.
            Intent intent = new Intent(CaptureActivity.this, ActiveStatusActivity.class);
            intent.putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_manual");
            intent.putExtra("com.miui.euicc.extra.ACTIVATE_CODE", value);
            intent.putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "lpa");
            intent.putExtra("com.miui.euicc.extra.OPERATE_TYPE", "scan");
            startActivity(intent);
            finish();
        }
    }

    /**
     * A result Intent with no Uri ends here without any dialog.
     */
    void decodeImage(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // Loading and decoding run off the UI thread; only a successful result is posted back,
        // since handleScannedCode starts activities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadBitmap(CaptureActivity.this, uri, 500, 500);
                // An image that cannot be loaded ends silently, without the error dialog.
                if (bitmap == null) {
                    return;
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                // One packed ARGB int per pixel, read row by row with stride equal to the width; a
                // 400 by 300 bitmap gives 120000 entries.
                final int[] argb = new int[width * height];
                bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), argb);
                // HybridBinarizer turns the luminance values into black and white for the QR
                // reader.
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader reader = new QRCodeReader();
                try {
                    Result result = reader.decode(bitmap1);
                    if (result != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleScannedCode(result.getText());
                            }
                        });
                    } else {
                        showInvalidCodeDialog();
                    }
                } catch (NotFoundException e) {
                    showInvalidCodeDialog();
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    showInvalidCodeDialog();
                    e.printStackTrace();
                } catch (FormatException e) {
                    showInvalidCodeDialog();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked here, so only a null data Intent stops the decode.
        if (requestCode == 300 && data != null) {
            decodeImage(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558437);
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        barCodeView = (DecoratedBarCodeView) findViewById(R.id.barcode_view);
        backButton = (ImageView) findViewById(R.id.back_btn);
        torchSwitch = (Switch) findViewById(R.id.torch_switch_btn);
        manualButton = (Button) findViewById(R.id.manual_btn);
        galleryButton = (ImageView) findViewById(R.id.gallery_btn);
        backButton.setOnClickListener(this::onBackClicked);
        // Starts with the same description that onTorchToggled sets when the switch turns off.
        torchSwitch.setStateDescription(getResources().getString(2131755631));
        torchSwitch.setOnCheckedChangeListener(this::onTorchToggled);
        manualButton.setOnClickListener(this::onManualClicked);
        galleryButton.setOnClickListener(this::onGalleryClicked);
        // Custom traversal order is set only when touch exploration is on; otherwise the back
        // button simply takes input focus.
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean enabled = am.isEnabled() && am.isTouchExplorationEnabled();
        if (enabled) {
            backButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            // Arrange the screen reader traversal order between the scan area and the buttons
            ViewCompat.setAccessibilityDelegate(manualButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalBefore(barCodeView);
                }
            });
            // Puts the scan area after the back button and before the manual-entry button in
            // screen reader order.
            ViewCompat.setAccessibilityDelegate(barCodeView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalBefore(manualButton);
                    info.setTraversalAfter(backButton);
                }
            });
            ViewCompat.setAccessibilityDelegate(manualButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(barCodeView);
                }
            });
        } else {
            backButton.requestFocus();
        }
        // The controller is set up from the launching Intent and saved state, then given the
        // listener; no results arrive before this.
        controller = new CaptureController(this, barCodeView);
        controller.initialize(getIntent(), savedInstanceState);
        controller.setResultListener(resultListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller, then dismisses any visible dialog and clears the reference.
        controller.release();

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with controller.resume in onResume, which runs only when an eSIM is available.
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Scanning resumes only when EuiccDeviceHelper reports an eSIM; otherwise
        // onEsimUnavailable from the base activity takes over.
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            onEsimUnavailable();
        } else {
            controller.resume();
        }
    }

}
