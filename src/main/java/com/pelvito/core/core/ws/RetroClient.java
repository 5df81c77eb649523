/*
 * Lazily builds one Retrofit RestService that uses JsonConverter, an OkHttp3 client and the server
 * URL read once at construction. Later URL changes are ignored.
 */
package com.pelvito.core.core.ws;

import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import com.jakewharton.retrofit.Ok3Client;

public class RetroClient {
    
	private static RetroClient instance;
	private RestService restService;
	
	private RetroClient() {
		restService = new RestAdapter.Builder()
			.setConverter(new JsonConverter())
			.setRequestInterceptor(new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					// Runs for every request, reading the stored installation token at that
					// moment, so a new token applies to later calls.
					request.addHeader("Autorization", HelpersDataBase.getInstance().getInstallation().getToken());
				}
			})
			.setClient(new Ok3Client(OkHttp3Client.getOkHttp3Client(null)))
				.setEndpoint(Helpers.getInstance().getUrlServer())
			.build()
			.create(RestService.class); 
	}
	
	public static RetroClient getInstance(){
    	if (instance == null){
    		instance = new RetroClient();
    	}
    	return instance;
    }
	
	public RestService getRestService(){
		return restService;
	}
}
