/*
 * Shows a full-screen translucent tint as a system overlay window and holds a persistent
 * foreground notification while the service switch is on. Each start command reloads the settings,
 * swaps out any overlay already shown, and enters the foreground. With the switch off it adds no
 * overlay and leaves the foreground. The colour string is static, so a value set through color()
 * carries across service instances in the same process, and onDestroy removes the overlay and
 * drops the foreground state.
 */
package com.priroto.nightmode_protecteyes.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.priroto.nightmode_protecteyes.MainActivity;
import com.priroto.nightmode_protecteyes.R;

public class ServiceUtil extends Service{

	/**
	 * Null until color() runs, and once set it is reused rather than rebuilt from preferences.
	 */
	private static String color;
	private LinearLayout linearLayout;
	private int flag;



	/**
	 * Builds the overlay colour, e.g. "80" and "000000" give "#80000000". When none was set, as in
	 * a fresh process after a reboot, the service builds it from the stored alpha and colour.
	 */
	public static void color(String alpha, String rgb) {
		color = "#"+alpha + rgb;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ConstantsUtil.initConstants(this);
		runChangeColorBackground();
		if(ConstantsUtil.isTurnService){
			startServiceForeGround();
		}

		// Asks the system to recreate the service after it is killed, and the intent, which may
		// then be null, is not used.
		return START_STICKY;
	}

	public static  boolean isPlayService = false;

	private void runChangeColorBackground() {
		// A start while running replaces the overlay that is shown.
		if(linearLayout!=null){
			((WindowManager) getSystemService(Service.WINDOW_SERVICE)).removeView(linearLayout);
			linearLayout = null;
		}
		if(ConstantsUtil.isTurnService){
			linearLayout = new LinearLayout(this);
			if(color==null){
				color(ConstantsUtil.progress_alpha, getResources().getStringArray(R.array.list_color)[ConstantsUtil.colorChoose]);
			}
			// Color.parseColor throws IllegalArgumentException unless the string is #RRGGBB or
			// #AARRGGBB, so the alpha must be two hex digits and the colour entry six.
			linearLayout.setBackgroundColor(Color.parseColor(color));
			// window flags for the overlay come from the stored preferences
			flag=ConstantsUtil.flag;
			WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, flag, PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
			windowManager.addView(linearLayout, params);
		}else{
			stopServiceForeGround();
		}
	}
	
	@Override
	public void onDestroy() {
		if(linearLayout!=null){
			WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
			windowManager.removeView(linearLayout);
		}
		stopServiceForeGround();
	}


	private void startServiceForeGround() {
		isPlayService=true;
		Notification note = new Notification(R.drawable.ic_launcher, " Night Mode - Protect Eyes is working",
				System.currentTimeMillis());		
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		note.setLatestEventInfo(this, " Night Mode - Protect Eyes is working",
				"Click to reach to settings", pendingIntent);
		// FLAG_NO_CLEAR keeps the user from dismissing the notification while the overlay runs.
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1337, note);
	}

	private void stopServiceForeGround() {
		if(isPlayService){
			stopForeground(true);
		}
	}
}
