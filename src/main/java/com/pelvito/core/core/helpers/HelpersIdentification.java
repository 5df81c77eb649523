/*
 * Runs the user identification (login) flow for each municipality id and tracks which callers are
 * waiting for its result. A login call pushes a pending request onto a stack and opens
 * IdentificationActivity. That screen calls one of the checkLogin methods, which send the
 * credentials through RestTask with this object as the callback. updateLogin receives the reply,
 * stores the login data through HelpersDataBase, may offer fingerprint login, and then
 * successLogin pops the top request, notifies its launcher and closes the screen. Whether
 * fingerprint is used is reported to the backend, with a per-municipality retry counter stored as
 * JSON in the default SharedPreferences.
 */
package com.pelvito.core.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelvito.core.ActivityBase;
import com.pelvito.core.IdentificationActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.enumerados.WS_TipoCredenciales;
import com.pelvito.core.core.enumerados.WS_TipoLogin;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateLoginInterface;
import com.pelvito.core.model.data.IdentificationData;
import com.pelvito.core.model.data.LoginData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.response.LoginResponse;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Single shared instance that RestTask reports to through updateLogin. The pending-request stack,
 * the weak reference to the identification screen and the fingerprint-offer counter are shared by
 * every municipality, so a request for one municipality can affect the state seen by another.
 */
public class HelpersIdentification implements UpdateLoginInterface
{
    private static final boolean __FORCE_EXCLUSIVES_CREDENTIALS__ = true;

    /**
     * Used as a modulus on optionalUseFingerPrint: the fingerprint offer appears when the counter
     * is 0, 3, 6 and so on. After the user declines at 0 the counter becomes 1, the next two
     * logins pass silently (1 to 2, 2 to 3), and the third one shows the offer again.
     */
    private static final int __RETRY_EVERY_N_TIMES_TO_USE_TOUCH_ID__ = 3; // cada cuantas opciones ofrece la huella
    /**
     * Starting value of the per-municipality retry counter written by sendUseFingerPrintToBackend.
     * Each failed report lowers it by one, so with 5 the fifth failure brings it to 0 and the
     * entry is removed, which stops further resends.
     */
    private static final int __MAX_ATTEMPTS_STATUS_TOUCH_ID__ = 5; // max reintentos de notificar estado de uso de huella al backend por SharedPreferences

    /**
     * Query parameter that checkLoginRS looks for in the finish URL of the social-network login.
     */
    private static final String __LOGIN_PARAM_NAME_RED_SOCIAL_URL_FINISHED__ = "reg";
    /**
     * Value that parameter must have, compared without regard to case, for the social login to
     * count as successful.
     */
    private static final String __LOGIN_PARAM_RESPONSE_RED_SOCIAL_URL_FINISHED__ = "OK";
    /**
     * Preferences key that holds the Gson JSON of a MapWrapper, mapping municipality id to
     * remaining report attempts.
     */
    public static final String __SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__ = "syncStatusFingerPrintDWithBackend";

    /**
     * Preferences flag recording that encryptCredentials has already migrated the stored
     * credentials.
     */
    private static final String __ENCRYPTED_CREDENTIALS__ = "encryptedCredentials";

    /**
     * Written only inside the synchronized getInstance.
     */
    private static volatile HelpersIdentification instance;
    /**
     * Application context, so the singleton never holds an Activity beyond its lifetime.
     */
    private Context context;
    /**
     * Pending identification requests, newest on top. successLogin and
     * checkAndContinueIdentificationWorkFlow serve the top entry, and the clear and remove methods
     * cancel entries.
     */
    private Stack<UserLoginIdentification> userLoginIdentificationStack;
    /**
     * Weak, so a destroyed screen can be collected. doLogin, checkLoginRS and
     * setIdentificationActivity set it, and clearAllUserIdentifications sets it to null.
     */
    private WeakReference<IdentificationActivity> identificationActivity;
    /**
     * Counts logins that passed without showing the fingerprint offer. Each place that resets it
     * to 0 makes sure the next eligible login asks again.
     */
    private int optionalUseFingerPrint;

    /**
     * Result callbacks for a caller of login. Success comes from successLogin or
     * checkAndContinueIdentificationWorkFlow, and cancellation from
     * removeAllUserIdentificationWithIdMunicipy or clearAllUserIdentifications.
     */
    public interface IdentificationInterface
    {
        public void identificationUserLoginCanceled(Object optionalParam, TypeFromIdentification typeFromIdentification);
        public void identificationUserLoginSuccessfully(Object optionalParam, TypeFromIdentification typeFromIdentification);
    }

    /**
     * One pending request. The launcher is held weakly, so if the caller has been collected its
     * callback is skipped without error.
     */
    private class UserLoginIdentification
    {
        int idMunicipy;
        WeakReference<IdentificationInterface> launcher;
        Object optionalParam;
        TypeFromIdentification typeFromIdentification;

        UserLoginIdentification(int idMunicipy, IdentificationInterface launcher, Object optionalParam, TypeFromIdentification typeFromIdentification)
        {
            this.idMunicipy = idMunicipy;
            this.launcher = new WeakReference<IdentificationInterface>(launcher);
            this.optionalParam = optionalParam;
            this.typeFromIdentification = typeFromIdentification;
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private HelpersIdentification(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * The first call creates the instance and its stack. Later calls return the same object and
     * ignore their context argument.
     */
    public static synchronized HelpersIdentification getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new HelpersIdentification(context);
            instance.userLoginIdentificationStack = new Stack<UserLoginIdentification>();
        }
        return instance;
    }

    // indica si alguna entidad tiene credenciales en confianza con usuario de backend
    private boolean checkConfianceEntitities()
    {
        for (ParamData paramData: HelpersDataBase.getInstance().readAllParamData())
        {
            // Both conditions must hold: the entity has trusted credential type and the
            // backend-user flag is set. An empty parameter list yields false.
            if (paramData.getTypeCredentialsEnum() == WS_TipoCredenciales.TIPO_CREDENCIAL_EN_CONFIANZA && paramData.isBkUsuario())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This and the following save/reset helpers are thin wrappers that write one group of
     * identification fields for a municipality through HelpersDataBase.
     */
    private void saveAppUserLogin(int idMunicipy, boolean userLogin)
    {
        HelpersDataBase.getInstance().updateIdentificationWithUserLogin(idMunicipy, userLogin);
    }

    private void saveAppUserNameUP(int idMunicipy, String userNameUP)
    {
        HelpersDataBase.getInstance().updateIdentificationWithUserNameUP(idMunicipy, userNameUP);
    }

    private void saveAppDataPadron(int idMunicipy, String nombre, String apellidoA, String apellidoB, String fnac, String numDocPadron)
    {
        HelpersDataBase.getInstance().updateIdentificationPadron(idMunicipy, nombre, apellidoA, apellidoB, fnac, numDocPadron);
    }

    private void saveAppTypeDocIDAndAppNumDoc(int idMunicipy, WS_DocumentTypeLogin typeDocID, String numDocID)
    {
        HelpersDataBase.getInstance().updateIdentificationWithTypeDocAndNumDoc(idMunicipy, typeDocID, numDocID);
    }

    private void saveAppUseFingerPrint(int idMunicipy, boolean useFingerPrint)
    {
        HelpersDataBase.getInstance().updateIdentificationWithUseFingerPrint(idMunicipy, useFingerPrint);
    }

    /**
     * Reset helpers overwrite with empty values or defaults instead of deleting the identification
     * record.
     */
    private void resetAppUserNameUP(int idMunicipy)
    {
        HelpersDataBase.getInstance().updateIdentificationWithUserNameUP(idMunicipy, "");
    }

    private void resetAppDataPadron(int idMunicipy)
    {
        HelpersDataBase.getInstance().updateIdentificationPadron(idMunicipy, "", "","", "", "");
    }

    private void resetAppTypeDocIDAndAppNumDoc(int idMunicipy)
    {
         // DOCUMENT_TYPE_NONE together with an empty number marks that no document credentials are
         // stored.
         HelpersDataBase.getInstance().updateIdentificationWithTypeDocAndNumDoc(idMunicipy, WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE, "");
    }

    private void resetUseFingerPrint(int idMunicipy)
    {
        HelpersDataBase.getInstance().updateIdentificationWithUseFingerPrint(idMunicipy, false);
    }

    /**
     * Only the URL is lowercased before the prefix test, so a match is possible only when the
     * prefix returned by TypeCheckURL is itself lowercase.
     */
    public static boolean isLoginURL(String url)
    {
        return url.toLowerCase().startsWith(TypeCheckURL.getUrlFinish(TypeCheckURL.CHECK_URL_LOGIN));
    }

    public static boolean isLogoutURL(String url)
    {
        return url.toLowerCase().startsWith(TypeCheckURL.getUrlFinish(TypeCheckURL.CHECK_URL_LOGOUT));
    }

    /**
     * Returns true when the identification screen was launched, so the caller should wait for an
     * IdentificationInterface callback. Returns false when nothing was started, either because
     * identification is turned off in resources or because the level requires no action.
     */
    public boolean login(int idMunicipy, IdentificationInterface launcher, Object optionalParam, WS_TipoSecurity securityLevel, TypeFromIdentification typeFromIdentification)
    {
        if (!context.getResources().getBoolean(R.bool.identification_enabled))
            return false;

        switch (securityLevel)
        {
            case SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION:
                /* Si ya tengo el al usuario identificado, no tengo que mostrar nada y ya se lo considera identificado
                 Verificación de no bloqueante */
                if (HelpersDataBase.getInstance().readIdentification(idMunicipy).getUserLoginBoolean())
                    return false;
                else
                    launchIdentificationActivity(idMunicipy, launcher, optionalParam, typeFromIdentification);
                // Also returned after launching when the user was not yet logged in.
                return true;

            case SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION_FORZADA: // verificación bloqueante
                launchIdentificationActivity(idMunicipy, launcher, optionalParam, typeFromIdentification);
                return true;

            // Any other security level needs no identification, so the caller proceeds at once.
            default:
                return false;
        }
    }

    /**
     * Overload driven by the municipality's ParamData. It first aligns the stored login state with
     * whether credentials are trusted, then shows the forced login wall when it is required and
     * the user is not logged in. Otherwise it may close or rewind a screen that was opened for
     * installation. Returns true only when the forced login is launched.
     */
    public boolean login(IdentificationInterface launcher, Object optionalParam, TypeFromIdentification typeFromIdentification, ParamData paramData)
    {
        if (!context.getResources().getBoolean(R.bool.identification_enabled))
            return false;

        int idMunicipy = paramData.getIdMun();
        boolean loginWall = paramData.isLogin(); /* tiene muro de login */
        boolean isCredentialsInConfiance = paramData.isBkUsuario();

        // Without trusted credentials the stored login and fingerprint choice are cleared, so the
        // user has to identify again next time.
        if (!isCredentialsInConfiance)
        {
            // está distinguido por entidad y no está usuario. Si vuelvo estar en la misma entidad sin usuario, debe pedirse nuevamente.
            saveAppUserLogin(idMunicipy, false);
            resetUseFingerPrint(idMunicipy);
            optionalUseFingerPrint = 0; // reset opcion de uso de huella si se elimina las credenciales, para volverla a consultar
        }
        else if (typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_CONFIG || typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY)
        {
            // With trusted credentials, a configuration change or hot municipality switch marks
            // the user as already logged in.
            saveAppUserLogin(idMunicipy, true);
            optionalUseFingerPrint = 0; // reset opcion de uso de huella, para volverla a consultar
        }

        boolean requiredWall;
        // Example: the wall flag is true and the stored login is false, so requiredWall is true
        // and the blocking login is launched. If the stored login is true, the wall is skipped.
        if (loginWall == true /* si tiene requerido el muro de login */ &&
            HelpersDataBase.getInstance().readIdentification(idMunicipy).getUserLoginBoolean() == false /* si no hay credenciales */)
        {
            requiredWall = true;
        }
        else
        {
            requiredWall = false;
        }

        if (requiredWall /* tiene muro de login y no está logueado */)
        {
            // muestro el muro de login forzado
            return login(idMunicipy, launcher, optionalParam, WS_TipoSecurity.SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION_FORZADA, typeFromIdentification);
        }

        // caso especial, cuando bloqueo con muro de login la app, y luego elijo no loguearme y está con el isLogin del param en false.
        IdentificationActivity identificationActivity = getIdentificationActivity();
        // Applies only when the entity no longer requires the wall but the screen is still open
        // for an installation request.
        if (loginWall == false /* no tiene muro de login */ &&
            identificationActivity != null &&
            identificationActivity.getTypeFromIdentification() == TypeFromIdentification.FROM_INSTALLATION)
        {
            // Only the installation request is pending, so successLogin pops it, notifies it and
            // closes the screen.
            if (userLoginIdentificationStack.size() == 1) // es la única iniciación
            {
                successLogin(); // obligo a cerrar la activity
            }
            else // hay otras iniciaciones en pila, limpio y continuo
            {
                // Other requests are waiting, so the installation state is reset and the top entry
                // is dropped. The screen is then re-labelled with the origin of the request that
                // is now on top.
                HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__NINGUNO__);
                userLoginIdentificationStack.pop(); // eliminando la instalación
                // Reads the new top of the stack without removing it.
                UserLoginIdentification userLoginIdentification = userLoginIdentificationStack.get(userLoginIdentificationStack.size() - 1);
                identificationActivity.setTypeFromIdentification(userLoginIdentification.typeFromIdentification);
            }
        }

        return false; // devuelvo false pues no me voy a autenticar
    }

    ///////////////////////

    private class MapWrapper
    {
        /**
         * Gson target for the preferences JSON. Entries are municipality id mapped to remaining
         * attempts to report the fingerprint status.
         */
        Hashtable<Integer, Integer> map = new Hashtable<Integer,Integer>();
    }

    /**
     * Returns the remaining report attempts for the municipality, or 0 when the preference is
     * absent or has no entry for it.
     */
    private int getNumAttemptsStatusFingerPrint(int idMunicipy)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String statusFingerPrintWithBackend = sharedPreferences.getString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, null);
        if (statusFingerPrintWithBackend != null)
        {
            MapWrapper mapWrapper = new Gson().fromJson(statusFingerPrintWithBackend, MapWrapper.class);
            return mapWrapper.map.containsKey(idMunicipy) ? mapWrapper.map.get(idMunicipy) : 0;
        }

        return 0;
    }

    /**
     * Reads, updates and rewrites the whole JSON map, creating it when the preference does not
     * exist yet.
     */
    private void saveNumAttempsStatusFingerPrint(int idMunicipy, int numAttempts)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String statusFingerPrintWithBackend = sharedPreferences.getString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, null);
        MapWrapper mapWrapper;
        if (statusFingerPrintWithBackend == null)
        {
            mapWrapper = new MapWrapper();
        }
        else
        {
            mapWrapper = new Gson().fromJson(statusFingerPrintWithBackend, MapWrapper.class);
        }
        mapWrapper.map.put(idMunicipy, numAttempts);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, new Gson().toJson(mapWrapper));
        editor.apply();
    }

    /**
     * Resends the fingerprint status for every municipality whose counter is above zero, using the
     * value currently stored in the database. Each reply comes back through updateLogin, which
     * clears the counter on success or decreases it on failure.
     */
    void syncStatusFingerPrintToBackendIfNecessary()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String statusFingerPrintWithBackend = sharedPreferences.getString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, null);
        if (statusFingerPrintWithBackend != null)
        {
            MapWrapper mapWrapper = new Gson().fromJson(statusFingerPrintWithBackend, MapWrapper.class);
            for (Integer idMunicipy: mapWrapper.map.keySet())
            {
                if (mapWrapper.map.get(idMunicipy) > 0)
                {
                    updateStatusFingerPrint(idMunicipy, HelpersDataBase.getInstance().readIdentification(idMunicipy).getUseFingerPrintBoolean());
                }
            }
        }
    }
    /**
     * Called on a successful report or when attempts run out. The preference key is removed
     * entirely once the map is empty, so later reads return 0 right away.
     */
    private void clearNumAttempsStatusFingerPrint(int idMunicipy)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String statusFingerPrintWithBackend = sharedPreferences.getString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, null);
        if (statusFingerPrintWithBackend != null)
        {
            MapWrapper mapWrapper = new Gson().fromJson(statusFingerPrintWithBackend, MapWrapper.class);
            if (mapWrapper != null)
            {
                // elimino la entrada al recibir un ok del servidor, o si alcanzo el limite
                mapWrapper.map.remove(idMunicipy);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if (mapWrapper.map.size() > 0)
                {
                    editor.putString(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__, new Gson().toJson(mapWrapper));
                }
                else
                {
                    editor.remove(__SYNC_STATUS_FINGER_PRINT_WITH_BACKEND__);
                }
                editor.apply();

            }
        }
    }

    /**
     * Example: a stored 5 becomes 4 and is saved. A stored 1 becomes 0, so the entry is cleared. A
     * missing entry reads as 0, becomes -1, and is also cleared.
     */
    private void decreaseNumAttempsStatusFingerPrint(int idMunicipy)
    {
        int numAttempts = getNumAttemptsStatusFingerPrint(idMunicipy);

        numAttempts = numAttempts - 1;
        if (numAttempts > 0)
        {
            saveNumAttempsStatusFingerPrint(idMunicipy, numAttempts);
        }
        else
        {
            clearNumAttempsStatusFingerPrint(idMunicipy);
        }
    }

    /**
     * Completes the top request. It pops that request and calls its launcher's success callback if
     * the launcher is still alive, then closes the screen if it still exists. On an empty stack it
     * only closes the screen.
     */
    private void successLogin()
    {
        if (!userLoginIdentificationStack.isEmpty())
        {
            UserLoginIdentification userLoginIdentification = userLoginIdentificationStack.pop();
            if (userLoginIdentification.typeFromIdentification == TypeFromIdentification.FROM_INSTALLATION)
            {
                // tras la instalación, verifico el cambio de estado de las notificaciones en la configuración del dispositivo
                HelpersNotifications.getInstance().verificarCambioDeEstadoNotificacioneSettingsDevice();
            }
            if (userLoginIdentification.launcher.get() != null)
            {
                userLoginIdentification.launcher.get().identificationUserLoginSuccessfully(userLoginIdentification.optionalParam,
                        userLoginIdentification.typeFromIdentification);
            }
        }
        if (identificationActivity != null && identificationActivity.get() != null)
        {
            identificationActivity.get().finish();
        }
    }

    /**
     * Brings an already open identification screen to the front with a new origin instead of
     * creating a second one. The toast extra is false only for installation.
     */
    private void updateIdentificationActivity(Context context, TypeFromIdentification typeFromIdentification)
    {
        Intent launchIntent = new Intent(context, IdentificationActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        launchIntent.putExtra("paramTypeFromIdentification", typeFromIdentification);
        launchIntent.putExtra("paramShowToast", (typeFromIdentification != TypeFromIdentification.FROM_INSTALLATION));
        context.startActivity(launchIntent);
    }

    /**
     * Biometric login is offered only when the entity enables identification H, the user is logged
     * in, fingerprint was chosen, and the device has biometrics available.
     */
    private void launchIdentificationActivity(Context context, int idMunicipy, TypeFromIdentification typeFromIdentification, ParamData paramData)
    {
        IdentificationData identificationData = HelpersDataBase.getInstance().readIdentification(idMunicipy);
        boolean usePin = HelpersDataBase.getInstance().readParamFromMunicipy(idMunicipy).isIdentificationH();
        boolean useBiometric = (usePin && identificationData.getUserLoginBoolean() && identificationData.getUseFingerPrintBoolean() && HelpersBiometric.isBiometricAvailable(context));

        Intent launchIntent = new Intent(context, IdentificationActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        launchIntent.putExtra("paramIdMunicipy", idMunicipy);
        launchIntent.putExtra("paramTypeFromIdentification", typeFromIdentification);
        launchIntent.putExtra("paramUseFingerPrint", useBiometric);
        context.startActivity(launchIntent);

        // Resets help display for the session, so help is shown again in the identification
        // screen.
        if (typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_CONFIG)
        {
            // se va a mostrar una activity del módulo de Identificación, debo asegurarme que se vuelva a consultar la ayuda.
            HelpersHelp.getInstance().resetHelpDisplayedOnceSession();
        }

        // valido que use huella identificación y que falló (que no lo usa y que lo tengo en true, por lo que se deshabilito fuera), resetar al backend
        if (usePin && !useBiometric && identificationData.getUseFingerPrintBoolean())
        {
            // Runs when fingerprint was chosen but biometrics are no longer usable. The choice is
            // reset locally and reported to the backend as false.
            optionalUseFingerPrint = 0; // reset vueltas pedidas
            sendUseFingerPrintToBackend(idMunicipy, false);
        }
    }

    /**
     * Synchronized because it reads and changes the shared stack and the screen reference. Does
     * nothing when the municipality has no parameters. While the screen is open for an
     * installation, a new request is not pushed or launched, but help is still checked.
     */
    private synchronized void launchIdentificationActivity(int idMunicipy, IdentificationInterface launcher, Object optionalParam, TypeFromIdentification typeFromIdentification)
    {
        ParamData paramData = HelpersDataBase.getInstance().readParamFromMunicipy(idMunicipy);
        if (paramData == null)
            return;

        // The current foreground activity is used as the context that starts the identification
        // screen.
        Activity activity = ActivityBase.getCurrentActivity(); // obtengo la actividad actual desde la que se lanza la identificación

        IdentificationActivity identificationActivity = getIdentificationActivity();

        if (identificationActivity == null || identificationActivity.getTypeFromIdentification() != TypeFromIdentification.FROM_INSTALLATION)
        {
            UserLoginIdentification userLoginIdentification = new UserLoginIdentification(idMunicipy, launcher, optionalParam, typeFromIdentification);
            userLoginIdentificationStack.push(userLoginIdentification);

            // No screen is open, so a new one is started for this municipality.
            if (identificationActivity == null)
            {
                launchIdentificationActivity(activity, idMunicipy, typeFromIdentification, paramData);
            }
            else
            {
                if (identificationActivity.getIdMunicipy() != idMunicipy)
                {
                    // debo cerrar las identificaciones existentes en la stack para el municipio anterior
                    int oldIdMunicipy = identificationActivity.getIdMunicipy();
                    // The new municipality's screen is launched first. Then every pending request
                    // of the previous municipality is cancelled and removed. The entry just pushed
                    // has the new id, so it survives the removal.
                    launchIdentificationActivity(activity, idMunicipy, typeFromIdentification, paramData); // obtengo la nueva entidad
                    removeAllUserIdentificationWithIdMunicipy(oldIdMunicipy); // y elimino la anterior
                }
                else
                {
                    // tengo la activity identificación abierta y es el mismo municipio, debo actualizar la activity para llevarle el nuevo contexto
                    updateIdentificationActivity(activity, typeFromIdentification);
                }
            }
        }

        // muestro si existe la ayuda (dentro de la activity identificación)
        HelpersHelp.getInstance().checkHelpType(paramData);
    }

    /**
     * Cancels and removes every pending request for the municipality. It removes through the
     * iterator so that the stack can be changed while it is being walked.
     */
    private void removeAllUserIdentificationWithIdMunicipy(int idMunicipy)
    {
        Iterator<UserLoginIdentification> iterator = userLoginIdentificationStack.iterator();

        while (iterator.hasNext())
        {
            UserLoginIdentification userLoginIdentification = iterator.next();
            if (userLoginIdentification.idMunicipy == idMunicipy)
            {
                if (userLoginIdentification.launcher != null && userLoginIdentification.launcher.get() != null)
                {
                    userLoginIdentification.launcher.get().identificationUserLoginCanceled(userLoginIdentification.optionalParam, userLoginIdentification.typeFromIdentification);
                }
                iterator.remove();
            }
        }
    }

    /**
     * The screen counts as open only if IdentificationActivity reports it is running and the weak
     * reference still points to it.
     */
    private IdentificationActivity getIdentificationActivity()
    {
        if (IdentificationActivity.isRunning() && identificationActivity != null && identificationActivity.get() != null)
        {
            return identificationActivity.get();
        }
        return null;
    }

    /**
     * Pops the top request and reports success, without touching stored login data or closing the
     * screen.
     */
    public void checkAndContinueIdentificationWorkFlow()
    {
        if (!userLoginIdentificationStack.empty())
        {
            UserLoginIdentification userLoginIdentification = userLoginIdentificationStack.pop();
            if (userLoginIdentification.launcher.get() != null)
            {
                userLoginIdentification.launcher.get().identificationUserLoginSuccessfully(userLoginIdentification.optionalParam,
                        userLoginIdentification.typeFromIdentification);
            }
        }
    }

    public void cancelLogin()
    {
        // Cancelling is the same as dropping every pending request.
        clearAllUserIdentifications();
    }

    /**
     * Notifies cancellation for each pending request, walking the stack from oldest to newest. It
     * then empties the stack and closes the screen.
     */
    public void clearAllUserIdentifications()
    {
        for (UserLoginIdentification userLoginIdentification: userLoginIdentificationStack)
        {
            if (userLoginIdentification.launcher != null && userLoginIdentification.launcher.get() != null)
            {
                userLoginIdentification.launcher.get().identificationUserLoginCanceled(userLoginIdentification.optionalParam, userLoginIdentification.typeFromIdentification);
            }
        }

        userLoginIdentificationStack.clear();
        if (identificationActivity != null && identificationActivity.get() != null)
        {
            identificationActivity.get().finish();
        }

        // Cleared so that getIdentificationActivity returns null and the next login opens a fresh
        // screen.
        identificationActivity = null;
    }

    public void checkLoginUP(IdentificationActivity identificationActivity,
                             int idMunicipy,
                             TypeFromIdentification typeFromIdentification,
                             String userNameUP,
                             String passwordUP,
                             boolean saveCredentials)
    {
        // Username and password login. Only the user and password slots are filled, and the rest
        // of the request is null.
        doLogin(identificationActivity, idMunicipy, typeFromIdentification, WS_TipoLogin.TIPO_LOGIN_CON_USR_PWD, false, userNameUP, passwordUP, null, null,
                null, null, null, null, null, saveCredentials);
    }

    public void checkLoginPadron(IdentificationActivity identificationActivity,
                             int idMunicipy,
                             TypeFromIdentification typeFromIdentification,
                             String nombre,
                             String apellidoA,
                             String apellidoB,
                             String fnac,
                             String numDocID,
                             boolean saveCredentials)
    {
        // Census (padron) login using name, surnames, birth date and document number.
        doLogin(identificationActivity, idMunicipy, typeFromIdentification, WS_TipoLogin.TIPO_LOGIN_CON_PADRON, false, null, null, null, null,
                nombre, apellidoA, apellidoB, fnac, numDocID, saveCredentials);
    }

    public void checkLoginFingerPrint(IdentificationActivity identificationActivity, int idMunicipy, TypeFromIdentification typeFromIdentification)
    {
        // Fingerprint login sends no credentials, sets isHuella to true and never asks to save
        // credentials.
        doLogin(identificationActivity, idMunicipy, typeFromIdentification, WS_TipoLogin.TIPO_LOGIN_CON_HUELLA, true, null, null, null, null,
                null, null, null,null,null, false);
    }

    public void checkLoginID(IdentificationActivity identificationActivity, int idMunicipy, TypeFromIdentification typeFromIdentification, WS_DocumentTypeLogin typeDocID, String numDocID, boolean saveCredentials)
    {
        // First step of the identity SDK login. A successful reply carries a ticket that leads to
        // launchConfirmTicketDialogSDK.
        doLogin(identificationActivity, idMunicipy, typeFromIdentification, WS_TipoLogin.TIPO_LOGIN_CON_IDENTIDAD_SDK_1, false, null, null, typeDocID, numDocID,
                    null, null, null, null, null, saveCredentials);
    }

    public void checkLoginRS(IdentificationActivity identificationActivity, int idMunicipy, TypeFromIdentification typeFromIdentification, String finishURL)
    {
        // No backend call is made. The result is read from the finish URL; for example a URL
        // ending with reg=ok counts as success, while a missing parameter or any other value
        // leaves the state unchanged.
        Map<String, String> paramsFromURL = Helpers.getInstance().getParametersFromURL(finishURL);

        if (paramsFromURL.containsKey(__LOGIN_PARAM_NAME_RED_SOCIAL_URL_FINISHED__))
        {
            // existe el parámetro de salida en la URL que estoy observando, verifico si el valor del parám.
            if (paramsFromURL.get(__LOGIN_PARAM_NAME_RED_SOCIAL_URL_FINISHED__).equalsIgnoreCase(__LOGIN_PARAM_RESPONSE_RED_SOCIAL_URL_FINISHED__))
            {
                // Login is saved and the screen reference is stored before the finish step,
                // because checkUseFingerPrintAndSuccessLoginAndFinish does nothing without a live
                // screen.
                saveAppUserLogin(idMunicipy, true);
                this.identificationActivity = new WeakReference<IdentificationActivity>(identificationActivity);
                checkUseFingerPrintAndSuccessLoginAndFinish(idMunicipy, typeFromIdentification);
            }
        }
    }

    /**
     * After a finished identification, origins other than a configuration change or hot
     * municipality switch, such as installation, start the municipality through RestTask.
     */
    private void checkStartWithTypeIdentification(TypeFromIdentification typeFromIdentification)
    {
        if (typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_CONFIG || typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY)
        {
            // estoy navegando por dentro y venía de la activity identification, no hago más nada.
        }
        else // inicio desde una instalación
        {
            RestTask.getInstance(context).startMunicipy(false, false);
        }
    }

    private void doLogin(IdentificationActivity identificationActivity, int idMunicipy, TypeFromIdentification typeFromIdentification, WS_TipoLogin tipoLogin,
                         boolean isHuella, String usuario, String password, WS_DocumentTypeLogin documentTypeLogin, String numDoc,
                         String pnombre, String papellidoA, String papellidoB, String pfechanac, String numDocPadron, boolean saveCredentials)
    {
        // The progress dialog shown here is hidden at the start of updateLogin.
        Helpers.getInstance().showProgressDialog(identificationActivity, R.string.verifying_credentials_identification);

        this.identificationActivity = new WeakReference<IdentificationActivity>(identificationActivity);
        // This object is registered as the callback before the request, so that the reply reaches
        // updateLogin.
        RestTask.getInstance(identificationActivity).setLoginInterface(this);
        RestTask.getInstance(identificationActivity).loginService(idMunicipy, typeFromIdentification, tipoLogin, isHuella, usuario, password, documentTypeLogin, numDoc,
                                                                  pnombre, papellidoA, papellidoB, pfechanac, numDocPadron, saveCredentials, null);
    }

    /**
     * Final step of a successful credential login. It either completes at once or first offers
     * fingerprint login, and in both cases it ends with successLogin followed by the start check.
     * Nothing happens if the screen reference is gone.
     */
    private void checkUseFingerPrintAndSuccessLoginAndFinish(int idMunicipy, TypeFromIdentification typeFromIdentification)
    {
        if (identificationActivity != null && identificationActivity.get() != null)
        {
            // debo verificar tanto en la iniciación como en la entidad que se quiere instalar que utilice la autenticación de huella.
            if (HelpersDataBase.getInstance().readParamFromMunicipy(idMunicipy).isIdentificationH() == false ||
                HelpersDataBase.getInstance().readIdentification(idMunicipy).getUseFingerPrintBoolean() == true ||
                HelpersBiometric.isBiometricAvailable(context) == false)
            {
                optionalUseFingerPrint = 0; // reset para que al volver a activar vuelva a consultarlo
                successLogin();
                checkStartWithTypeIdentification(typeFromIdentification);
            }
            else // no está utilizando huella, el dispositivo tiene soporte y tiene PIN de identificación, debo ver según política si vuelvo a ofrecer.
            {
                // Example: a counter of 0 or 3 shows the dialog, while 1 or 2 just increases it. A
                // configuration change or hot municipality switch always shows it.
                if (optionalUseFingerPrint % __RETRY_EVERY_N_TIMES_TO_USE_TOUCH_ID__ == 0 || typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_CONFIG ||
                        typeFromIdentification == TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY)
                {
                    Helpers.getInstance().showAlert(identificationActivity.get(), context.getString(R.string.title_dialog_use_biometric), context.getString(R.string.description_dialog_use_biometric),
                        context.getString(R.string.cancel_use_biometric), context.getString(R.string.accept_use_biometric), true,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Accepting stores and reports fingerprint use and resets the
                                // counter.
                                if (i == DialogInterface.BUTTON_POSITIVE) // elegí usar huella
                                {
                                    optionalUseFingerPrint = 0; // reset para que al volver a activar vuelva a consultarlo
                                    sendUseFingerPrintToBackend(idMunicipy, true);
                                }
                                else // NO usar huella, pero esperar hasta la siguiente vuelta donde se volverá a consultar.
                                {
                                    // A decline from a configuration change or hot municipality
                                    // switch does not advance the counter, because those origins
                                    // show the dialog every time anyway.
                                    if (typeFromIdentification != TypeFromIdentification.FROM_WS_CHANGE_CONFIG &&  /* solamente sumar la opción de uso de huella
                                                    si no está cambiando de configuración una entidad */
                                        typeFromIdentification != TypeFromIdentification.FROM_WS_CHANGE_HOT_MUNICIPY)
                                    {
                                        optionalUseFingerPrint++; // se salteó una vuelta.
                                    }
                                    // The refusal is still stored and reported to the backend.
                                    sendUseFingerPrintToBackend(idMunicipy, false);
                                }
                                // Both buttons finish the login the same way once the choice is
                                // recorded.
                                successLogin();
                                checkStartWithTypeIdentification(typeFromIdentification);
                            }
                        });
                }
                else
                {
                    // Skipped offer: the counter advances toward the next multiple of the
                    // interval.
                    optionalUseFingerPrint++; // se salteó una vuelta.
                    successLogin();
                    checkStartWithTypeIdentification(typeFromIdentification);
                }
            }
        }
    }

    /**
     * Order matters: the choice is stored locally first, then the retry counter is set to the
     * maximum, then the report is sent, so a failed send has attempts left to decrease.
     */
    private void sendUseFingerPrintToBackend(int idMunicipy, boolean useFingerPrint)
    {
        saveAppUseFingerPrint(idMunicipy, useFingerPrint);
        saveNumAttempsStatusFingerPrint(idMunicipy, __MAX_ATTEMPTS_STATUS_TOUCH_ID__);
        updateStatusFingerPrint(idMunicipy, useFingerPrint);
    }

    /**
     * Status report with no origin. updateLogin clears the retry counter on OK, and checkError
     * decreases it on failure.
     */
    private void updateStatusFingerPrint(int idMunicipy, boolean useFingerPrint)
    {
        RestTask.getInstance(context).setLoginInterface(this);
        RestTask.getInstance(context).loginService(idMunicipy, null, WS_TipoLogin.TIPO_INFORMAR_SOBRE_HUELLA, useFingerPrint, null, null, null,
                null, null, null, null, null, null, false, null);
    }

    /**
     * Chooses the error handling from the response code and login type. Background fingerprint
     * reports only spend one attempt, while interactive logins show an alert on the identification
     * screen.
     */
    private void checkError(LoginData loginData, LoginResponse loginResponse)
    {
        switch (loginResponse.getCode())
        {
            case WS_Code.WS_CODE_ERROR_COMUNICACION:
                // error de conexión
                switch (loginData.getTipoLoginEnum())
                {
                    // A communication failure on a fingerprint report spends one retry attempt
                    // without any UI.
                    case TIPO_INFORMAR_SOBRE_HUELLA:
                        decreaseNumAttempsStatusFingerPrint(loginData.getMunID());
                        break;
                    // For interactive logins a network alert is shown. Dismissing it retries
                    // fingerprint by relaunching the prompt, or repeats the confirmation dialog
                    // for SDK step 2, and does nothing for other types.
                    default:
                        if (identificationActivity != null && identificationActivity.get() != null)
                        {
                            Helpers.getInstance().showAlert(identificationActivity.get(), context.getString(R.string.error_network_title), context.getString(R.string.error_network_message),
                                    null, null, false, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            switch (loginData.getTipoLoginEnum())
                                            {
                                                case TIPO_LOGIN_CON_HUELLA:
                                                    identificationActivity.get().launchFingerPrint();
                                                    break;

                                                case TIPO_LOGIN_CON_IDENTIDAD_SDK_2:
                                                    launchConfirmTicketDialogSDK(loginData, loginData.getSDKticket());
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        break;
                }
                break;

            // A crypto key error shows the server message, except for fingerprint reports, which
            // only spend an attempt.
            case WS_Code.WS_CODE_ERROR_CRYPTO_KEY:
                if (loginData.getTipoLoginEnum() == WS_TipoLogin.TIPO_INFORMAR_SOBRE_HUELLA)
                {
                    decreaseNumAttempsStatusFingerPrint(loginData.getMunID());
                }
                else if (identificationActivity != null && identificationActivity.get() != null)
                {
                    Helpers.getInstance().showAlert(identificationActivity.get(), null, loginResponse.getMsg(),
                            null, context.getString(R.string.dialog_continue), false, null);
                }
                break;

            // Any other error code, such as rejected credentials.
            default:
                switch (loginData.getTipoLoginEnum())
                {
                    case TIPO_INFORMAR_SOBRE_HUELLA:
                        decreaseNumAttempsStatusFingerPrint(loginData.getMunID());
                        break;

                    // A failed fingerprint login gets its own invalid-biometric alert and no retry
                    // action.
                    case TIPO_LOGIN_CON_HUELLA:
                        if (identificationActivity != null)
                        {
                            Helpers.getInstance().showAlert(identificationActivity.get(), context.getString(R.string.error_title_invalid_biometric),
                                    context.getString(R.string.error_description_invalid_biometric), null, context.getString(R.string.error_continue_invalid_biometric), false, null);
                        }
                        break;

                    default:
                        if (identificationActivity != null)
                        {
                            Helpers.getInstance().showAlert(identificationActivity.get(), context.getString(R.string.error_title_invalid_identification), loginResponse.getMsg(),
                                    null, null, false, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // After an SDK step 2 failure the confirmation is
                                            // offered again, unless the server rejected the SDK
                                            // login outright.
                                            if (loginResponse.getCode() != WS_Code.WS_CODE_ERROR_LOGIN_REJECT_SDK__ &&
                                                loginData.getTipoLoginEnum().getValue() == WS_TipoLogin.TIPO_LOGIN_CON_IDENTIDAD_SDK_2.getValue()) // falló un ISDS_2
                                                                                    // ofrezco nuevamente la verificación
                                            {
                                                launchConfirmTicketDialogSDK(loginData, loginData.getSDKticket());
                                            }
                                        }
                                    });
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Second step of the identity SDK login. It asks the user to confirm, then sends SDK step 2
     * with the ticket from step one and the original request data. Nothing is shown without a live
     * screen.
     */
    private void launchConfirmTicketDialogSDK(LoginData loginData, String sdkTicket)
    {
        if (identificationActivity != null && identificationActivity.get() != null)
        {
            Helpers.getInstance().showAlert(identificationActivity.get(), context.getString(R.string.title_dialog_confirm_pin_identification), context.getString(R.string.description_dialog_confirm_pin_identification),
                    context.getString(R.string.cancel_button_confirm_pin_identification), context.getString(R.string.accept_button_confirm_pin_identification), false,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            //siguiente paso de login.
                            Helpers.getInstance().showProgressDialog(identificationActivity.get(), R.string.verifying_pin_identification);
                            // The reply reaches updateLogin through the callback registered
                            // earlier by doLogin.
                            RestTask.getInstance(identificationActivity.get()).loginService(loginData.getMunID(), loginData.getTypeFromIdentification(),
                                    WS_TipoLogin.TIPO_LOGIN_CON_IDENTIDAD_SDK_2,
                                    loginData.isHuella(), loginData.getUsuario(), loginData.getPassword(), loginData.getTipoDocEnum(), loginData.getNumDoc(),
                                    null, null, null, null, null,
                                    loginData.isGuardarCredenciales(), sdkTicket);
                        }
                    });
        }
    }

    /* IMPLEMENTACIÓN DE LA INTERFAZ UPDATE LOGIN INTERFACE */

    @Override
    public void updateLogin(LoginData loginData, LoginResponse loginResponse)
    {
        // Hidden for every reply, including background fingerprint reports that never showed a
        // dialog.
        Helpers.getInstance().hideProgressDialog();

        int idMunicipy = loginData.getMunID();
        // Any code other than OK goes to checkError, and nothing is stored.
        if (loginResponse.getCode() != WS_Code.WS_CODE_OK)
        {
            checkError(loginData, loginResponse);
        }
        else
        {
            switch (loginData.getTipoLoginEnum())
            {
                // A successful report ends the retries for this municipality.
                case TIPO_INFORMAR_SOBRE_HUELLA:
                    // no grabo nada
                    clearNumAttempsStatusFingerPrint(idMunicipy);
                    break;

                // Fingerprint login changes no stored data and skips both the fingerprint offer
                // and the municipality start.
                case TIPO_LOGIN_CON_HUELLA:
                    successLogin();
                    break;

                case TIPO_LOGIN_CON_USR_PWD:
                    saveAppUserLogin(idMunicipy, true);
                    // The username is kept only when the user asked to save credentials. Otherwise
                    // it is blanked so that an old value is not left behind.
                    if (loginData.isGuardarCredenciales())
                    {
                        saveAppUserNameUP(idMunicipy, loginData.getUsuario());
                    }
                    else
                    {
                        resetAppUserNameUP(idMunicipy);
                    }
                    checkUseFingerPrintAndSuccessLoginAndFinish(loginData.getMunID(), loginData.getTypeFromIdentification());
                    break;

                // Same pattern for census data: stored when saving was requested, blanked
                // otherwise.
                case TIPO_LOGIN_CON_PADRON:
                    saveAppUserLogin(idMunicipy, true);
                    if (loginData.isGuardarCredenciales())
                    {
                        saveAppDataPadron(idMunicipy, loginData.getPnombre(), loginData.getPapellidoA(), loginData.getPapellidoB(), //del padrón
                                loginData.getPfechanac(), loginData.getNumDoc());
                    }
                    else
                    {
                        resetAppDataPadron(idMunicipy);
                    }

                    checkUseFingerPrintAndSuccessLoginAndFinish(loginData.getMunID(), loginData.getTypeFromIdentification());
                    break;

                // Step one succeeded: the login is not complete yet, and the ticket from the
                // response feeds step two.
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_1:
                    launchConfirmTicketDialogSDK(loginData, loginResponse.getSDKticket());
                    break;

                // Step two completes the SDK login. The document type and number are kept or
                // blanked according to the save flag.
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_2:
                    saveAppUserLogin(idMunicipy, true);
                    if (loginData.isGuardarCredenciales())
                    {
                        saveAppTypeDocIDAndAppNumDoc(idMunicipy, loginData.getTipoDocEnum(), loginData.getNumDoc());
                    }
                    else
                    {
                        resetAppTypeDocIDAndAppNumDoc(idMunicipy);
                    }

                    checkUseFingerPrintAndSuccessLoginAndFinish(idMunicipy, loginData.getTypeFromIdentification());
                    break;

                // Other login types need no action on success.
                default:
                    break;
            }
        }
    }

    /* GETTERS Y SETTERS FINALES */

    public boolean areEncryptedCredentials()
    {
        // Defaults to false, so a fresh install runs the migration once.
        return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(__ENCRYPTED_CREDENTIALS__, false));
    }

    public void setEncryptedCredentials(boolean isEncrypted)
    {
        // Written asynchronously through apply.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(__ENCRYPTED_CREDENTIALS__, isEncrypted).apply();
    }

    /**
     * One-time migration that encrypts the stored username and ID document number for every
     * identification record, skipping empty values. The flag is set only when the database update
     * returns true, so a failed update is retried on the next call.
     */
    public void encryptCredentials()
    {
        if (!areEncryptedCredentials())
        {
            // todavía no encripté los datos
            IdentificationData[] identifications = HelpersDataBase.getInstance().readAllIdentification();
            for (IdentificationData identification: identifications)
            {
                if (!Helpers.getInstance().isEmptyString(identification.getUserNameUP()))
                {
                    identification.setUserNameUP(HelpersCryptography.encrypt(identification.getUserNameUP(), true));
                }

                if (!Helpers.getInstance().isEmptyString(identification.getNumDocID()))
                {
                    identification.setNumDocID(HelpersCryptography.encrypt(identification.getNumDocID(), true));
                }
            }

            // The encrypted values reach the database only through this batch update.
            if (HelpersDataBase.getInstance().updateIdentificationsArray(identifications) == true)
            {
                setEncryptedCredentials(true);
            }
        }
    }

    /* IDENTIFICATION ACTIVITY */

    public void setIdentificationActivity(IdentificationActivity identificationActivity)
    {
        // Lets the screen register itself so that later dialogs and the finish step can reach it.
        this.identificationActivity = new WeakReference<IdentificationActivity>(identificationActivity);
    }
}
