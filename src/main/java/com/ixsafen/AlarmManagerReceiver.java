/*
 * Handles each alarm broadcast by passing the intent's "notificationData" string extra to the
 * NativePluginBridge singleton.
 */
package com.ixsafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a scheduled notification's alarm and hands its data to Unity when the game is in the
 * foreground.
 */
public class AlarmManagerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// A missing extra arrives as null and is passed on as is.
		NativePluginBridge.getInstance().notifyIfForeground( intent.getStringExtra( "notificationData" ) );
	}
}
