/*
 * Covers the password life cycle on the PRO edition: creation and rejected input, logoff and
 * logon, change, backup and restore. It also checks logoff when the screen turns off and the Lite
 * edition refusing encryption and the password menu. fill, newPassword and logon drive the
 * password dialogs. EventHandler.isPasswordValidated and the logon button's label show the
 * logged-on state, and the stored password file's length shows what was written: 16 bytes after
 * creation and 32 after a change.
 */
package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;

import com.quameto.app.ursafeexplorer.library.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PasswordTest extends AppTestBase {

	/**
	 * These are options menu item ids passed to clickMenuItem and findItem; they must match the
	 * ids Main gives its menu.
	 */
	private static final int MENU_RESTORE_PWD = 2;
	private static final int MENU_BACKUP_PWD = 3;
	private static final int MENU_NEW_PASSWORD = 5;

	/**
	 * Sets each field id to the text at the same index, so texts needs at least as many entries as
	 * fields.
	 */
	private static void fill(int[] fields, String... texts) {
		Dialog d = dialog();
		for (int i = 0; i < fields.length; i++) {
			((EditText) d.findViewById(fields[i])).setText(texts[i]);
		}
	}

	/**
	 * Fills both new-password fields, presses create itself and then idles so the toast and the
	 * logon state are settled before any assertion.
	 */
	private void newPassword(String first, String second) {
		click(R.id.user_logon);
		fill(new int[] { R.id.etNewPassword, R.id.etConfirmPassword }, first, second);
		dialog().findViewById(R.id.btCreatePassword).performClick();
		idle();
	}

	private void logon(String password) {
		click(R.id.user_logon);
		answer(R.id.etPassword, password, R.id.btLogin);
	}

	private String logonButton() {
		return ((Button) main.findViewById(R.id.user_logon)).getText().toString();
	}

	private String string(int id) {
		return main.getString(id);
	}

	@Test
	public void passwordsAreCreatedCheckedChangedBackedUpAndRestored() throws Exception {
		launch();
		SharedPrefs.setAppType("PRO");
		// This file's length is checked after each password change.
		File stored = new File(main.getFilesDir(), "f16011904");

		// A too-short password is refused with its own message; matching lengths that differ in
		// text get the mismatch message.
		newPassword("short", "short");
		assertEquals(string(R.string.msg_senha_tamanho_formato_invalida), ShadowToast.getTextOfLatestToast());
		newPassword("longenough1", "longenough2");
		assertEquals(string(R.string.msg_senha_nao_confere), ShadowToast.getTextOfLatestToast());
		// Eight accented letters take 16 bytes: more than a stored block holds.
		newPassword("\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9", "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9");
		assertEquals(string(R.string.msg_error_writing_pwd), ShadowToast.getTextOfLatestToast());
		// After all three failures nothing is stored and the user is still logged off.
		assertFalse(EventHandler.isPasswordValidated());
		assertFalse(stored.exists());

		newPassword("longenough1", "longenough1");
		assertTrue(EventHandler.isPasswordValidated());
		assertEquals("Logoff", logonButton());
		assertEquals(16, stored.length());

		// While logged on, the same button logs off and its label returns to Logon.
		click(R.id.user_logon);
		assertFalse(EventHandler.isPasswordValidated());
		assertEquals("Logon", logonButton());

		// While logged off, each protected item only shows a toast; reset ensures each toast comes
		// from that item, and no backup folder is created.
		for (int item : new int[] { MENU_BACKUP_PWD, MENU_RESTORE_PWD, MENU_NEW_PASSWORD }) {
			ShadowToast.reset();
			shadowOf(main).clickMenuItem(item);
			assertEquals("*** Protected Operation ***\n\r*** Logon first ***", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(new File(home, "Quameto").exists());

		logon("wrong-password");
		assertEquals(string(R.string.msg_senha_invalida), ShadowToast.getTextOfLatestToast());
		assertFalse(EventHandler.isPasswordValidated());
		logon("longenough1");
		assertTrue(EventHandler.isPasswordValidated());

		int[] change = { R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmPassword };
		// A wrong old password is refused and also logs the user off, so the next step logs on
		// again.
		shadowOf(main).clickMenuItem(MENU_NEW_PASSWORD);
		fill(change, "not-the-old", "secondpass", "secondpass");
		dialog().findViewById(R.id.btCreatePassword).performClick();
		assertEquals(string(R.string.msg_old_password_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(EventHandler.isPasswordValidated());

		logon("longenough1");
		shadowOf(main).clickMenuItem(MENU_NEW_PASSWORD);
		fill(change, "longenough1", "secondpass", "secondpass");
		dialog().findViewById(R.id.btCreatePassword).performClick();
		assertTrue(EventHandler.isPasswordValidated());
		assertEquals(32, stored.length());

		shadowOf(main).clickMenuItem(MENU_BACKUP_PWD);
		assertEquals("Password Backup completed.", ShadowToast.getTextOfLatestToast());
		// The backup copies the 32 stored bytes to a fixed path under external storage.
		File backup = new File(home, "Quameto/URSafeExplorer/Backup/backup.pwd");
		assertEquals(32, backup.length());

		// Restore brings back the backed-up file, which holds the changed password: the first
		// password is refused, the second is accepted, and restore leaves the user logged off.
		stored.delete();
		shadowOf(main).clickMenuItem(MENU_RESTORE_PWD);
		assertEquals(32, stored.length());
		assertFalse(EventHandler.isPasswordValidated());
		logon("longenough1");
		assertEquals(string(R.string.msg_senha_invalida), ShadowToast.getTextOfLatestToast());
		logon("secondpass");
		assertTrue(EventHandler.isPasswordValidated());
	}

	@Test
	public void screenOffLogsTheUserOff() {
		launch();
		SharedPrefs.setAppType("PRO");
		newPassword("longenough1", "longenough1");
		assertTrue(EventHandler.isPasswordValidated());
		// Idling delivers the screen-off broadcast, which logs the user off and relabels the
		// button.
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(EventHandler.isPasswordValidated());
		assertEquals("Logon", logonButton());
	}

	@Test
	public void liteEditionOffersNoEncryption() throws Exception {
		write("a.txt", "alpha");
		launch();
		// No edition is set here, so the app runs as LITE and hides the logon button.
		assertEquals("LITE", SharedPrefs.getAppType());
		assertFalse(isShown(main.findViewById(R.id.user_logon)));
		String proMessage = Html.fromHtml(string(R.string.lbl_pro_msg)).toString();

		select("a.txt");
		click(R.id.hidden_encrypt);
		// Both crypt buttons answer with the PRO message, and the crypt bar never appears.
		assertEquals(proMessage, shadowOf((AlertDialog) dialog()).getMessage().toString());
		select("a.txt");
		click(R.id.hidden_decrypt);
		assertEquals("Decrypt File", shadowOf((AlertDialog) dialog()).getTitle().toString());
		assertEquals(proMessage, shadowOf((AlertDialog) dialog()).getMessage().toString());
		assertFalse(isShown(main.findViewById(R.id.hidden_crypt_cancel_buttons)));

		// The menu is built directly so its items can be inspected: selecting each one leaves it
		// disabled, and no backup folder is created.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int item : new int[] { MENU_BACKUP_PWD, MENU_RESTORE_PWD, MENU_NEW_PASSWORD }) {
			main.onOptionsItemSelected(menu.findItem(item));
			assertFalse(menu.findItem(item).isEnabled());
		}
		assertFalse(new File(home, "Quameto").exists());
	}
}
