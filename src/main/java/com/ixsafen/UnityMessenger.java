package com.ixsafen;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches UnityPlayer's currentActivity and UnitySendMessage by reflection and keeps them for
 * later calls.
 */
public class UnityMessenger
{
	protected static String logTag = "PluginBridge";
	protected Class<?> unityPlayerClass;
	protected Field currentActivityField;
	private Method unitySendMessageMethod;
	protected static NativePluginBridge instance;

	// fallback activity for when a memory sitch causes Unity's currentActivity to be null
	public static Activity fallbackActivity;

	/**
	 * Fetch instance
	 * 
	 * @return instance of the NativePluginBridge
	 */
	public static NativePluginBridge getInstance()
	{
		// The first call creates the singleton and checks the launch notification once.
		if( instance == null )
		{
			instance = new NativePluginBridge();

			// instance must already be assigned here, because isActivityAvailable reads through
			// the static instance.
			if( instance.isActivityAvailable() )
				instance.checkLaunchNotification();
		}

		return instance;
	}


	public UnityMessenger()
	{
		try
		{
			unityPlayerClass = UnityPlayer.class;
			currentActivityField = unityPlayerClass.getField( "currentActivity" );
			// If either lookup fails, that member stays null. sendUnityMessage then falls back to
			// a toast and a log line.
			unitySendMessageMethod = unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( logTag, "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( logTag, "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}


	/**
	 * Sends a message to Unity
	 * 
	 * @param messageName
	 *            the method to call in Unity
	 * @param messageParam
	 *            the string to send Unity
	 */
	protected void sendUnityMessage( String messageName, String messageParam )
	{
		// A null parameter is replaced by "", so Unity always receives a string.
		if( messageParam == null )
			messageParam = "";

		if( unitySendMessageMethod != null )
		{
			try
			{
				// UnitySendMessage is static, so the receiver is null. Every message goes to the
				// object named "EtceteraAndroidManager".
				unitySendMessageMethod.invoke( null, "EtceteraAndroidManager", messageName, messageParam );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( logTag, "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( logTag, "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( logTag, "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			Toast.makeText( getActivity(), "UnitySendMessage:\n" + messageName + "\n" + messageParam, Toast.LENGTH_LONG ).show();
			Log.i( logTag, "UnitySendMessage: EtceteraAndroidManager, " + messageName + ", " + messageParam );
		}
	}


	/**
	 * Fetches the current Unity activity
	 * 
	 * @return current Unity activity
	 */
	protected Activity getActivity()
	{
		if( currentActivityField != null )
		{
			try
			{
				// currentActivity is a static field, so the argument to get is ignored.
				Activity activity = (Activity)currentActivityField.get( unityPlayerClass );

				// A null activity falls through to fallbackActivity, as does a missing field or a
				// read that throws.
				if( activity == null )
					Log.e( logTag, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation" );
				else
					return activity;
			}
			catch( Exception e )
			{
				Log.i( logTag, "error getting currentActivity: " + e.getMessage() );
			}
		}

		// if we hit this point, use the fallback activity
		return fallbackActivity;

	}


	/**
	 * return false if there is no activity or it cannot be looked up
	 * @return whether Unity's current activity is available
	 */
	protected boolean isActivityAvailable()
	{
		try
		{
			// Any exception, including a null instance or field, reports the activity as
			// unavailable.
			Activity activity = (Activity)instance.currentActivityField.get( instance.unityPlayerClass );
			return activity != null;
		}
		catch( Exception e )
		{
			return false;
		}
	}


	/**
	 * handy method for posting a runnable
	 * 
	 * @param r
	 */
	protected void postToUiThread( Runnable r )
	{
		postToUiThreadOrReport( r, null );
	}


	protected void postToUiThreadOrReport( final Runnable r, final String etceteraIdentifier )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch( Exception e )
				{
					// Failures are sent to Unity only when an identifier is given. postToUiThread
					// passes null, so its failures are only logged.
					if( etceteraIdentifier != null )
						sendUnityMessage( etceteraIdentifier, e.getMessage() );

					Log.e( logTag, "Exception running command on UI thread: " + e.getMessage() );
				}

			}
		} );

	}

}
