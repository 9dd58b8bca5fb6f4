/*
 * Static helpers check form text and phone numbers after stripping whitespace, and fetch a string
 * resource chosen by the saved app language.
 */
package com.qualavia.qualavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {

	public static boolean isAlpha(String name,String language) {
		String strippedName = name.replaceAll("\\s+","");
		char[] chars = strippedName.toCharArray();
		boolean res = false;
		if(strippedName.length()>0){
			// Only English input is checked letter by letter; any other language passes once a
			// non-blank character exists.
			if(language.equals("en")){
				for (char c : chars) {
					if (!Character.isLetter(c)) {
						return false;
					}
				}
			}
			res = true;
		}
		return res;
	}
	
	public static boolean isText(String name,String language) {
			String strippedName = name.replaceAll("\\s+","");	
			boolean res = false;
			if(strippedName.length()>0){
				res = true;
				
			}
			return res;
	}
	public static boolean isPhoneNumber(String number){
		boolean res;
		String strippedNumber = number.replaceAll("\\s+","");
		if(strippedNumber.length()==0){
			res = true;
		}else{
			// Blank input counts as valid. Spaces are ignored: "+919876543210" and "98765 43210" pass.
			String expression = "(\\+91)?\\d{10}";
			res = strippedNumber.matches(expression);
		}
		return res;
	}

	public static String getStringByLanguage(Activity act,String param){
		String paramResource = param;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		String langCode = prefs.getString("appLanguage", "na"); // return key or default value na
		// Kannada picks the resource named param plus "Kannada", so "title" becomes
		// "titleKannada"; any other code, including the default, keeps param.
		if(langCode.equals("ka")){
			paramResource = param+"Kannada";
		}
		// getIdentifier returns 0 when no such string exists, and getString then throws
		// Resources.NotFoundException.
		int stringResourceId = act.getResources().getIdentifier(paramResource, "string", act.getPackageName());
		return act.getString(stringResourceId);

	}
}
