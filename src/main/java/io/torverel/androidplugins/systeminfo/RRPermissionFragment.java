/*
 * Drives runtime permission prompts as a state machine held in a Fragment: TryInit starts it once
 * both the view exists and OnUnityReady has been called, and SetState runs one Init or Show method
 * for each eState. Storage is checked first, then phone state when required, and each step ends by
 * calling SetState again, so transitions nest as synchronous calls. Android hands request results
 * to onRequestPermissionsResult, which routes each permission to OnPermissionGranted or
 * OnPermissionDenied to pick the next state. Popup buttons also call SetState. The Settings state
 * opens the app details screen, onResume restarts the storage check when the user comes back, and
 * Quit ends the process.
 */
package io.torverel.androidplugins.systeminfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Counters, popup flags and dialog references are per instance, while the current state is static
 * and shared.
 */
public class RRPermissionFragment extends Fragment {

    /**
     * Every permission request uses this one code, and onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1000;

    private static final String PERMISSION_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    private static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * SharedPreferences keys that persist across launches: a stored true means the phone-state
     * prompt was declined, or that the location intro has already been shown once.
     */
    private static final String PERMISSION_CHECK_READ_PHONE_STATE_KEY = "CHECKED_READ_PHONE_STATE";
    private static final String PERMISSION_CHECK_COARSE_LOCATION_KEY = "CHECKED_COARSE_LOCATION";

    /**
     * These are keys resolved through GetString, not display text. The storage and calls bodies go
     * through String.format, so their text must not hold more format specifiers than the arguments
     * passed, or String.format throws.
     */
    private static final String PERMISSION_STORAGE_TITLE			= "permission_title_storage";
    private static final String PERMISSION_CALLS_TITLE				= "permission_title_calls";
    private static final String PERMISSION_CONTACTS_TITLE			= "permission_title_contacts";
    private static final String PERMISSION_LOCATION_TITLE			= "permission_title_location";
    private static final String PERMISSION_STORAGE_DENIED_BODY		= "permission_text1_storage";
    private static final String PERMISSION_STORAGE_DENIED_FOREVER_BODY	= "permission_text2_storage";
    private static final String PERMISSION_CALLS_DENIED_BODY		= "permission_text1_calls";
    private static final String PERMISSION_CALLS_DENIED_FOREVER_BODY	= "permission_text2_calls";
    private static final String PERMISSION_CONTACTS_DENIED_BODY		= "permission_text1_contacts";
    private static final String PERMISSION_LOCATION_DENIED_BODY		= "permission_text1_location";

    private static final String PERMISSION_BUTTON_SETTINGS		= "permission_button_settings";
    private static final String PERMISSION_BUTTON_CLOSE_GAME		= "permission_button_closegame";
    private static final String PERMISSION_BUTTON_RETRY			= "permission_button_retry";
    private static final String PERMISSION_BUTTON_OK			= "permission_button_ok";
    private static final String PERMISSION_BUTTON_IMSURE		= "permission_button_imsure";

    /**
     * Filled in by TryInit from the app's game_name string resource and inserted into the storage
     * and phone popup bodies.
     */
    private String m_gameName = "";

    /**
     * TryInit starts the flow only when both flags are true, so OnUnityReady and onCreateView may
     * arrive in either order.
     */
    private boolean m_isUnityReady = false;
    private boolean m_isViewCreated = false;
    /**
     * Both default to required. The Disable methods only change the first step if they are called
     * before TryInit picks it.
     */
    private boolean m_isPhoneStateRequired = true;
    private boolean m_isExternalStorageRequired = true;

    /**
     * Counts how many times each Init method has run, and zero marks the first pass, which shows
     * the intro popup instead of requesting. Each counter is incremented after the nested SetState
     * call returns, so a state entered from inside that call still sees the old count.
     */
    private int m_storageCheckCount = 0;
    private int m_phoneCheckCount = 0;
    private int m_accountsCheckCount = 0;
    private int m_locationCheckCount = 0;

    /**
     * Set when a popup for that permission is shown and cleared when the next request is sent.
     * This makes the check that follows a popup always request, even when Android would want a
     * rationale.
     */
    private boolean m_hasShownStoragePopup = false;
    private boolean m_hasShownPhonePopup = false;
    private boolean m_hasShownAccountsPopup = false;
    private boolean m_hasShownLocationPopup = false;

    /**
     * Static, so every instance of the fragment shares it, and it outlives a recreated fragment
     * within the same process.
     */
    private static eState m_state = eState.None;

    /**
     * Non-null while the matching popup is open. Each button handler clears its field before
     * changing state. They are assigned inside the UI-thread runnable, so they stay null until
     * that runnable has run.
     */
    AlertDialog m_storageDialog = null;
    AlertDialog m_phoneDialog = null;
    AlertDialog m_accountsDialog = null;
    AlertDialog m_locationDialog = null;

    /**
     * Each value maps to one action in SetState. Intro and Denied show popups, DeniedForever
     * offers the settings screen, and None means the flow has not started, which makes
     * onRequestPermissionsResult drop results.
     */
    public enum eState 
    {
	None,
	ExternalStorage,
	ExternalStorageIntro,
	ExternalStorageDenied,
	ExternalStorageDeniedForever,
	ReadPhoneState,
        ReadPhoneStateIntro,
	ReadPhoneStateDenied,
	ReadPhoneStateDeniedForever,
	GetAccounts,
	GetAccountsIntro,
	GetAccountsDenied,
	AccessLocation,
	AccessLocationIntro,
	AccessLocationDenied,
	Settings,
	Quit,
	Done
    }

    /**
     * Called from onResume on every resume, including the return from the app details screen
     * opened by InitSettings. Other states are left as they are.
     */
    private void AutoInitState()
    {	
	switch(m_state)
	{
	    // Returning from the settings screen restarts the storage check
	    case Settings:
		SetState(eState.ExternalStorage);
	    break;
	}
    }

    /**
     * All popup titles, bodies and button labels are looked up through RRSystemStrings.GetKey
     * here.
     */
    private String GetString(String aKey)
    {
	return RRSystemStrings.GetKey(aKey);
    }

    /**
     * Unlike storage and phone, location does no rationale check. Only the very first check ever
     * (no stored flag and a count of 0) stores the flag and shows the intro. Every later check,
     * including ones after a restart, requests directly.
     */
    private void InitAccessLocation()
    {
	Boolean flag = false;
	if (RREtcetera.GetSharedPreferences() != null)
	{
	    flag = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, false);
	}

        if (getActivity().checkSelfPermission(PERMISSION_ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
	    if ( !flag && m_locationCheckCount == 0 )
	    {
		// First time: show the intro and request on the next pass
		if (RREtcetera.GetSharedPreferences() != null)
		{
		    RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, true).commit();
		    Log("PERMISSION_CHECK_COARSE_LOCATION_KEY::true");
		}
		SetState(eState.AccessLocationIntro);
	    }
	    else
	    {
		requestPermissions(new String[]{ PERMISSION_ACCESS_COARSE_LOCATION },PERMISSION_REQUEST_CODE);
	    }
	}
	else 
	{
	    SetState(eState.Done);
	}
	// The intro's OK button re-enters AccessLocation after this increment, so it sees a count of 1
	// and requests.
	++m_locationCheckCount;
    }

    /**
     * Done has no action, and the flow stays idle until SetState is called again.
     */
    private void InitDone()
    {
    }

    /**
     * Example: on the first pass with storage not granted and a count of 0, the intro is shown and
     * the count becomes 1. Tapping OK re-enters with the popup flag set, so the request is sent
     * and the flag is cleared. A denial that still wants a rationale then reaches
     * ExternalStorageDenied through OnPermissionDenied.
     */
    private void InitExternalStorage()
    {
	if(getActivity().checkSelfPermission(PERMISSION_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	{
	    // Later checks request directly when no rationale is needed or a popup was just shown
	    if(m_storageCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_EXTERNAL_STORAGE) || m_hasShownStoragePopup))
	    {
		m_hasShownStoragePopup = false;
		requestPermissions(new String[]{PERMISSION_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
	    }
	    // First check: show the intro popup
       	    else if(m_storageCheckCount == 0)
	    {
		SetState(eState.ExternalStorageIntro);
	    }
	    else
	    {
		// Reached when the count is nonzero, Android wants a rationale and no popup was just
		// shown, so the Retry/Close popup comes before asking again.
		SetState(eState.ExternalStorageDenied);
	    }
	}
	else
	{
	    // Storage is already granted, so the flow moves on to phone state if it is required and
	    // otherwise finishes.
	    if(m_isPhoneStateRequired)
	    {
		SetState(eState.ReadPhoneState);
	    }
	    else
	    {
		SetState(eState.Done);
	    }
	}
	++m_storageCheckCount;
    }

    /**
     * Shown after storage was denied with don't-ask-again. Since the system will not prompt again,
     * the only ways out are the app details screen or quitting, and setCancelable(false) forces
     * the user to pick one.
     */
    private void InitExternalStorageDeniedForever()
    {
	// Posted to the UI thread because an AlertDialog is created and shown there.
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		m_storageDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
			.setTitle(GetString(PERMISSION_STORAGE_TITLE))
			.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
			.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialogInterface, int i) {
				m_storageDialog = null;
				SetState(eState.Settings);
			    }
        	        }).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialogInterface, int i) {
				m_storageDialog = null;
				SetState(eState.Quit);
			    }
		        }).setIcon(android.R.drawable.ic_dialog_alert).show();
	    }
	});
    }

    /**
     * Follows the same intro, request and Denied pattern as InitExternalStorage, but a grant ends
     * the flow with Done instead of moving on to another permission.
     */
    private void InitGetAccounts()
    {
	if(getActivity().checkSelfPermission(PERMISSION_GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
	{
	    if(m_accountsCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_GET_ACCOUNTS) || m_hasShownAccountsPopup))
	    {
		m_hasShownAccountsPopup = false;
		requestPermissions(new String[]{PERMISSION_GET_ACCOUNTS},PERMISSION_REQUEST_CODE);
	    }
	    else if(m_accountsCheckCount == 0)
	    {
		SetState(eState.GetAccountsIntro);
	    }
	    else
	    {
		SetState(eState.GetAccountsDenied);
	    }
	}
	else
	{
	    SetState(eState.Done);
	}
	++m_accountsCheckCount;
    }

    /**
     * System.exit(0) ends the whole process with status 0, not just the activity.
     */
    private void InitQuit()
    {
	System.exit(0);
    }

    /**
     * Either the stored decline flag or an existing grant ends the flow. Otherwise it follows the
     * same intro, request and Denied pattern as storage.
     */
    private void InitReadPhoneState()
    {
	// The stored flag skips the request once the user has declined
	Boolean flag = false;
	if (RREtcetera.GetSharedPreferences() != null)
	{
	    flag = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, false);
	}

	if ( flag || getActivity().checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED )
	{
	    SetState(eState.Done);
	}
	else
	{
	    if ( m_phoneCheckCount != 0 && ( !shouldShowRequestPermissionRationale(PERMISSION_READ_PHONE_STATE) || m_hasShownPhonePopup ) )
	    {
		m_hasShownPhonePopup = false;
		requestPermissions(new String[]{PERMISSION_READ_PHONE_STATE},PERMISSION_REQUEST_CODE);
	    }
	    else if ( m_phoneCheckCount == 0 )
	    {
		SetState(eState.ReadPhoneStateIntro);
	    }
	    else
	    {
		SetState(eState.ReadPhoneStateDenied);
	    }
	}
	++m_phoneCheckCount;
    }

    /**
     * Same shape as the storage don't-ask-again popup, using the calls title and body.
     */
    private void InitReadPhoneStateDeniedForever()
    {
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		m_phoneDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
			.setTitle(GetString(PERMISSION_CALLS_TITLE))
			.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
			.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialogInterface, int i) {
				m_phoneDialog = null;
				SetState(eState.Settings);
			    }
        	        }).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialogInterface, int i) {
				m_phoneDialog = null;
				SetState(eState.Quit);
			    }
		        }).setIcon(android.R.drawable.ic_dialog_alert).show();
	    }
	});
    }

    /**
     * Opens the system app details page for this package, where permissions can be granted by
     * hand. The state stays Settings, so onResume can restart the storage check when the user
     * returns.
     */
    private void InitSettings()
    {
	Intent settingsIntent = new Intent();
	settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
	Uri settingsUri = Uri.parse("package:"+getActivity().getPackageName());
	settingsIntent.setData(settingsUri);
	getActivity().startActivity(settingsIntent);
    }

    /**
     * True while any popup is open. OnPermissionDenied uses it to drop results that arrive while a
     * popup is up.
     */
    private boolean IsDialogPresent()
    {
	return m_storageDialog != null || m_phoneDialog != null || m_accountsDialog != null || m_locationDialog != null;
    }

    private void Log(String aMessage)
    {
	Log.i("GameVendor","RRPermissionFragment::"+aMessage);
    }

    /**
     * After a denial, shouldShowRequestPermissionRationale returning false means Android will no
     * longer show the prompt, which is handled here as don't-ask-again. In that case storage shows
     * the settings popup, phone state stores the decline flag and finishes, and accounts and
     * location simply finish.
     */
    private void OnPermissionDenied(String aPermission)
    {
	Log("OnPermissionDenied::aPermission:"+aPermission+"::IsDialogPresent:"+IsDialogPresent());

	// Ignore results while one of the popups is open
	if(!IsDialogPresent())
	{
	    if(!shouldShowRequestPermissionRationale(aPermission))
	    {
		Log("OnPermissionDenied::NEVER ASK AGAIN::aPermission:"+aPermission);

		if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
		{
		    SetState(eState.ExternalStorageDeniedForever);
		}
	        else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
		{
		    // Remember the refusal so the request is not repeated
		    if (RREtcetera.GetSharedPreferences() != null)
		    {
			RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
			Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
		    }
		    SetState(eState.Done);
		}
	        else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
		{
		    SetState(eState.Done);
		}
	        else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
		{
		    SetState(eState.Done);
		}
	    }
	    else
	    {
		Log("OnPermissionDenied::ASK AGAIN::aPermission:"+aPermission);

		if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
		{
		    // Moves to ExternalStorageDenied only while the flow is on a storage step, so a late
		    // storage result does not pull the flow back from a later step. Phone state below is
		    // guarded the same way.
		    if(m_state == eState.ExternalStorage || m_state == eState.ExternalStorageDenied || m_state == eState.ExternalStorageDeniedForever)
		    {
			SetState(eState.ExternalStorageDenied);
		    }
		}
		else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
		{
		    if(m_state == eState.ReadPhoneState || m_state == eState.ReadPhoneStateDenied || m_state == eState.ReadPhoneStateDeniedForever)
		    {
			SetState(eState.ReadPhoneStateDenied);
		    }
		}
		else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
		{
		    // Accounts and location move to their Denied popups whatever the current state is.
		    SetState(eState.GetAccountsDenied);
		}
		else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
		{
		    SetState(eState.AccessLocationDenied);
		}
	    }
	}
    }

    /**
     * Storage is the only grant that leads on to another permission, and every other grant ends
     * the flow.
     */
    private void OnPermissionGranted(String aPermission)
    {
	Log("OnPermissionGranted::aPermission:"+aPermission);

	if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
	{
	    if(m_isPhoneStateRequired)
	    {
		SetState(eState.ReadPhoneState);
	    }
	    else
	    {
		SetState(eState.Done);
	    }
	}
	else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
	{
	    SetState(eState.Done);
	}
	else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
	{
	    SetState(eState.Done);
	}
	else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
	{
	    SetState(eState.Done);
	}
    }

    /**
     * With aIsWarning true, the intro variant has a single OK button that leads to a request on
     * the next pass. With false, Retry checks again and the PERMISSION_BUTTON_IMSURE button gives
     * up and finishes.
     */
    private void ShowAccessLocationMessage(boolean aIsWarning)
    { 
	m_hasShownLocationPopup = true;
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
			.setTitle(GetString(PERMISSION_LOCATION_TITLE))
			.setMessage(GetString(PERMISSION_LOCATION_DENIED_BODY))
			.setIcon(android.R.drawable.ic_dialog_alert);

		if(aIsWarning)
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			    m_locationDialog = null;
			    SetState(eState.AccessLocation);
			}
		    });
		}
		else
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            m_locationDialog = null;
                            SetState(eState.AccessLocation);
                        }
                    }).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			    m_locationDialog = null;
			    SetState(eState.Done);
			}
		    });
		}

		// show() returns the dialog, which is kept so IsDialogPresent can see it until a button
		// clears it.
		m_locationDialog = builder.show();
	    }
	});
    }

    /**
     * In both variants the positive button re-enters ExternalStorage. In the Denied variant the
     * negative button quits rather than finishing, because a denied storage permission never leads
     * to Done here.
     */
    private void ShowExternalStorageMessage(boolean aIsWarning)
    {
	// Set so the next InitExternalStorage requests straight away, even when Android wants a
	// rationale.
	m_hasShownStoragePopup = true;
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
       	     		.setTitle(GetString(PERMISSION_STORAGE_TITLE))
            		.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_BODY),m_gameName))
            		.setIcon(android.R.drawable.ic_dialog_alert);

		if(aIsWarning)
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			    m_storageDialog = null;
			    SetState(eState.ExternalStorage);
			}
		    });
		}
		else
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			    m_storageDialog = null;
			    SetState(eState.ExternalStorage);
			}
			}).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialogInterface, int i) {
				m_storageDialog = null;
				SetState(eState.Quit);
			    }
			});
		}

		m_storageDialog = builder.show();
	    }
	});
    }

    /**
     * Same two variants as the location popup. Giving up ends the flow without the permission.
     */
    private void ShowGetAccountsMessage(boolean aIsWarning)
    {
	m_hasShownAccountsPopup = true;
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
			.setTitle(GetString(PERMISSION_CONTACTS_TITLE))
	        	.setMessage(GetString(PERMISSION_CONTACTS_DENIED_BODY))
		        .setIcon(android.R.drawable.ic_dialog_alert);

		if(aIsWarning)
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialogInterface, int i) {
			     m_accountsDialog = null;
			     SetState(eState.GetAccounts);
			 }
       		     });
		}
		else
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
           		@Override
           		public void onClick(DialogInterface dialogInterface, int i) {
               		    m_accountsDialog = null;
               		    SetState(eState.GetAccounts);
           		}
        	     }).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
                	@Override
           		public void onClick(DialogInterface dialogInterface, int i) {
               		    m_accountsDialog = null;
               		    SetState(eState.Done);
           		}
        	    });
		}

		m_accountsDialog = builder.show();
	    }
	});
    }


    private void ShowReadPhoneStateMessage(boolean aIsWarning)
    {
	// Set so the next InitReadPhoneState requests straight away, even when Android wants a
	// rationale.
	m_hasShownPhonePopup = true;
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
			.setTitle(GetString(PERMISSION_CALLS_TITLE))
			.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_BODY),m_gameName))
			.setIcon(android.R.drawable.ic_dialog_alert);

	
	    	if(aIsWarning)
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) {
			    m_phoneDialog = null;
      			    SetState(eState.ReadPhoneState);
    			 }
		    });
		}
		else
		{
		    builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) {
			    m_phoneDialog = null;
			    SetState(eState.ReadPhoneState);
		         }
	       	    }).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
		        @Override
                 	public void onClick(DialogInterface dialogInterface, int i) {
		            // Declining here stores the same flag as a don't-ask-again denial, so
		            // InitReadPhoneState skips phone state on every later launch.
		            m_phoneDialog = null;

			    // Remember the refusal so the request is not repeated
			    if (RREtcetera.GetSharedPreferences() != null)
			    {
				RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
				Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
			    }

			    SetState(eState.Done);
			 }
       		    });
		}

		m_phoneDialog = builder.show();
	   }
	});
    }

    /**
     * Called from both OnUnityReady and onCreateView and does nothing until both have happened.
     * Any later call, once both flags are set, restarts from the first required step.
     */
    private void TryInit()
    {
	if(m_isViewCreated && m_isUnityReady)
	{
	    // getIdentifier looks up game_name by name among this package's string resources. If it is
	    // absent the id is 0, and getString throws Resources.NotFoundException.
	    m_gameName = getString(getResources().getIdentifier("game_name","string",getActivity().getPackageName()));

	    Log.i("GameVendor","Game name retrieved from getString:"+m_gameName);

	    // Picks the first required step: storage, then phone state, or else finish at once.
	    if(m_isExternalStorageRequired)
	    {
		SetState(eState.ExternalStorage);
	    }
	    else if(m_isPhoneStateRequired)
	    {
		SetState(eState.ReadPhoneState);
	    }
	    else
	    {
		SetState(eState.Done);
	    }
	}
    }

    public void DisableExternalStorageRequirement()
    {
	m_isExternalStorageRequired = false;
    }

    public void DisablePhoneStateRequirement()
    {
	m_isPhoneStateRequired = false;
    }

    /**
     * Entry point for the Unity side, and it may come before or after the view exists.
     */
    public void OnUnityReady()
    {
	Log("OnUnityReady");
	m_isUnityReady = true;
	TryInit();
    }	

    /**
     * Stores the state first and then runs its action synchronously, so an action that calls
     * SetState again nests inside this call and the innermost state set is the one kept. None has
     * no case and only records the state.
     */
    public void SetState(eState aState )
    {
    	Log("SetState::eState:"+aState.toString());
	m_state = aState;

	switch(m_state)
	{
	    case Settings:
		InitSettings();
	    break;
	    case ExternalStorage:
	    {
		InitExternalStorage();
	    }
	    break;
	    case ExternalStorageIntro:
	    {
		ShowExternalStorageMessage(true);
	    }
	    break;
	    case ExternalStorageDenied:
	    {
		ShowExternalStorageMessage(false);
	    }
	    break;
	    case ExternalStorageDeniedForever:
	    {
		InitExternalStorageDeniedForever();
	    }
	    break;
	    case ReadPhoneState:
	    {
	       	InitReadPhoneState();
	    }
	    break;
	    case ReadPhoneStateIntro:
	    {
	       	ShowReadPhoneStateMessage(true);
	    }
	    break;
            case ReadPhoneStateDenied:
	    {
	       	ShowReadPhoneStateMessage(false);
	    }
	    break;
	    case ReadPhoneStateDeniedForever:
	    {
		InitReadPhoneStateDeniedForever();
	    }
	    break;
	    case GetAccounts:
	    {
		InitGetAccounts();
	    }
	    break;
	    case GetAccountsIntro:
	    {
		ShowGetAccountsMessage(true);
	    }
	    break;
	    case GetAccountsDenied:
	    {
		ShowGetAccountsMessage(false);
	    }
	    break;
	    case AccessLocation:
	    {
		InitAccessLocation();
	    }
	    break;
	    case AccessLocationIntro:
	    {
		ShowAccessLocationMessage(true);
	    }
	    break;
	    case AccessLocationDenied:
	    {
		ShowAccessLocationMessage(false);
	    }
	    break;
	    case Done:
	    {
		InitDone();
	    }
	    break;
	    case Quit:
	    {
		InitQuit();
	    }
	    break;
	}
    }

    /**
     * The base Fragment returns null here, so the fragment has no layout. The callback serves only
     * to mark the view as created and try to start.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aInstanceState) {
    	Log("onCreateView");
	m_isViewCreated = true;
    	TryInit();

        return super.onCreateView(aInflater,aContainer,aInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults)
    {
    	Log("onRequestPermissionsResult::requestCode:"+aRequestCode+"::m_state:"+m_state.toString());
        // Results are dropped before the flow starts (state None) or before Unity is ready, though
        // super is still called.
        if(aRequestCode == PERMISSION_REQUEST_CODE && m_state != eState.None && m_isUnityReady)
        {
	    int nIndex = 0;
	    // aPermissions and aGrantResults are parallel arrays handled entry by entry. Each request
	    // in this class asks for a single permission, so there is normally one entry.
	    while(nIndex < aGrantResults.length)
	    {
        	Log("onRequestPermissionsResult::grantResults["+nIndex+"]:"+aGrantResults[nIndex]+"::permissions["+nIndex+"]:"+aPermissions[nIndex]);
        	if(aGrantResults[nIndex] == PackageManager.PERMISSION_GRANTED)
        	{
            	    OnPermissionGranted(aPermissions[nIndex]);
		}
		else
		{
		    OnPermissionDenied(aPermissions[nIndex]);
		}
		++nIndex;
	    }
        }
        super.onRequestPermissionsResult(aRequestCode,aPermissions,aGrantResults);
    }

    @Override
    public void onResume() {
       	Log("onResume::m_state:"+m_state.toString());
        // Runs before super.onResume on every resume, so a Settings state is turned back into a
        // storage check first.
        AutoInitState();
	super.onResume();
    }
}
