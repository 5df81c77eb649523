package com.pelvito.core.core.helpers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.interfaces.UpdateLocationInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that answers each getCoordinatesLocation call with one location. It uses the 0,0
 * fallback when permission is missing, location is off, the fused lookup fails, or the timeout
 * expires.
 */
public class HelpersGPS implements LocationListener {
    private final static long __MIN_GOOGLE_PLAY_SERVICES_VERSION_CODE__ = 11600000;
    private final static int __TIMEOUT_COORDENATE_POSITION_TIMER__ = 10000;

    private static volatile HelpersGPS instance = null;

    private Context context;
    private LocationManager locationManager;
    private Timer timer;
    private boolean useFusedLocationProviderClient;
    private UpdateLocationInterface locationInterface;


    private HelpersGPS() {
        useFusedLocationProviderClient = false;
        context = AppApplication.getAppContext();
    }

    //------------------------------
    // UTILS Methods
    //------------------------------
    //Cancela la peticion de ubicacion previa
    private void cancelPrevious(){
        cancelTimer();
        cancelUpdateLocation();
        locationInterface = null;
    }

    //Cancela timer de ubicacion timer
    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //Cancela coordenadas usando metodo legacy
    private void cancelUpdateLocation(){
        if(locationManager != null){
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }


    //--------------------------
    // SINGLETON Methods
    //--------------------------
    public static synchronized HelpersGPS getInstance() {
        // Synchronized so concurrent first calls create only one instance.
        if(instance == null){
            instance = new HelpersGPS();
        }
        return instance;
    }


    //--------------------------
    // GPS LOCATION
    //--------------------------
    //Devuele coordenadas a interface de llamada
    private void sendLocationToListener(Location location){
        if(locationInterface != null){
            //Constuccion location por defecto
            if(location == null){
                // Whenever there is no fix, the caller receives a Location at latitude 0 and
                // longitude 0 with an empty provider, never null.
                location = new Location("");
                location.setLatitude(0);
                location.setLongitude(0);
            }

            //Envio datos de localizacion a listener (estuviera o no activado GPS
            locationInterface.updateLocation(location);
        }

        // The LocationManager registration is removed on every delivery, even when no interface is
        // waiting, so a single-update request never outlives its result.
        cancelUpdateLocation();
    }


    public void getCoordinatesLocation(@NonNull UpdateLocationInterface _locationInterface){
        // Clear any earlier timer, LocationManager registration and interface first. On the
        // LocationManager path this leaves only one request that can deliver to the new interface.
        cancelPrevious();
        locationInterface = _locationInterface;

        //Compruebo que tenga permisos Privacidad concedidos
        if(HelpersPermisos.canAccessLocation(context)){

            if(useFusedLocationProviderClient){
                //Fused Location Provider Client: recupero ultima localizacion conocida
                FusedLocationProviderClient fusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(context);
                fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            sendLocationToListener((Location)task.getResult());
                        } else {
                            sendLocationToListener(null);
                        }
                    }
                });
            }
            else {
                //Ubicacion mediante LocationManager
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                //Comprobar si el GPS/Location esta desactivado
                if(locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)) {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    // A single update on the main looper means onLocationChanged runs once, on the
                    // main thread.
                    locationManager.requestSingleUpdate(criteria, this, Looper.getMainLooper());

                    //Crear un timer
                    timer = new Timer();
                    final Timer requestTimer = timer;
                    // The timeout task runs on the Timer's own thread and hands its work to the main
                    // looper. If no fix arrives within 10000 ms (10 s), and no new request has
                    // replaced this one, the listener gets the 0,0 fallback on the main thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (timer == requestTimer) {
                                    cancelTimer();
                                    sendLocationToListener(null);
                                }
                            });
                        }
                    }, __TIMEOUT_COORDENATE_POSITION_TIMER__);
                }
                else{
                    //Se considera que hay valor a fallback porque no se puede acceder a la ubicacion del device
                    sendLocationToListener(null);
                }
            }
        }
        else{
            //Se considera valor fallback porque no hay permisos de privacidad
            sendLocationToListener(null);
        }
    }


    //--------------------------
    // ListenerUpdate
    //--------------------------
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Stop the timer before delivering, or the timeout could still fire and send a second,
        // fallback location after the real one.
        cancelTimer();
        sendLocationToListener(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //DO-NOTHING
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        //DO-NOTHING
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        //DO-NOTHING
    }
}
