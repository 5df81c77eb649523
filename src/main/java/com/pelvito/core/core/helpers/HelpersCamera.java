/*
 * Checks for a camera and the camera permission before opening the QR code reader activity, and
 * answers queries about the device's cameras. checkPermissionCameraAndLaunchCameraActivity does
 * one of three things: it shows an alert when the device has no camera, requests the permission
 * using the permission request code, or goes straight to launchCameraActivity with the result
 * request code. getCamerasAvailable returns CameraCharacteristics as plain Objects, which the two
 * facing helpers cast back to find or test a back-facing lens.
 */
package com.pelvito.core.core.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.pelvito.core.R;
import com.pelvito.core.natives.qr_code_reader.QRCodeReaderActivity;

public class HelpersCamera {

    private static volatile HelpersCamera instance;

    public static synchronized HelpersCamera getInstance() {
        if (HelpersCamera.instance == null) {
            HelpersCamera.instance = new HelpersCamera();
        }
        return HelpersCamera.instance;
    }

    private HelpersCamera() {
    }

    /**
     * @param activity            La actividad sobre la que se lanzará el actividad de la cámara.
     * @param intRequestCode      El código a asignar que se devolverá cuando el lanzamiento de la actividad termine.
     * @param activateTransitions Si queremos aplicar las transiciones.
     */
    public void checkPermissionCameraAndLaunchCameraActivity(@NonNull final Activity activity, @Nullable final Fragment fragment, final int intRequestCodePermission, final int intRequestCode, final boolean activateTransitions) {
        // A non-null fragment supplies the context and is also the target passed to the permission
        // request; otherwise the activity serves as both.
        final Context context = fragment != null ? fragment.getContext() : activity;
        if (getInstance().exitsCameraInDevice(context)) {
            // When the permission is missing, only the request is made, and launchCameraActivity
            // is not called in this pass.
            if (!HelpersPermisos.canAccessCamera(context)) {
                HelpersPermisos.requestPermission((fragment != null ? fragment : activity), new String[]{Manifest.permission.CAMERA}, intRequestCodePermission);
            } else {
                launchCameraActivity(activity, fragment, intRequestCode, activateTransitions);
            }
        } else {
            Helpers.getInstance().showAlert(context, null, context.getString(R.string.no_camera_available), null, null, false, null);
        }
    }

    public boolean exitsCameraInDevice(@NonNull final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean hasTorch(@NonNull final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    @Nullable
    public Object[] getCamerasAvailable(@NonNull final Context context) {
        Object[] characteristics = null;
        try {
            @SuppressLint("ServiceCast") final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                final String[] cameraIds = manager.getCameraIdList();
                characteristics = new Object[cameraIds.length];
                for (int i = 0; i < cameraIds.length; i++) {
                    final CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraIds[i]);
                    characteristics[i] = cameraCharacteristics;
                }
            }
        } catch (final Exception e) {
            return null;
        }
        return characteristics;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getIndexBackgroundCameraIfAvailable(@NonNull final Object[] characteristicsObjects) {
        int index = 0;
        for (int i = 0; i < characteristicsObjects.length; i++) {
            final CameraCharacteristics characteristics = (CameraCharacteristics) characteristicsObjects[i];
            final int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                index = i;
                break;
            }
        }
        return index;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isBackgroundCameraRunning(final Object characteristicObject) {
        final CameraCharacteristics characteristics = (CameraCharacteristics) characteristicObject;
        final int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        return facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    /**
     * @param activity            La actividad sobre la que se lanzará el actividad de la cámara.
     * @param intRequestCode      El código a asignar que se devolverá cuando el lanzamiento de la actividad termine.
     * @param activateTransitions Si queremos aplicar las transiciones.
     */
    public void launchCameraActivity(@NonNull final Activity activity, @Nullable final Fragment fragment, final int intRequestCode, final boolean activateTransitions) {
        // Starting from the fragment delivers the result to that fragment's onActivityResult with
        // intRequestCode. The slide transition is applied to the activity in both cases.
        final Intent iCamara = new Intent(activity, QRCodeReaderActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(iCamara, intRequestCode);
        } else {
            activity.startActivityForResult(iCamara, intRequestCode);

        }
        if (activateTransitions) {
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }
}
