/*
 * A helper for a Unity game on Android that finds Unity's current activity by reflection and uses
 * it to answer device queries (screen size, density, memory, OpenGL ES version), check and request
 * permissions, show dialogs, and hold localized strings and shared preferences. State lives mostly
 * in static fields, so every instance shares it. Each activity lookup first runs the lazy static
 * setup. GetSharedPreferencesBoolean reads only the cached preferences, so it returns false until
 * GetSharedPreferences has been called once.
 */
package com.quavera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLES30;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RREtcetera
{
	/**
	 * Created on the first lazy setup and never replaced, so every caller of instance() gets the
	 * same object.
	 */
	private static RREtcetera _instance = null;
	
	/**
	 * Reflection handles for Unity's player class, its static currentActivity field and its
	 * send-message method; any of them stays null if its lookup failed.
	 */
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;
	
	/**
	 * One spinner dialog, created on first show and reused by later show, hide and auto-close
	 * calls.
	 */
	private static ProgressDialog _activityDialog = null;
		
	/**
	 * Static, so strings stored through any instance are visible to the static GetString lookup.
	 */
	private static HashMap<String, String> m_localizationMap = new HashMap<String, String>();
	/**
	 * Cached preferences; stays null until GetSharedPreferences opens them.
	 */
	private static SharedPreferences prefs = null;
	
	private AlertDialog m_appLockedDialog = null;
	/**
	 * Set before the app-locked dialog is posted to the UI thread and never cleared here, so that
	 * dialog is built at most once per instance.
	 */
	private boolean m_isAppLockedDialogShowing = false;
	
	public static RREtcetera instance()
	{		
		TryInitStaticMembers();
		return _instance;
	}
	
	private static void TryInitStaticMembers()
	{
		// _instance is created even when a reflection lookup throws, so a failed lookup is never
		// retried; the affected handle stays null and getActivity then returns null.
		if (_instance == null)
		{
			try
			{
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch (ClassNotFoundException e)
			{
				Log.i("AcmeGames", "could not find UnityPlayer class: " + e.getMessage());
			}
			catch (NoSuchFieldException e)
			{
				Log.i("AcmeGames", "could not find currentActivity field: " + e.getMessage());
			}
			catch (Exception e)
			{
				Log.i("AcmeGames", "unkown exception occurred locating getActivity(): " + e.getMessage());
			}
			
			_instance = new RREtcetera();
		}
	}
	
	public static String getApplicationName()
	{
		ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
	    int stringId = applicationInfo.labelRes;
	    // A labelRes of 0 means the manifest label is a literal string, so nonLocalizedLabel is
	    // used; otherwise the label resource is resolved for the current locale.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
	}
	
	private static Activity getActivity()
	{
		TryInitStaticMembers();
 
		if(_unityPlayerActivityField != null)
		{
			try
			{
				// currentActivity is static, so the argument passed to get is ignored and the
				// value comes from the class itself.
				return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i("AcmeGames", "error getting currentActivity: " + e.getMessage());
			}
		}
		
		return null;
	}
	
	public String GetAndroidID()
	{
		return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public int getDensityDpi()
	{
		Context activityContext = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Reports the density bucket in dots per inch, for example 160 for mdpi or 480 for xxhdpi.
        return metrics.densityDpi;
    }
	
    public String getScreenLayoutString()
	{
		Context activityContext = getActivity();
        int screenLayout = activityContext.getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits and drops other layout flags. For example, a value
        // whose low bits are 3 becomes SCREENLAYOUT_SIZE_LARGE.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
         
        String sizeString = "UNKNOWN";
        switch (screenLayout) {
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            sizeString = "SCREENLAYOUT_SIZE_SMALL";
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	            sizeString = "SCREENLAYOUT_SIZE_NORMAL";
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        	sizeString = "SCREENLAYOUT_SIZE_LARGE";
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	sizeString = "SCREENLAYOUT_SIZE_XLARGE";
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	        	sizeString = "SCREENLAYOUT_SIZE_UNDEFINED";
	            break;
        }
    
        return sizeString;
    }
    
    public boolean isLargeDevice()
	{
		Context activityContext = getActivity();
        int screenLayout = activityContext.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
         
        boolean isLarge = false;
        switch (screenLayout) {
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	isLarge = true;
	            break;        
        }
    
        return isLarge;
    }
    
    public boolean isTabletDevice()
	{
		Context activityContext = getActivity();
        // A tablet here must be xlarge and also report one of the listed densities.
        // DENSITY_DEFAULT equals DENSITY_MEDIUM (160), so an xlarge screen at 160, 240 or 320 dpi
        // gives true, while one at 213 or 480 dpi gives false.
        boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_XLARGE);
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
            	|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
        	    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
            {  
                return true;
            }
            return false;
        }
        // Reached only when the screen is not xlarge, so this always returns false.
        return xlarge;
    }
    
    public int OSSDKVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
 
    public String DeviceModel()
    {
        return android.os.Build.MODEL;
    }
 
    public String DeviceManufac()
    {
        return android.os.Build.MANUFACTURER;
    }
    
    public boolean IsGoogleTV()
    {
    	// Treats a device without the touchscreen feature as a TV.
    	return !getActivity().getPackageManager().hasSystemFeature("android.hardware.touchscreen");
    }
    
    public boolean IsGoogleTVFeature()
    {
    	return getActivity().getPackageManager().hasSystemFeature("com.google.android.tv");
    }
 
    public long GetSystemAvailableMemory()    
    {
    	MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0; 
        
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes and the integer division yields whole megabytes, for example
        // 1610612736 bytes gives 1536.
        return mi.availMem / (1024 * 1024);
    }
    
    public boolean IsLowMemory()    
    {
    	MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return false; 
        
        activityManager.getMemoryInfo(mi);
        return mi.lowMemory;
    }
    
    public int GetMemoryClass()
	{
    	ActivityManager activityManager = getActivityManager(getActivity());
		return activityManager == null ? 0 : activityManager.getMemoryClass();
	}
    
    public int GetGLVersion()
    {
    	ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0; 
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// The upper 16 bits hold the major version and the lower 16 bits the minor, so 0x30000 is
		// ES 3.0 and 0x20000 is ES 2.0.
		return configurationInfo.reqGlEsVersion;
	}
	
	public int GetRenderTargetCount()
	{
		int renderTargetCount = 0;
		ActivityManager activityManager = getActivityManager(getActivity());
		if(activityManager != null)
		{
			// OpenGL ES 3.0 or newer
			if(GetGLVersion() >= 0x30000)
			{
				// The OpenGL query needs a GL context current on the calling thread. Devices below
				// ES 3.0, such as one reporting 0x20000, get a count of 1 instead.
				int[] m_value = new int[1];
				GLES30.glGetIntegerv (GLES30.GL_MAX_DRAW_BUFFERS,m_value,0);				
				renderTargetCount = m_value[0];
			}
			else
			{
				renderTargetCount = 1;
			}
		}
		
		return renderTargetCount;
	}
    
    public boolean IsActivitySpinnerVisible()
	{
		return (_activityDialog != null && _activityDialog.isShowing());
	}
 
	public void SetActivitySpinnerVisible(final boolean aIsVisible, final String aMessage, final int aAutoCloseMS)
	{
		getActivity().runOnUiThread(
	        new Runnable() {
	        public void run() 
	        {
	        		if(aIsVisible)
	        		{
        				// The dialog is built lazily on the UI thread, because it needs the
        				// activity and must be created on that thread.
        				if(_activityDialog == null)
        					_activityDialog = new ProgressDialog(getActivity());
        				
        				_activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        				_activityDialog.setCancelable(false);
        				_activityDialog.setMessage(aMessage);	        			
        				_activityDialog.show(); 
	        		}
		        	else
		        	{
			        	if(_activityDialog != null && _activityDialog.isShowing())
			        		_activityDialog.dismiss();
		        	}
	        	}
		    }
	    );
		
		// An auto-close delay of 0 disables the timer. Otherwise a background thread sleeps for
		// the delay and then posts a dismiss to the UI thread, which closes whatever spinner is
		// showing at that moment.
		if(aAutoCloseMS != 0)
		{
			Thread t = new Thread() 
			{
		    	public void run()
		    	{
		        	try
		        	{
		            	Thread.sleep(aAutoCloseMS);
		        	}
		        	catch(InterruptedException ex)
		        	{
		        	}
		 
		        	// Dismissal is posted to the UI thread because dialogs must not be touched
		        	// from the sleeping worker thread.
		        	getActivity().runOnUiThread(
		        		new Runnable() {
		        		public void run() 
		        		{
		        			if(_activityDialog != null && _activityDialog.isShowing())
		        				_activityDialog.dismiss();
		        		}
		        	});
		    	}
		 	};
		 	
		 	t.start();
		}
	}  
	
	public boolean CheckApplicationPermission(String permission)
	{
		boolean hasPermission = true;
        // Before API 23, permissions are granted at install time, so the method reports true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
            Activity thisActivity = getActivity();
            int res = thisActivity.checkCallingOrSelfPermission(permission);
            hasPermission = (res == PackageManager.PERMISSION_GRANTED);
        }
        
        return hasPermission;
	}
	
	public boolean GetSharedPreferencesBoolean(String aKey)
	{
		return prefs != null ? prefs.getBoolean(aKey,false) : false;
	}
	
	public boolean ShouldShowPermissionDialog(String permission)
	{
		return getActivity().shouldShowRequestPermissionRationale(permission);
	}
	
	public void RequestPermission(String permission, int requestCode)
	{
	     // Before API 23 there is no runtime prompt, so Unity's permission receiver is told at
	     // once that the permission is granted.
	     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
           	UnityPlayer.UnitySendMessage("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
		else
		{
			Activity thisActivity = getActivity(); 
			int permissionRequestResult = thisActivity.checkCallingOrSelfPermission(permission);
			// When the permission is already granted, nothing is requested and no message is sent
			// from here. Otherwise Android returns the user's answer to the activity's
			// permission-result callback with requestCode.
			if (permissionRequestResult != PackageManager.PERMISSION_GRANTED)
			    thisActivity.requestPermissions(new String[] {permission}, requestCode);
		}
	}
	
	private static ActivityManager getActivityManager(final Context context) {
        // Retrieve system service.
        final ActivityManager result = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
 
        // Check for validity.
        if (result == null) {
            // Callers guard against a null manager, but this helper throws instead of returning
            // null.
            throw new UnsupportedOperationException(
                    "Could not retrieve ActivityManager");
        }
 
        // Return the manager.
        return result;
    }
	
	public void SetLocalizationMap(String aKey, String aValue)
	{
		// A repeated key replaces the earlier value.
		m_localizationMap.put(aKey, aValue);
	}
	
	public static String GetString(String aKey)
	{
		// An unknown key yields a marker rather than null, for example "title" gives "Missing
		// Key:title". A key stored with a null value still returns null.
		return m_localizationMap.containsKey(aKey) ? m_localizationMap.get(aKey) : "Missing Key:" + aKey; 
	}
	
	public static SharedPreferences GetSharedPreferences()
	{
		// Opens a private preferences file named after the package and caches it for every later
		// call.
		if(prefs == null)
			prefs =	getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			
		return prefs;
	}
	
	public void ShowAppLockedDialog(final String aTitle, final String aMessage, final String aButtonLabel, final String aButtonURL)
	{
		if(!m_isAppLockedDialogShowing)
		{
			m_isAppLockedDialogShowing = true;
		    getActivity().runOnUiThread(new Runnable() {
		        public void run() {
		                // The dialog cannot be cancelled, so its one button is the only way out.
		                m_appLockedDialog = new AlertDialog.Builder(getActivity())
		                                .setCancelable(false)
		                                .setTitle(aTitle)
		                                .setMessage(aMessage)
		                                .setPositiveButton(aButtonLabel, new DialogInterface.OnClickListener() { 
		                                        public void onClick(DialogInterface dialog, int which) {
		                                                // Opens the button URL in a viewer activity and then
		                                                // calls finishAffinity, which closes this activity
		                                                // and the ones below it in the task that share its
		                                                // affinity.
		                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
		                                            	getActivity().startActivity(browserIntent);
		                                    	        try
		                                    	        {
		                                    	        	// Any exception from finishAffinity is logged and
		                                    	        	// swallowed, so the click handler does not crash
		                                    	        	// after the URL has been launched.
		                                    	        	getActivity().finishAffinity();
		                                    	        }
		                                    	        catch(Exception ex)
		                                    	        {
		                                    	            Log.i("AcmeGames", "error calling finishAffinity: " + ex.getMessage());
		                                    	        }
		
		                                        }
		                                }).setIcon(android.R.drawable.ic_dialog_alert)
		                                .show();
		                                      
		                   }
		    });
		}
	}
}
