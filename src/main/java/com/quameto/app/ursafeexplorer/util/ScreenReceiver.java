package com.quameto.app.ursafeexplorer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quameto.app.ursafeexplorer.EventHandler;
import com.quameto.app.ursafeexplorer.Main;

/**
 * Registered by Main for SCREEN_ON and SCREEN_OFF: turning the screen off logs the user off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			EventHandler.setPasswordValidated(false);
			Main.setUserLogon();
		}
	}
}
