/*
 * Shows the settings screen built from an XML resource, with the app-type entry disabled and its
 * summary showing the current app type. Tapping the about entry goes through onPreferenceClick to
 * showDialog(0), which the activity routes to onCreateDialog to build the about dialog. The
 * lifecycle overrides only log.
 */
package com.quameto.app.ursafeexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.util.GetVersion;

public class Preferences extends PreferenceActivity implements DialogInterface.OnClickListener,Preference.OnPreferenceClickListener {
	private static final String TAG = "Preferences";
	
	public static final String PREF_ABOUT = "about";
	public static final String HOME_DIRECTORY = "home_directory";
	public static final String APP_TYPE = "appType";
	
	private Preferences prefSelf = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.debug(TAG, "--> onCreate");
		this.addPreferencesFromResource(R.xml.preferences);
        // findPreference returns null for a key missing from the XML, so each key used here must
        // exist there or onCreate throws.
        findPreference(PREF_ABOUT).setOnPreferenceClickListener(this);
        prefSelf = this;
        // Disabled so the entry only displays the app type and cannot be changed from this screen.
        prefSelf.findPreference(APP_TYPE).setEnabled(false);
        prefSelf.findPreference(APP_TYPE).setSummary(getString(R.string.pref_program_mode_summ)+" "+SharedPrefs.getAppType());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.debug(TAG, "--> onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.debug(TAG, "--> onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.debug(TAG, "--> onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.debug(TAG, "--> onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.debug(TAG, "--> onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.debug(TAG, "--> onDestroy");
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//no op
	}

	public boolean onPreferenceClick(Preference preference) {
		// Only the about key is handled; returning false for other keys leaves their default click
		// handling in place.
		if (PREF_ABOUT.equals(preference.getKey())) {
			// Managed dialogs are cached by id, so onCreateDialog builds this dialog once per
			// activity instance and later clicks show the same one.
			showDialog(0);
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 gets null, so no dialog is shown.
		if (id==0) {
			//creates the about dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_menu_generic)
			.setTitle(R.string.pref_about);
	
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.about, null);
			TextView tv = (TextView)layout.findViewById(R.id.about_info);
			
			String appName = "";
			// The comparison is exact and case-sensitive, so any other value, for example "pro",
			// is shown as LITE.
			if(SharedPrefs.getAppType().equals("PRO")) {
				appName = "PRO";
			} else {
				appName = "LITE";
			}
			// The about text takes the edition name and version number as format arguments, and
			// the result is rendered as HTML.
			tv.setText(Html.fromHtml(getString(R.string.about_info,appName,GetVersion.getVersionNumber(this))));
	
			alertDialogBuilder.setView(layout);
			
			alertDialogBuilder.setNegativeButton(R.string.lbl_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			AlertDialog alertDialog = alertDialogBuilder.create();
			return alertDialog;	
		}
		return null;
	}

}
