/*
 * Gives a Unity app access to device facts, memory and GL limits, runtime permissions, shared
 * preferences, localized strings and modal dialogs. It reaches the current Activity by reflection
 * on UnityPlayer.currentActivity; getActivity and instance both run a one-time lookup that caches
 * the field and creates the singleton. State is mostly static and shared: the cached reflection
 * handles, one progress dialog, the preferences handle and the localization map.
 * GetSharedPreferences must run once before GetSharedPreferencesBoolean can return stored values.
 * Dialog work is posted to the UI thread with runOnUiThread, and the consent answer is kept as an
 * int that callers poll.
 */
package io.torverel.androidplugins.systeminfo;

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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RREtcetera {
	/**
	 * Stored and returned by ordinal (Unknown 0, Granted 1, Revoked 2), so reordering the
	 * constants changes what CheckConsentGranted reports.
	 */
	private enum ConsentValue
    {
        Unknown,
        Granted,
        Revoked,
    }
    
    /**
     * Non-null once the reflection lookup has been tried, so the lookup runs only once even when
     * it failed.
     */
    private static RREtcetera _instance = null;
    private static Class<?> _unityPlayerClass;
    /**
     * Stays null when the lookup fails, and getActivity then returns null.
     */
    private static Field _unityPlayerActivityField;
	/**
	 * One progress dialog shared by all calls; it is created on first show and reused after that.
	 */
	private static ProgressDialog _activityDialog;
    private static Method _unitySendMessageMethod;
    
    // Localization manager
    private static HashMap<String, String> m_localizationMap = new HashMap<String, String>();
    
    /**
     * Set on the UI thread when the dialog is built, and read by no other shown method.
     */
    private AlertDialog m_appLockedDialog = null;
    private AlertDialog m_appConsentDialog = null;
    /**
     * Set before the UI work is posted, so repeated calls while the first is still pending do not
     * build a second dialog.
     */
    private boolean m_isAppLockedDialogShowing = false;
    private boolean m_isAppConsentDialogShowing = false;
    /**
     * Starts at Unknown (0) and becomes Granted (1) only when the consent dialog's button is
     * pressed.
     */
    private int m_bUserGrantedConsent = ConsentValue.Unknown.ordinal();
    
    /**
     * Keys looked up through RRSystemStrings.GetKey, not in m_localizationMap.
     */
    private static final String CONSENT_TITLE = "consent_title";
    private static final String CONSENT_MSG = "consent_message";
    private static final String CONSENT_ACCEPT = "consent_acceptBTN";
        
    /**
     * Null until GetSharedPreferences first runs.
     */
    private static SharedPreferences prefs = null;
    /**
     * Opens the preferences file named after the package in private mode on first call, so the
     * Activity must be reachable then.
     */
    public static SharedPreferences GetSharedPreferences() {
    	if( prefs == null ) {
    		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    	}
		return prefs;
    }
    
    /**
     * Unknown keys give a placeholder instead of null, e.g. "Missing Key:title"; null comes back
     * only if null was stored for the key.
     */
    public static String GetString(String key) {
    	if( m_localizationMap.containsKey(key) ) 
    		return m_localizationMap.get(key);
        else
        	return "Missing Key:" + key;
    }
    
    /**
     * Function to load / cache the static members via reflection
     */
    private static void TryInitStaticMembers() {
    	// See if we've attempted to cache the reflection info yet
        if (_instance == null) {
        	
            // Load dependent types via reflection.
            try {
            	// verify this is the UnityPlayer module will throw an exception if not in the Unity environment
                Activity currentActivity = UnityPlayer.currentActivity;
                _unityPlayerClass = UnityPlayer.class;

                // getField finds only public fields, so currentActivity must stay public on
                // UnityPlayer.
                _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
                
                _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class,String.class,String.class);
            } catch (NoSuchFieldException e) {
                // A missing field leaves _unityPlayerActivityField null but still lets the
                // singleton be created below.
                Log.i("DemoForge","could not find currentActivity field: " + e.getMessage());
            } catch (Exception e) {
            	Log.i("DemoForge","unkown exception occurred locating getActivity(): " + e.getMessage());
            }
            
            // Runs whether or not the lookups above succeeded, so a failed lookup is not retried.
            _instance =  new RREtcetera();
        }
    }

    /**
     * Helper method used to get the current Main activity through the cached reflection field.
     * @return the current Main activity reference
     */
    private static Activity getActivity() {
    	Activity result = null;
    	TryInitStaticMembers();
    	
    	if (_unityPlayerActivityField != null) {
            try {
                // currentActivity is static, so the object argument to get is ignored and passing
                // the class works.
                result = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            } catch (Exception e) {
            	Log.i("DemoForge","error getting currentActivity: " + e.getMessage());
            }
        }
    	
    	// Null when reflection failed or the read threw; callers such as getApplicationName call
    	// methods on the result directly, so they need a live Activity.
    	return result;
        
    }
    
	/*
	 * Application Specific Methods
	 */
    public RREtcetera() { }
    
	private static ActivityManager getActivityManager(Context context) {
	    // Throws instead of returning null when the service is unavailable.
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    if (am == null) {
	    	throw new UnsupportedOperationException("Could not retrieve ActivityManager");
	    }
	    
	    return am;
	}

	public static String getApplicationName() {
		ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
		// A labelRes of 0 means the label has no string resource, so the literal nonLocalizedLabel
		// is used instead.
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
	}
	
	public static RREtcetera instance() {
		TryInitStaticMembers();
		return _instance;
	}
	
	public int GetGLVersion() {
		ActivityManager am = getActivityManager(getActivity());
		if (am == null) {
			return 0;
		}
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
		// 16, e.g. 0x00030002 is ES 3.2.
		return am.getDeviceConfigurationInfo().reqGlEsVersion;
	}

	public int GetRenderTargetCount() {
		ActivityManager am = getActivityManager(getActivity());
		if (am == null) {
			return 0;
		}

		// 0x00030000 is ES 3.0; a device reporting 0x00020000 (2.0) skips the query and gets 1.
		if (GetGLVersion() >= 0x00030000) {
			int[] maxDrawBuffers = new int[1];
			// Reads the limit from whatever GL context is current on the calling thread.
			GLES20.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, maxDrawBuffers, 0);
			return maxDrawBuffers[0];
		}
		return 1;
	}

    public int GetMemoryClass() {
        ActivityManager am = getActivityManager(getActivity());
        if (am == null) {
            return 0;
        }
        // Per-app heap limit in megabytes.
        return am.getMemoryClass();
    }

	public long GetSystemAvailableMemory() {
	    MemoryInfo mi = new MemoryInfo();

	    ActivityManager am = getActivityManager(getActivity());
	    if (am == null) {
	    	return 0;
	    }
	    // availMem is in bytes; dividing by 0x100000 (1,048,576) gives whole megabytes, e.g.
	    // 3,221,225,472 bytes gives 3072.
	    am.getMemoryInfo(mi);

	    // Bytes to megabytes
	    return mi.availMem / 0x100000;
	}
		
	public boolean IsLowMemory() {
		MemoryInfo mi = new MemoryInfo();

	    ActivityManager am = getActivityManager(getActivity());
	    if (am == null) {
	    	return false;
	    }
	    am.getMemoryInfo(mi);
	    // Set by the system when available memory is at or below its low-memory threshold.
	    return mi.lowMemory;
	}
	
	public boolean IsGoogleTV() {
		// No touchscreen feature is taken as the TV signal, so any device without one returns
		// true.
		return !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}
	
    public boolean IsGoogleTVFeature() { 
        return getActivity().getPackageManager().hasSystemFeature("com.google.android.tv");
    }
	    
	public String DeviceModel() {
		return Build.MODEL;
	}
	
	public String DeviceManufac() {
		return Build.MANUFACTURER;
	}
	
	public int OSSDKVersion() {
		return Build.VERSION.SDK_INT; 
	}
	
	public String GetAndroidID() {
		// ANDROID_ID read from the secure settings provider.
		return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
    /**
     * Requests a permission from the main Activity
     */
    public void RequestPermission(String permissionName, int requestCode) {
        Activity mainActivity = getActivity();
        // Asks only when not yet granted; the answer arrives in the Activity's
        // onRequestPermissionsResult with requestCode.
        if (mainActivity.checkCallingOrSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) 
        {
            mainActivity.requestPermissions(new String[]{permissionName}, requestCode);
        }
    }
    
    /**
     * Logic to check if the permission should be requested with a dialog
     */
    public boolean ShouldShowPermissionDialog(String permissionName) {
        Activity mainActivity = getActivity();
        // The answer comes straight from the Activity's shouldShowRequestPermissionRationale for
        // that permission.
        return mainActivity.shouldShowRequestPermissionRationale(permissionName);
    }
    
    /**
     * Checks to see if the application has the specified permission
     * @return true if permission is granted, false if not
     */
    public boolean CheckApplicationPermission(String packageName) {
        Activity mainActivity = getActivity();
        // checkCallingOrSelfPermission treats the argument as a permission name.
        return mainActivity.checkCallingOrSelfPermission(packageName) == PackageManager.PERMISSION_GRANTED;
    }
    
	public boolean GetSharedPreferencesBoolean(String key) {

	    // prefs is set only by GetSharedPreferences, so this returns false until that has run; a
	    // missing key also gives false.
	    if( prefs != null ) {
	    	return prefs.getBoolean(key, false);
	    } else return false;
	}
	
	public boolean IsActivitySpinnerVisible() {
		return (_activityDialog != null && _activityDialog.isShowing());
	}
	
	public void SetLocalizationMap( String key, String value) {
		// Overwrites any earlier value for the same key.
		m_localizationMap.put(key, value);
	}

	public void SetActivitySpinnerVisible( final boolean aIsVisible, final String aMessage, final int aAutoCloseMS )
	{
		// Show and hide both run on the UI thread because dialogs must be touched there.
		getActivity().runOnUiThread(new Runnable() { 
			public void run() { 
				if( aIsVisible ) 
				{
					if (_activityDialog == null) {
						// Reused dialogs are reconfigured below on each show, so the message
						// always matches the latest call.
						_activityDialog = new ProgressDialog(getActivity());
					}
					_activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the user cannot dismiss it with back; only a hide call or
					// the timer closes it.
					_activityDialog.setCancelable(false);			
					_activityDialog.setMessage(aMessage);
					_activityDialog.show();
				}
				else
				{
					if (_activityDialog != null && _activityDialog.isShowing()) {
						_activityDialog.dismiss();
					}
				}
			}
		});
		
		// Runs even when hiding; with aAutoCloseMS 2000 the spinner is dismissed about two seconds
		// later, including a spinner shown by a later call; 0 disables the timer.
		if(aAutoCloseMS != 0)
		{
			new Thread(){
					public void run(){
					try {
						// An interrupt ends the wait early and falls through to the dismiss.
						Thread.sleep(aAutoCloseMS);
					} catch (InterruptedException e) { }
					
					getActivity().runOnUiThread(new Runnable() { 
						public void run() 
						{
							// Rechecked on the UI thread because the spinner may have been hidden
							// or never shown by now.
							if (_activityDialog != null && _activityDialog.isShowing()) {
								_activityDialog.dismiss();
							}
						}
					});
				}
			}.start();
		}
	}


	public void ShowAppLockedDialog(final String aTitle, final String aMessage, final String aButtonLabel, final String aButtonURL) {
		// Guard so only the first call builds the locked dialog; later calls do nothing.
		if(!m_isAppLockedDialogShowing){
			m_isAppLockedDialogShowing = true;
			getActivity().runOnUiThread( new Runnable() { 
				@Override
				public void run()  {
					m_appLockedDialog = new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle(aTitle)
					.setMessage(aMessage)
					.setPositiveButton(aButtonLabel, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens aButtonURL in whatever app handles ACTION_VIEW for it.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
							getActivity().startActivity(browserIntent);
							try {
								// finishAffinity closes this Activity and those below it in the
								// same task; failures are only logged.
								getActivity().finishAffinity();
							} catch (Exception e) {
								Log.i("DemoForge","error calling finishAffinity: " + e.getMessage());
							}
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();					
				}
			});
		}
	}
	
	public int CheckConsentGranted(){
        // Returns the ordinal, so 0 means Unknown and 1 means Granted.
        return m_bUserGrantedConsent;
    }
	
	public void ShowConsentDialog() {
        // Same one-time guard as the locked dialog.
        if(!m_isAppConsentDialogShowing){
            m_isAppConsentDialogShowing = true;
            getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // Title, HTML message and button label come from RRSystemStrings; the message
                    // is parsed with Html.fromHtml so tags in it render.
                    m_appConsentDialog = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(RRSystemStrings.GetKey(CONSENT_TITLE))
                    .setMessage(Html.fromHtml(RRSystemStrings.GetKey(CONSENT_MSG)))
                    .setPositiveButton(RRSystemStrings.GetKey(CONSENT_ACCEPT),
                    new DialogInterface.OnClickListener() {
                        // The only button, and the dialog is not cancelable, so accepting is the
                        // only way to close it.
                        public void onClick(DialogInterface dialog, int which) {
                            // Grant user consent
                            m_bUserGrantedConsent = ConsentValue.Granted.ordinal();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();                    
                }
            });
        }
    }

	public int getDensityDpi() {
		Activity activity = getActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Dots per inch bucket, e.g. 320 on an xhdpi screen.
		return metrics.densityDpi;
	}
	public String getScreenLayoutString(){

		String sizeString = "";

		// Keeps only the size bits of screenLayout, dropping long and layout-direction flags.
		int screenLayout = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenLayout)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE: sizeString = "SCREENLAYOUT_SIZE_LARGE"; break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: sizeString = "SCREENLAYOUT_SIZE_NORMAL"; break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL: sizeString = "SCREENLAYOUT_SIZE_SMALL"; break;
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED: sizeString = "SCREENLAYOUT_SIZE_UNDEFINED"; break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: sizeString = "SCREENLAYOUT_SIZE_XLARGE"; break;
		// Any size value not listed, such as one added in a later platform, maps to "UNKNOWN".
		default: sizeString = "UNKNOWN"; break;
		}
		return sizeString;
	}
	public boolean isLargeDevice(){

		int screenLayout = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// XLARGE counts as large too.
		boolean result = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || 
							screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		return result;
	}

	public boolean isTabletDevice(){

		boolean result = false;

		Activity activity = getActivity();

		// Only XLARGE screens qualify; a LARGE screen is never a tablet here.
		if( (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ){

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int density = metrics.densityDpi;
            // Accepts 160 (MEDIUM and DEFAULT), 240 and 320 dpi; an XLARGE screen at 480 dpi
            // returns false.
            if (density == DisplayMetrics.DENSITY_HIGH
                    || density == DisplayMetrics.DENSITY_MEDIUM
                    || density == DisplayMetrics.DENSITY_DEFAULT
                    || density == DisplayMetrics.DENSITY_XHIGH) {
                result = true;
            }
		}
		return result;
	}
}
