/*
 * Checks that choices made on the Preferences screen change what Main shows, and that the Lite
 * edition turns back a theme stored for PRO. openSettings pauses and stops Main and builds the
 * settings activity from the intent Main started. backToMain then restarts Main so it reads the
 * changed values.
 */
package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SettingsTest extends AppTestBase {

	/**
	 * The started intent must name Preferences; Main is paused and stopped before the new activity
	 * is set up, so backToMain must follow.
	 */
	private Preferences openSettings() {
		click(R.id.settings);
		Intent intent = nextStarted();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		controller.pause().stop();
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	private void backToMain() {
		controller.restart().start().resume();
		idle();
	}

	@Test
	public void settingsChangeWhatMainShows() throws Exception {
		write("big.txt", "0123456789");
		write("small.txt", "0");
		write(".hidden", "h");
		launch();
		// Menu item 1 also opens Preferences.
		shadowOf(main).clickMenuItem(1);
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());

		Preferences settings = openSettings();
		ListPreference appType = (ListPreference) settings.findPreference("appType");
		// On LITE the edition list is disabled, and its summary names the edition.
		assertFalse(appType.isEnabled());
		assertEquals("Edition: LITE", appType.getSummary().toString());
		settings.onPreferenceClick(settings.findPreference("about"));
		AlertDialog about = (AlertDialog) dialog();
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		// The about text names both the edition and the version.
		assertTrue(info, info.contains("LITE") && info.contains("Version 1.2.1"));

		((CheckBoxPreference) settings.findPreference("hidden")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("sdcard_space")).setChecked(false);
		((ListPreference) settings.findPreference("sort")).setValue("3");
		((ListPreference) settings.findPreference("theme")).setValue("1");
		// Main picks up the four changed values only when it restarts here.
		backToMain();

		// With hidden files on, .hidden is listed; sort value 3 puts small.txt ahead of big.txt,
		// and theme 1 colours names green.
		assertEquals(Arrays.asList("AcmeApps", ".hidden", "small.txt", "big.txt"), rows());
		assertFalse(isShown(main.findViewById(R.id.storage_label)));
		TextView name = (TextView) rowView("big.txt").findViewById(R.id.top_view);
		assertEquals(main.getResources().getColor(R.color.green), name.getCurrentTextColor());
	}

	@Test
	public void liteFoldsAStoredProTheme() {
		launch();
		Preferences settings = openSettings();
		((ListPreference) settings.findPreference("theme")).setValue("4");
		backToMain();
		// A stored theme of 4 is reset to 1 when Main returns, and an alert titled with the Lite
		// message is shown.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("theme", ""));
		assertEquals(main.getString(R.string.msg_lite_alert), shadowOf((AlertDialog) dialog()).getTitle().toString());
	}
}
