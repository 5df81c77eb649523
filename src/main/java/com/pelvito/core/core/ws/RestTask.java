/*
 * Gives the app one entry point for starting each web-service request and for registering its
 * result listeners. Each request method builds a new service object from the stored context and
 * immediately calls its send method. Listener methods call static setters and removers on the
 * service classes, so a listener registered before a request applies to the service instance that
 * request creates. Callers should register a listener before starting the matching request if they
 * want its result.
 */
package com.pelvito.core.core.ws;

import android.content.Context;

import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.enumerados.WS_TipoLogin;
import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.core.webservices.ChangeCityHallService;
import com.pelvito.core.core.webservices.CityHallsService;
import com.pelvito.core.core.webservices.ConfigService;
import com.pelvito.core.core.webservices.CryptoKeyService;
import com.pelvito.core.core.webservices.InitializationService;
import com.pelvito.core.core.webservices.InstallationService;
import com.pelvito.core.core.webservices.LoginService;
import com.pelvito.core.core.webservices.StartService;
import com.pelvito.core.core.webservices.UpdateNAvisosService;
import com.pelvito.core.core.webservices.UpdateTokenService;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.interfaces.UpdateConfigInterface;
import com.pelvito.core.interfaces.UpdateCryptoKeyInterface;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.interfaces.UpdateLoginInterface;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.UpdateTokenData;

public class RestTask {
	/**
	 * Created lazily by getInstance; the public constructor can still make other instances.
	 */
	private static RestTask instance;
	/**
	 * Holds the application context when built through getInstance, so the singleton does not keep
	 * an Activity alive.
	 */
	private Context context;

	/**
	 * Each of these fields keeps only the most recently created service; the next call to the same
	 * method replaces it with a new instance.
	 */
	private CityHallsService cityHallsService;
	private InitializationService initializationService;
	private ChangeCityHallService changeCityHallService;
	private InstallationService installationService;
	private UpdateNAvisosService updateNAvisosService;
	private UpdateTokenService updateTokenService;
	private StartService startService;
	private CryptoKeyService cryptoKeyService;
	private ConfigService configService;
	private LoginService loginService;

	public RestTask(Context context){
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances. Only the first
	 * caller's context is used; later arguments are ignored, and the first one must not be null
	 * because getApplicationContext is called on it.
	 */
	public static synchronized RestTask getInstance(Context context) {
		if (instance == null) {
			instance = new RestTask(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Like every request method below, this creates a new service rather than reusing the field,
	 * so each call starts from a service built with the current context.
	 */
	public void changeCityHall(int idMuni){
		changeCityHallService = new ChangeCityHallService(context);
		changeCityHallService.changeCityHallService(idMuni);
	}

	public void config(int idMuni, String lang, String noti, WS_TipoModificacionConfig tipoModificacion, boolean manualChange, boolean login){
		configService = new ConfigService(context);
		configService.configService(idMuni, lang, noti, tipoModificacion, manualChange, login);
	}

	public void initializationApp(){
		initializationService = new InitializationService(context);
		initializationService.initializationService();
	}

	/**
	 * All arguments are passed through to LoginService in the same order, so a change in that
	 * method's signature must be mirrored here.
	 */
	public void loginService(int idMuni, TypeFromIdentification typeFromIdentification, WS_TipoLogin tipoLogin, boolean fingerprintEnabled, String usr, String pwd, WS_DocumentTypeLogin docType, String documentNumber, String name, String surname1, String surname2,  String birthDate, String documentNumberPadron, boolean guardarCredenciales, String sdkTicket){
		loginService = new LoginService(context);
		loginService.sendLoginService(idMuni, typeFromIdentification, tipoLogin, fingerprintEnabled,
				usr, pwd, docType, documentNumber, name, surname1, surname2, birthDate, documentNumberPadron, guardarCredenciales, sdkTicket);
	}

	public void retrieveCityHall(final double latitude, final double longitude) {
		cityHallsService = new CityHallsService(context);
		cityHallsService.retrieveCityHallService(latitude, longitude);
	}

	public void sendDataInstallation(int idMuni, String lang, final boolean notificaciones) {
		installationService = new InstallationService(context);
		installationService.sendInstallationDataService(idMuni, lang, notificaciones);
	}

	public void sendUpdateNAvisos(){
		updateNAvisosService = new UpdateNAvisosService(context);
		updateNAvisosService.sendUpdateNAvisos();
	}

	public void sendUpdateToken(UpdateTokenData updateTokenData){
		updateTokenService = new UpdateTokenService(context);
		updateTokenService.sendUpdateTokenDataService(updateTokenData);
	}

	public void startMunicipy(final boolean performCheckVerAndHelpTypes, boolean performLoginUser){
		startService = new StartService(context);
		startService.startMunicipyService(performCheckVerAndHelpTypes, performLoginUser);
	}

	public void updateCryptoKey(){
		cryptoKeyService = new CryptoKeyService(context);
		cryptoKeyService.updateCryptoKey();
	}

	/**
	 * Removal methods exist only for the start, change-city-hall and config listeners; the others
	 * can only be replaced through their setters.
	 */
	public void removeUpdateStartMunicipyInterface(UpdateStartInterface uti) {
		StartService.removeUpdateInterface(uti);
	}

	public void removeUpdateChangeCityHallInterface(UpdateChangeCityHallInterface uti) {
		ChangeCityHallService.removeUpdateInterface(uti);
	}

	public void removeUpdateConfigInterface(UpdateConfigInterface uti) {
		ConfigService.removeUpdateInterface(uti);
	}

		
	/**
	 * Each setter forwards to a static method on the service class, so the listener is tied to the
	 * class, not to the service object stored in this task.
	 */
	public void setCryptoKeyInterface(UpdateCryptoKeyInterface uti) {
		CryptoKeyService.setUpdateInterface(uti);
	}

	public void setLoginInterface(UpdateLoginInterface uti) {
		LoginService.setUpdateInterface(uti);
	}

	public void setUpdateChangeCityHallInterface(UpdateChangeCityHallInterface uti) {
		ChangeCityHallService.setUpdateInterface(uti);
	}

	public void setUpdateConfigInterface(UpdateConfigInterface uti) {
		ConfigService.setUpdateInterface(uti);
	}

	public void setUpdateInitializationInterface(UpdateInitializationInterface uti) {
		InitializationService.setUpdateInterface(uti);
	}

	public void setUpdateInstallationInterface(UpdateInstallationInterface uti) {
		InstallationService.setUpdateInterface(uti);
	}

	/**
	 * Despite its general name, this registers the listener for the city-halls lookup started by
	 * retrieveCityHall.
	 */
	public void setUpdateInterface(UpdateCityHallsInterface uti) {
		CityHallsService.setUpdateInterface(uti);
	}

	/**
	 * The navisos and token services use their own setter names rather than setUpdateInterface.
	 */
	public void setUpdateNAvisosInterface(UpdateNAvisosInterface uti) {
		UpdateNAvisosService.setUpdateNAvisosInterface(uti);
	}

	public void setUpdateStartMunicipyInterface(UpdateStartInterface uti) {
		StartService.setUpdateInterface(uti);
	}

	public void setUpdateTokenInterface(UpdateTokenInterface uitn){
		UpdateTokenService.setUpdateTokenInterface(uitn);
	}

}
