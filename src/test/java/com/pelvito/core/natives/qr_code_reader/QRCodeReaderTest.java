/*
 * Checks the QR reader as opened from the drawer item and from a native service. Camera feature
 * and permission are checked before the reader starts, then the decoded text is handled and the
 * reader's result goes back to MainActivity. backCamera fakes a back camera and the beep's media.
 * scan posts a decode result to the scanner view's handler the way its decoder thread does, and
 * result hands the reader's result back by hand. startedAlready pops started intents until one of
 * the asked type is found.
 */
package com.pelvito.core.natives.qr_code_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.UrlWebViewActivity;
import com.pelvito.core.core.helpers.HelpersDataBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR reader as the drawer's item and a native service open it: camera permission and camera
 * checked first, then the text zxing-embedded decodes handed to the reader's callback.
 */
public class QRCodeReaderTest extends AppTest {

    /**
     * The application whose permissions, package features and started activities the tests set and
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCodeScannedFromTheDrawerItemOpensItsScanPageWithTheItemPlus() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // Must run before the reader opens, so that it finds a camera and can play the beep.
        backCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.RecyclerView, "Lector QR");
        QRCodeReaderActivity reader = next(QRCodeReaderActivity.class);

        // "C:121" is a code that becomes a scan page URL.
        scan(reader, "C:121");

        result(main, reader);
        Intent page = startedAlready(UrlWebViewActivity.class);
        int idApp = HelpersDataBase.getInstance().getInstallation().getIdApp();
        // The URL holds the code in lower case, a numeric d: part, the installation id and the
        // language; the URL is also the failure message.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("http://localhost/ayto/scanapp/c:121/d:\\d+/ia:" + idApp + "/lng:es"));
        // Codes scanned from the drawer item also carry "1" as the plus extra.
        assertEquals("1", page.getStringExtra("plus"));
    }

    @Test
    public void aWebAddressScannedFromANativeServiceOpensAsScanned() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        backCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.list_categories, "Servicios");
        click(main, R.id.list_services, "Escanear QR");
        QRCodeReaderActivity reader = next(QRCodeReaderActivity.class);

        // A web address is opened as scanned, with its case kept.
        scan(reader, "https://Sede.Example.org/Tramite");

        result(main, reader);
        assertEquals("https://Sede.Example.org/Tramite", startedAlready(UrlWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void aScanAppAddressGetsTheInstallationAndOtherTextShowsTheErrorUntilAccepted() {
        install("Valle Norte", "Villanueva del Río", "Castellano");
        backCamera();
        // Built directly rather than from MainActivity, so its result is read from the reader
        // itself.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();

        scan(reader, "hola");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // Plain text shows the error_qr_code dialog.
        assertEquals(reader.getString(R.string.error_qr_code), message(error));
        scan(reader, "http://localhost/ayto/otra");
        // While that error is open, even an address does not end the reader.
        assertFalse(reader.isFinishing());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the error is accepted, a scan app address, matched regardless of case, ends the
        // reader. The result gets the installation id and language appended to it.
        scan(reader, "HTTP://localhost/ayto/ScanApp/c:121");
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("HTTP://localhost/ayto/ScanApp/c:121/ia:" + HelpersDataBase.getInstance().getInstallation().getIdApp() + "/lng:es",
                shadowOf(reader).getResultIntent().getStringExtra(QRCodeReaderActivity.__EXTRA_URL_PARAM_RESULT__));
    }

    @Test
    public void thePermissionIsAskedFirstAndARefusalIsToldSo() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        backCamera();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.RecyclerView, "Lector QR");

        // The permission is asked before the reader starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedAlready(QRCodeReaderActivity.class));
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // A denial leaves the reader closed and shows no_permission_camera in a snackbar.
        main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedAlready(QRCodeReaderActivity.class));
        assertEquals(main.getString(R.string.no_permission_camera), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());

        // A later grant through the same request code starts the reader.
        main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedAlready(QRCodeReaderActivity.class) != null);
    }

    @Test
    public void aDeviceWithoutCameraIsToldSo() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        // Without the camera feature, the permission is never asked and only no_camera_available
        // is shown.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(main, R.id.RecyclerView, "Lector QR");

        assertEquals(main.getString(R.string.no_camera_available), message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(startedAlready(QRCodeReaderActivity.class));
    }

    @Test
    public void aReaderThatFindsNoCameraEndsAfterItsError() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The camera feature is on but no camera is added to CameraManager, so the reader fails to
        // open one.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only one dialog is shown for the failure.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(reader.getString(R.string.error_access_camera), message(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        // Accepting the error ends the reader with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    }

    /** A device with a camera facing away from the screen, and a speaker for the scan's beep. */
    private void backCamera() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "beep@" + offset);
        // The beep's source gets a 200 ms duration and no prepare delay, so the fake player can
        // prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Camera "0" faces away from the screen, which is the lens the reader opens.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** A decoded QR code, delivered to the scanner view's result handler as its decoder thread does. */
    private static void scan(QRCodeReaderActivity reader, String text) {
        DecoratedBarcodeView view = reader.findViewById(R.id.zxing_barcode_scanner);
        // resultHandler is read by reflection because the scanner view does not expose it.
        Handler handler = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        // The result carries only the text and the QR format; raw bytes, points and the source
        // image are null.
        Message.obtain(handler, R.id.zxing_decode_succeeded, new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the reader's result back to the screen that opened it, as the system does. */
    private static void result(MainActivity main, QRCodeReaderActivity reader) {
        assertTrue(reader.isFinishing());
        // The reader must already be finishing before its result is handed over.
        shadowOf(main).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    /** The next activity of that type the app has started already, if any (no wait). */
    private Intent startedAlready(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null || !type.getName().equals(started.getComponent().getClassName())));
        return started;
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
