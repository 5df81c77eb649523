/*
 * Wraps the AndroidX biometric prompt for weak biometrics and maps its outcomes onto a
 * three-method listener. authenticate builds the prompt on the activity's main executor with a
 * callback from getAuthenticationCallback. That callback reports success, user cancels and errors,
 * and shows the prompt again when the system cancels it. A lockout error sets a static flag for 30
 * seconds, during which isBiometricAvailable returns false even if the hardware is ready.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelvito.core.R;

public class HelpersBiometric {

    /**
     * True only when no lockout wait is active, the biometric permission check passes and the
     * device can authenticate with weak biometrics right now.
     */
    public static boolean isBiometricAvailable(@NonNull final Context context) {
        return !waitingLockout && HelpersPermisos.canAccessBiometrics(context) && BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Static, so it is shared by every HelpersBiometric instance. Only the lockout branch sets it,
     * and only the delayed task posted there clears it.
     */
    static boolean waitingLockout = false;

    public interface BiometricListener {
        void onAuthenticatedBiometric();

        void onCancelBiometric();

        void onErrorBiometric(int errorCode);
    }

    public void authenticate(@NonNull final FragmentActivity activity, @NonNull final BiometricListener listener) {
        final BiometricPrompt.AuthenticationCallback callback = getAuthenticationCallback(activity, listener);
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(activity.getString(R.string.title_dialog_biometric))
                        .setSubtitle(activity.getString(R.string.subtitle_dialog_biometric))
                        .setNegativeButtonText(activity.getString(R.string.cancel_dialog_biometric))
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                        .build()
        );
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback(@NonNull FragmentActivity activity, @NonNull BiometricListener listener) {
        return new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                switch (errorCode) {
                    case BiometricPrompt.ERROR_LOCKOUT://Demasiados intenros fallidos. Permitir nuevos intentos en 30 segundos.
                        waitingLockout = true;
                        // Handler() binds to the calling thread's looper. Callbacks run on the
                        // main executor, so the flag reset runs on the main thread 30,000 ms
                        // later.
                        new Handler().postDelayed(() -> waitingLockout = false, 1000 * 30);
                        listener.onErrorBiometric(errorCode);
                        break;
                    case BiometricPrompt.ERROR_CANCELED:
                        // The listener is not told of this cancel. The prompt keeps reappearing
                        // until success, a user cancel or another error.
                        new Handler().postDelayed(() -> HelpersBiometric.this.authenticate(activity, listener), 500);// Si el sistema cancela el prompt, lo volvemos a lanzar.
                        break;
                    // The user pressed the cancel button text set in authenticate, back or outside.
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        listener.onCancelBiometric();
                        break;
                    default:
                        listener.onErrorBiometric(errorCode);
                        break;
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onAuthenticatedBiometric();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }
}
