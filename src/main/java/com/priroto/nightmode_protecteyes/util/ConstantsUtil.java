/*
 * Loads the app's settings from the default shared preferences into public static fields and keeps
 * the preference keys as constants. initConstants has to run before the fields are read. Until
 * then the fields hold their declared values, which agree with the read defaults for the booleans
 * but not for progress_alpha, left null, or flag, left 0. RebootReceiver and ServiceUtil each call
 * it first and then read the fields directly, and every call reloads all values from storage.
 */
package com.priroto.nightmode_protecteyes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class ConstantsUtil {

	/**
	 * Preference keys, and initConstants reads each field under the matching key.
	 */
	public static final String TURN_SERVICE_CUSTOM = "turn_service_custom";
	public static final String TURN_SERVICE_TIME = "turn_service_time";
	public static final String STATUS_BAR_COLOR = "statur_bar_color";
	public static final String NOTIFICATION = "notification";
	public static final String REBOOT = "reboot";
	public static final String TURN_PROGRESS_MAIN = "progress_main";
	public static final String PROGRESS_ALPHA_COLOR = "progress_alpha_color";
	public static final String PROGRESS_SCREEN_BRIGH = "progress_screen_brigh";
	public static final String PROGRESS_ALPHA = "progress_alpha";
	public static final String PROGRESS_COLOR = "progress_color";
	public static final String CHECK_SERVICE = "check_service";
	public static final String FLAG = "flag";
	public static final String COLOR_CHOOSE = "color_choose";


	/**
	 * Both are null until initConstants runs, and each call replaces them with a fresh instance
	 * and editor.
	 */
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	
	public static boolean isTurnServiceCustom = true;
	public static boolean isTurnServiceTime = true;
	public static boolean isStatusBarColor = true;
	public static boolean isNotification = true;
	public static boolean isReboot = true;
	public static boolean isTurnProgressMain = true;
	
	public static float progress_alpha_color = 0.0f;
	public static int progress_screen_brigh = 0;
	/**
	 * ServiceUtil puts this in front of a six-digit colour, so the stored default "00" gives a
	 * fully transparent tint.
	 */
	public static String progress_alpha;
	public static int progress_color = 0;
	public static boolean isTurnService = true;
	public static int flag = 0;
	/**
	 * Index into R.array.list_color in ServiceUtil, so stored values must lie within that array.
	 */
	public static int colorChoose = 0;
	

	public static void initConstants(Context context){
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
		
		isNotification = sharedPreferences.getBoolean(NOTIFICATION, true);
		isReboot = sharedPreferences.getBoolean(REBOOT, true);
		isStatusBarColor = sharedPreferences.getBoolean(STATUS_BAR_COLOR, true);
		isTurnServiceCustom = sharedPreferences.getBoolean(TURN_SERVICE_CUSTOM, true);
		isTurnServiceTime = sharedPreferences.getBoolean(TURN_SERVICE_TIME, true);
		isTurnProgressMain = sharedPreferences.getBoolean(TURN_PROGRESS_MAIN, true);
		colorChoose = sharedPreferences.getInt(COLOR_CHOOSE, 0);
		progress_alpha_color = sharedPreferences.getFloat(PROGRESS_ALPHA_COLOR, 0);
		progress_screen_brigh = sharedPreferences.getInt(PROGRESS_SCREEN_BRIGH, 0);
		progress_alpha = sharedPreferences.getString(PROGRESS_ALPHA, "00");
		progress_color = sharedPreferences.getInt(PROGRESS_COLOR, 0);
		isTurnService = sharedPreferences.getBoolean(CHECK_SERVICE, true);
		// The stored default is FLAG_NOT_FOCUSABLE, while the field starts at 0. ServiceUtil uses
		// the value as overlay window flags.
		flag=sharedPreferences.getInt(FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
