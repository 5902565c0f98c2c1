/*
 * Extends the Unity native activity so that activity results are logged, and a result code of
 * 10001 is forwarded to Unity as a "SignOut" message.
 */
package io.torverel.maplemediaactivity;

import android.content.Intent;
import android.util.Log;

import com.ixsafen.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

public class TorveRelActivity extends UnityPlayerNativeActivity {

	private UnityPlayer m_player;

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		Log.i("ExampleStudio", "RRECTERA::OnActivityResult is called ");
		// Every result is logged, but only response code 10001 forwards anything; the request code
		// and the Intent data are not read.
		if ( response == 10001 )
		{
			String result = "SignOut";
			Log.i("ExampleStudio", "DISCONECT FROM GOOGLE UI SEND MSG TO UNITY!!!");
			// Calls OnGooglePlayUIResult on the Unity object "RRPlugins" with the string "SignOut"
			// as its argument.
			m_player.UnitySendMessage("RRPlugins", "OnGooglePlayUIResult", result);
		}
	}

}
