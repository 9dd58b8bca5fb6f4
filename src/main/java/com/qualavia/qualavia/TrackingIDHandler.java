/*
 * Shares one tracking ID through static fields; setting marks it available, and reading clears the
 * flag so each ID is consumed once.
 */
package com.qualavia.qualavia;

public class TrackingIDHandler {
	public static String trackingId;
	public static Boolean isIdAvailable = false;
	
	Boolean getIdStatus(){
		return isIdAvailable;
	}
	
	Boolean setTrackingId(String trackId){
		trackingId = trackId;
		isIdAvailable=true;
		return true;
	}
	
	String getTrackingId(){
		isIdAvailable = false;
		return trackingId;
	}

}
