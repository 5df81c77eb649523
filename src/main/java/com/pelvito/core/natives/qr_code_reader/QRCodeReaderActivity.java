/*
 * Scans QR codes with the device camera and returns the decoded link to the calling activity.
 * onCreate lists the cameras, wires the scanner view and picks a camera, then onResume and onPause
 * start and stop it. The scan callback turns the decoded text into a URL; on success the activity
 * finishes with RESULT_OK and the URL under the "url" extra, otherwise it shows an alert and
 * rearms scanning. The selected camera index survives recreation through the saved state. The
 * torch flag is kept in step by the view's torch listener so the menu can redraw its icons.
 */
package com.pelvito.core.natives.qr_code_reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;

import java.util.List;

public class QRCodeReaderActivity extends ActivityBase implements DecoratedBarcodeView.TorchListener {
    //Public static
    public static final String __EXTRA_CAMERA_INDEX_SELECTED__ = "extra_index_camera_selected";
    /**
     * Result extra carrying the URL built from the scanned code.
     */
    public static final String __EXTRA_URL_PARAM_RESULT__ = "url";
    //Private static
    private static final int __NO_CAMERA_SELECTED__ = -1;

    //Private widgets
    private CompoundBarcodeView barcodeView;
    private TextView descriptionTextView;
    //Private objects
    private BeepManager beepManager;
    //Private properties
    private boolean torchON;
    /**
     * Guards the callback: continuous decoding keeps reporting codes, so only the first result is
     * handled until this flag is cleared.
     */
    private boolean codeDetected;
    /**
     * Index into cameras; it starts at the sentinel and is replaced by a saved value or an
     * automatic choice.
     */
    private int indexCameraSelected = __NO_CAMERA_SELECTED__;
    private Object[] cameras;
    //CallBacks
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Decodes that arrive while the activity finishes or the error alert is open are
            // ignored here.
            if (!codeDetected) {
                codeDetected = true;
                barcodeView.setStatusText(result.getText());
                beepManager.playBeepSoundAndVibrate();
                // A null URL means the text could not be turned into a link, which leads to the
                // alert branch.
                String url = Helpers.getInstance().parseCodeToUrl(QRCodeReaderActivity.this, result.getText());
                if (url != null) {
                    Intent data = new Intent();
                    data.putExtra(__EXTRA_URL_PARAM_RESULT__, url);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Helpers.getInstance().showAlert(QRCodeReaderActivity.this, null, QRCodeReaderActivity.this.getString(R.string.error_qr_code), null, QRCodeReaderActivity.this.getString(R.string.accept), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Rearms scanning once the user accepts the error, so the next decode
                            // is processed.
                            codeDetected = false;
                        }
                    });
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameras = HelpersCamera.getInstance().getCamerasAvailable(this);
        // The alert closes the activity when it is dismissed; with no camera nothing below is set up.
        if (cameras == null || cameras.length == 0) {
            showErrorAndFinish();
            return;
        }
        setContentView(R.layout.native_activity_qr_code_reader);
        getReferencesLayout();
        configToolBar(getString(R.string.back), true);
        configListener();
        configInitialGUI();
        // Reading the saved index before configCamera keeps the camera chosen before recreation
        // instead of reselecting the background one.
        if (savedInstanceState != null) {
            indexCameraSelected = savedInstanceState.getInt(__EXTRA_CAMERA_INDEX_SELECTED__, __NO_CAMERA_SELECTED__);
        }
        // The camera is not started here because onResume, which follows onCreate, starts it.
        configCamera(false, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.native_menu_qr_code_reader_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            return true;
        } else if (id == R.id.torch) {
            torch();
            return true;
        } else if (id == R.id.changeCamera) {
            changeCamera();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.torch);
        // The torch item is shown only if the device has a torch and HelpersCamera's check on the
        // selected camera passes.
        if (HelpersCamera.getInstance().hasTorch(this) && HelpersCamera.getInstance().isBackgroundCameraRunning(cameras[indexCameraSelected])) {
            // The icon shows the action a tap will take: torch_off while the torch is lit,
            // torch_on while it is dark.
            item.setIcon(torchON ? R.drawable.torch_off : R.drawable.torch_on);
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        MenuItem changeCamera = menu.findItem(R.id.changeCamera);
        // Switching is offered only when there is more than one camera to cycle through.
        changeCamera.setVisible(cameras.length > 1);
        return true;
    }

    @Override
    public void onPause() {
        // The camera runs only between onResume and onPause, so it is released whenever the
        // activity is not in the foreground. With no camera, onCreate set none up.
        if (barcodeView != null) {
            stopCamera();
        }
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same key and sentinel as in onCreate; a missing value falls back to -1, which lets
        // configCamera pick automatically.
        indexCameraSelected = savedInstanceState.getInt(__EXTRA_CAMERA_INDEX_SELECTED__, __NO_CAMERA_SELECTED__);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeView != null) {
            startCamera();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a rotation or recreation reopens the same camera.
        outState.putInt(__EXTRA_CAMERA_INDEX_SELECTED__, indexCameraSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOff() {
        torchON = false;
        // Makes onPrepareOptionsMenu run again so the torch icon matches the new state.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onTorchOn() {
        torchON = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the scanner with RESULT_CANCELED, the same as the home button.
        goBack();
    }

    /**
     * Private methods
     */

    //UI METHODS
    private void getReferencesLayout() {
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        descriptionTextView = findViewById(R.id.zxing_status_view);

    }

    private void configInitialGUI() {
        descriptionTextView.setPadding(5, 5, 5, 5);
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_description_qr_code_scan));
        ViewGroup.LayoutParams layoutParams = descriptionTextView.getLayoutParams();
        // Stretches the status text across the screen so its background band spans the full width.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        descriptionTextView.setLayoutParams(layoutParams);
    }
    //CONFIG METHODS

    /**
     * Method to configure the QR Code Reader library.
     * @param cameraIndex camera selected. -1 by default.
     * @return intent with the settings selected.
     */
    private Intent configQRCodeReader(int cameraIndex) {
        // The intent is never launched; it only carries these settings into initializeFromIntent
        // in configCamera.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(false);
        integrator.setPrompt(getString(R.string.description_qr_code_scan));
        // cameraIndex is the position in the array from HelpersCamera, passed to the library as
        // the camera id.
        integrator.setCameraId(cameraIndex);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        return integrator.createScanIntent();
    }

    private void configListener() {
        // Lets the view report torch changes through onTorchOn and onTorchOff.
        barcodeView.setTorchListener(this);
    }

    private void configCamera(boolean startAutomatically, boolean isChangingCamera) {
        if (indexCameraSelected == __NO_CAMERA_SELECTED__) {
            //index camera automatically using the background camera.
            indexCameraSelected = HelpersCamera.getInstance().getIndexBackgroundCameraIfAvailable(cameras);
        } else {
            // With a saved or restored index and no switch requested, the index is kept unchanged.
            if (isChangingCamera) {
                ++indexCameraSelected;
                // Advances cyclically: with 2 cameras, index 1 becomes 2, which exceeds
                // cameras.length - 1 = 1, so it wraps to 0.
                indexCameraSelected = indexCameraSelected > cameras.length - 1 ? 0 : indexCameraSelected;
            }
        }
        // The callback is registered first, then initializeFromIntent applies the chosen camera
        // and QR-only settings from configQRCodeReader.
        barcodeView.decodeContinuous(callback);
        barcodeView.initializeFromIntent(configQRCodeReader(indexCameraSelected));
        // Created once and reused on later camera switches.
        if (beepManager == null) {
            beepManager = new BeepManager(this);
        }
        // Only changeCamera asks for an immediate start; on creation onResume does it.
        if (startAutomatically) {
            startCamera();
        }
    }

    //CONTROL METHODS

    /**
     * Method to start the camera.
     * Controls any exception related.
     */
    private void startCamera() {
        try {
            // Any failure opening the camera shows the access error, and dismissing it ends the
            // activity as cancelled.
            barcodeView.resume();
        } catch (Exception ex) {
            showErrorAndFinish();
        }
    }

    /**
     * Method to stop the camera.
     * Controls any exception related.
     */
    private void stopCamera() {
        try {
            // Failures while releasing the camera are handled the same way as failures while
            // starting it.
            barcodeView.pause();
        } catch (Exception ex) {
            showErrorAndFinish();
        }
    }

    //EVENTS METHODS
    /**
     * Method to change the camera.
     * It restarts the camera using the configuration automatically.
     */
    private void changeCamera() {
        //restart camera
        if (torchON) {
            // Turning the torch off first fires onTorchOff, which clears torchON before the old
            // camera is released.
            barcodeView.setTorchOff();
        }
        stopCamera();
        // Advances to the next camera, reinitialises the view and starts it at once.
        configCamera(true, true);
        // Rebuilds the menu because the torch item's visibility depends on the newly selected
        // camera.
        supportInvalidateOptionsMenu();
    }

    /**
     * Method to toggle the torch.
     */
    private void torch() {
        // Only asks the view to toggle; torchON changes when the listener reports back.
        if (!torchON) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }

    /**
     * Method to go back and set the RESULT_CANCELED
     */
    private void goBack() {
        // A cancelled result tells the caller that no URL was produced.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showErrorAndFinish() {
        // The click handler ends the activity through goBack, so the caller receives
        // RESULT_CANCELED.
        Helpers.getInstance().showAlert(this, null, getString(R.string.error_access_camera), null, null, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBack();
            }
        });
    }
}
