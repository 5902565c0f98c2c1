package com.ixsafen;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;

/**
 * Receives results from the photo chooser, album, video recorder, notifications and
 * text-to-speech, and forwards each to Unity as a named message via sendUnityMessage.
 */
@SuppressLint( "DefaultLocale" )
public class NativePluginBridge extends UnityMessenger implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
	public boolean enabled = false;

	// photo chooser fields
	@SuppressLint("InlinedApi")
	private int displayMode = 1;
	private int counter = 0;
	private int maxWidth = 512;
	private int maxHeight = 512;
	private String imageFileName = "image.jpg";

	// notification to check on launch
	private Intent launchIntent;

	// notification fields
	private static boolean notificationsEnabled;

	// rate this app dialog box fields
	private String remindMeLaterText = "Remind me later";
	private String dontAskAgainText = "Don't ask again";
	private String rateItText = "Yes, rate it!";
	private final String dontShowAgainKey = "RTADontShowAgain";
	private final String launchCountKey = "RTALaunchCount";
	private final String firstLaunchDateKey = "RTAFirstLaunchDate";
	private final String lastTimeAskedKey = "RTALastTimeAsked";

	public NativePluginBridge()
	{
	}


	/**
	 * Copy a file
	 * 
	 * @param src
	 * @param dst
	 *            copy the contents of src into dst
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		if( !dst.exists() )
			dst.createNewFile();

		FileChannel in = null, out = null;
		try
		{
			in = new FileInputStream(src).getChannel();
			out = new FileOutputStream(dst).getChannel();
			// Opening the FileOutputStream truncates dst, so a longer earlier file leaves no stale
			// bytes past the copied length of in.size().
			out.transferFrom(in, 0, in.size());
		}
		finally
		{
			// Both channels are closed even when the transfer throws; a null channel means its
			// stream was never opened.
			if( in != null )
				in.close();
			if( out != null )
				out.close();
		}
	}


	/**
	 * Copies the file at path to destPath, reporting any IO failure as a
	 * FileNotFoundException.
	 * 
	 * @param path
	 * @param destPath
	 * @throws FileNotFoundException
	 */
	private void copyFileWithFallback(String path, String destPath) throws FileNotFoundException
	{
		File oldFile = new File(path);
		File newFile = new File(destPath);
		try
		{
			copyFile(oldFile, newFile);
		}
		catch( IOException e )
		{
			Log.e(logTag, "failed to perform fallback copy of file: " + e.getMessage());
			// Every IOException becomes a FileNotFoundException, so callers catch one type and
			// treat it as a cancellation. The cause is only logged.
			throw new FileNotFoundException();
		}
	}
	
	
	public void handlePhotoChooserResult( String result )
	{
		// A null result means the chooser returned nothing, so Unity gets the cancel message
		// instead of a path.
		if( result == null )
		{
			sendUnityMessage( "photoChooserCancelled", "" );
			return;
		}
		
		// The file name is fixed, so each chosen photo overwrites the previous copy in the cache
		// dir.
		String destPath = getActivity().getCacheDir().getAbsolutePath() + "/" + imageFileName;
		try
		{
			copyFileWithFallback( result, destPath );
			sendUnityMessage( "photoChooserSucceeded", destPath );
		}
		catch( FileNotFoundException e )
		{
			Log.i( logTag, "file could not be found to resize it: " + result );
			sendUnityMessage( "photoChooserCancelled", "" );
		}
	}
	
	
	public void cancelNotification( int notificationId )
	{
		try
		{
			Intent notIntent = new Intent( getActivity(), AlarmManagerReceiver.class );
			// Alarm cancellation matches on receiver class and request code, so notificationId
			// must be the request code that scheduled the alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast( getActivity(), notificationId, notIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService( Context.ALARM_SERVICE );
			alarmManager.cancel( pendingIntent );
		}
		catch( Exception e )
		{
			Log.e( logTag, "Error cancelling notification: " + e.getMessage() );
		}
		
		// also cancel the notification directly to be sure we are clean
		try
		{
			// This is a separate try so that a failed alarm cancel still removes a notification
			// that is already shown.
			NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.cancel( notificationId );
		}
		catch( Exception e )
		{
			Log.e( logTag, "Error cancelling notification part deux: " + e.getMessage() );
		}
	}
	

	public void checkLaunchNotification()
	{
		// A stored launchIntent takes precedence over the activity's own intent. A missing
		// "notificationData" extra yields null, which sendUnityMessage sends as "".
		Bundle extras = ( launchIntent == null ? getActivity().getIntent() : launchIntent ).getExtras();
		if( extras != null )
			notifyIfForeground( extras.getString( "notificationData" ) );
	}
	
	
	/**
	 * fetches a picassa image from the camera roll URI and sends back the path to the photo album item chosen message
	 * @param picassaUri
	 * @param saveUri
	 */
	public void fetchPicassaBitmap( final Uri picassaUri, final File saveUri )
	{
		// Decoding and writing the bitmap run off the UI thread. Only the success callback is
		// posted back.
		new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					// get a cache dir
					File cropFile = null;
					if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
					{
						cropFile = new File( Environment.getExternalStorageDirectory(), ".OCFL311" );
					}
					else 
					{
						cropFile = getActivity().getCacheDir();
					}
					
					if( !cropFile.exists() )
						cropFile.mkdirs();
					
					// saveUri is created or truncated before decoding starts, so a decode failure
					// can leave an empty file there.
					FileOutputStream fos = new FileOutputStream( saveUri );
					try
					{
						Bitmap bitmap = MediaStore.Images.Media.getBitmap( getActivity().getContentResolver(), picassaUri );

						// store the bitmap in the cache dir
						bitmap.compress( Bitmap.CompressFormat.JPEG, 90, fos );
					}
					finally
					{
						fos.close();
					}
		            
					Log.i( logTag, "fetched Picassa bitmap and saved to disk: " + saveUri.getAbsolutePath() );
					
					System.gc();
					
					// we decoded and saved it. we need to get back to the UI thread before we can call onAlbumItemChosen
					postToUiThread( new Runnable()
					{
						public void run()
						{
							onAlbumItemChosen( saveUri.getAbsolutePath() );
						}
					});
				}
				catch( Exception e )
				{
					Log.i( logTag, "error fetching picassa bitmap: " + e );

					// On failure the cancel message is sent from this worker thread, not posted to
					// the UI thread.
					onAlbumItemChosen( null );
				}
			}
		})
		.start();
	}
	
	
	/**
	 * downloads a remote bitmap and sends back the path to the photo album item chosen message
	 * @param urlString
	 * @param saveUri
	 */
	public void downloadRemoteBitmap( final String urlString, final File saveUri )
	{
		new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					// get a cache dir
					File cropFile = null;
					if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
					{
						cropFile = new File( Environment.getExternalStorageDirectory(), ".OCFL311" );
					}
					else 
					{
						cropFile = getActivity().getCacheDir();
					}
					
					if( !cropFile.exists() )
						cropFile.mkdirs();

					URL url = new URL( urlString );
					InputStream is = url.openStream();
					OutputStream os;
					try
					{
						os = new FileOutputStream( saveUri );
					}
					catch( IOException e )
					{
						is.close();
						throw e;
					}

					try
					{
						byte[] bytes = new byte[1024];
						int read;
						// Reads continue until read returns -1 at end of stream. Only the bytes
						// actually read are written.
						while( ( read = is.read( bytes, 0, 1024 ) ) >= 0 )
							os.write( bytes, 0, read );
					
						// we need to get back to the UI thread before we can call onAlbumItemChosen
						postToUiThread( new Runnable()
						{
							public void run()
							{
								onAlbumItemChosen( saveUri.getAbsolutePath() );
							}
						});
					}
					finally
					{
						os.close();
						is.close();
					}
				}
				catch( Exception e )
				{
					Log.i( logTag, "error remote picassa bitmap: " + e );

					onAlbumItemChosen( null );
				}
			}
		})
		.start();
	}
	
	
	/**
	 * called when an album item is chosen
	 * @param path
	 */
	public void onAlbumItemChosen( String path )
	{
		if( path == null )
		{
			sendUnityMessage( "albumChooserCancelled", "" );
			return;
		}

		Log.i( logTag, "photoAlbumItemChosen with path: " + path );
		
		{
			// The chosen file is copied into the app cache under imageFileName, so Unity always
			// receives a path inside the cache dir.
			String destPath = getActivity().getCacheDir().getAbsolutePath() + "/" + imageFileName;
			try
			{
				copyFileWithFallback( path, destPath );
				// path is reassigned so that the success message carries the path of the copy, not
				// the source path.
				path = destPath;
			}
			catch( FileNotFoundException e )
			{
				Log.i( logTag, "file could not be found: " + path );
				sendUnityMessage( "albumChooserCancelled", "" );
				return;
			}
		}
		
		sendUnityMessage( "albumChooserSucceeded", path );
	}


	/* notifications */
	public boolean notifyIfForeground( String data )
	{
		// Unity is told only when an activity exists and enabled is set. On false
		// nothing is sent.
		if( isActivityAvailable() && enabled )
		{
			Log.i( logTag, "app IS in the foreground. sending notification to Unity" );
			sendUnityMessage( "notificationReceived", data );
			return true;
		}

		return false;
	}


	/* TextToSpeech */
	// Implements TextToSpeech.OnInitListener.
	public void onInit( int status )
	{
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if( status == TextToSpeech.SUCCESS )
			sendUnityMessage( "ttsInitialized", "1" );
		else
			sendUnityMessage( "ttsInitialized", "0" );
	}
	
	// Implements TextToSpeech.OnUtteranceCompletedListener.
	public void onUtteranceCompleted( String utteranceId )
	{
		sendUnityMessage( "ttsUtteranceCompleted", utteranceId );
	}


	public void onVideoRecordingResult( String result )
	{
		// A null result is reported as a cancellation; any other value is passed on unchanged as
		// the video path.
		if( result == null )
		{
			sendUnityMessage( "videoRecordingCancelled", "" );
			return;
		}
		
		sendUnityMessage( "videoRecordingSucceeded", result );
	}
	
	
	
}
