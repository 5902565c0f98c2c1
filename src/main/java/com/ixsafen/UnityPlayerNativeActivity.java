/*
 * At creation it wires the activity into PlatformHelper and UnityPlayer, then adds the permission
 * fragment unless one with the same tag already exists.
 */
package com.ixsafen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torverel.ivorysdk.core.PlatformHelper;
import com.unity3d.player.UnityPlayer;

import io.torverel.androidplugins.systeminfo.RRPermissionFragment;

/**
 * The game's activity: hands itself to the Ivory platform layer, starts the Unity player on this
 * activity and attaches the headless start-up permission flow, which Unity starts with
 * OnUnityReady().
 */
public class UnityPlayerNativeActivity extends AppCompatActivity
{
	public static final String PERMISSION_FRAGMENT_TAG = "RRPermissionFragment";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Runs before super.onCreate, so the helper holds this activity before any saved fragments
		// are restored.
		PlatformHelper.Instance.Initialize( this );
		super.onCreate( savedInstanceState );
		UnityPlayer.currentActivity = this;

		// A recreated activity gets the tagged fragment back from saved state, and the tag lookup
		// keeps a second copy from being added.
		if( getFragmentManager().findFragmentByTag( PERMISSION_FRAGMENT_TAG ) == null )
			getFragmentManager().beginTransaction().add( new RRPermissionFragment(), PERMISSION_FRAGMENT_TAG ).commit();
	}
}
