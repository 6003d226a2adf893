/*
 * Groups public static constants: a client id string, three string preference names and two
 * integer request codes.
 */
package com.qualatra.player.util;

public class Constants {

	public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

	public static final String PREF_ACCOUNT_NAME = "accountName";
	public static final String PREF_AUTH_TOKEN = "authToken"; 
	public static final String PREF_PAPIRO_SERVICE = "PapiroService";
	
	/**
	 * The two request codes differ, 0 and 1, so they can be told apart.
	 */
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0; 	
	public static final int REQUEST_ACCOUNT_PICKER = 1;
	
}
