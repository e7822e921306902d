/*
 * Hosts the file browser screen: a grid of directory entries, a toolbar, a storage label, and
 * panels that appear while a copy, zip, unzip or crypt operation waits for a target folder.
 * onCreate sets up preferences, the image cache, a FileManager holding the directories and an
 * EventHandler that receives every button click. userPartOnCreate binds the views into static
 * fields and restores open panels from Flags, and userOnStart applies preferences and theme and
 * wires the buttons. The static show/hide helpers work only after userPartOnCreate has bound the
 * views. A single tap opens a file by its extension; a zip goes to FileChooser, whose selection
 * returns through onActivityResult into the clipboard.
 */
package com.quameto.app.ursafeexplorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.ursafeexplorer.archiver.filechooser.FileChooser;
import com.quameto.app.ursafeexplorer.archiver.util.FileEntry;
import com.quameto.app.ursafeexplorer.archiver.util.ZipFiles;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.pwd.Password;
import com.quameto.app.ursafeexplorer.ui.Theme;
import com.quameto.app.ursafeexplorer.util.GetVersion;
import com.quameto.app.ursafeexplorer.util.ImageCache;
import com.quameto.app.ursafeexplorer.util.LogControl;
import com.quameto.app.ursafeexplorer.util.ScreenReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The current instance is kept in mInstance so the static helpers below can reach resources and
 * views. The static view fields are rebound on every call to userPartOnCreate, so they always
 * point at the most recently inflated layout.
 */
public class Main extends Activity {
	private static final String TAG = "Main";

	/**
	 * Set in onCreate. setUserLogon, showCryptCancel and setClipboardVisibleAttr call getResources
	 * through it, so they need onCreate to have run first.
	 */
	private static Main mInstance = null;

	/**
	 * Filled by getPreferences. onCreate declares a local variable with the same name and does not
	 * write this field.
	 */
	private String defHomeDir;

	private FileManager mFileManager;

	private BroadcastReceiver mReceiver;

	/**
	 * Static so that the static getCurrentZipFile and setCurrentZipFile can read and write it. It
	 * is assigned in onCreate and assigned again each time getPreferences runs.
	 */
	private static SharedPreferences mSettings;

	/**
	 * Toolbar buttons, stored in the order of img_button_id in userOnStart: index 2 is the
	 * multi-select button, index 6 the logon button and index 7 the backup-app button.
	 */
	private static Button[] bimg = null;

	private static Drawable img = null;

	/**
	 * Either "LITE" or "PRO". getPreferences sets it from the package name suffix and publishes it
	 * through SharedPrefs.setAppType.
	 */
	private static String defaultAppType = "LITE";

	/**
	 * th.theme is the index used to pick an entry from every icon, background and colour array the
	 * theme exposes.
	 */
	private static Theme th = null;

	private Resources res;

	/**
	 * Shown in the about label and reused as the subject line of support emails sent from the help
	 * pages.
	 */
	private String myAppIdent = "";

	/**
	 * Compares strings in lower case. For example, "b.txt" and "A/" become "b.txt" and "a/", so
	 * "A/" sorts first. onActivityResult uses it to order the entries chosen in an archive.
	 */
	static private final Comparator<String> alpha = new Comparator<String>() {
		@Override
		public int compare(String arg0, String arg1) {
			return arg0.toLowerCase().compareTo(arg1.toLowerCase());
		}
	};

	/**
	 * Static so that positionViewOnTop can scroll the grid without holding an instance.
	 */
	private static GridView gvGrid;
	private static LinearLayout llGrid;

	private static TextView mClipboardLabel;
	private static TextView mStorageLabel;
	private static TextView mStorageLine;
	private static TextView mPathLabel;
	private static TextView mAbout;

	private static LinearLayout hidden_layout;
	private static LinearLayout actionButtons;
	private static LinearLayout hidden_paste_cancel;
	private static LinearLayout hidden_unzip_cancel;
	private static LinearLayout hidden_zip_cancel;
	private static LinearLayout hidden_crypt_cancel;

	private static Button hidden_crypt_to;

	private static Button back_button;
	private static Button sel_button;
	private static Button new_button;
	private static Button refresh_button;
	private static Button help_button;
	private static Button share_button;
	private static Button info_button;
	/**
	 * Holds the HTML text of the clipboard label, so setClipboardVisibleAttr can show it again
	 * after the layout is reloaded.
	 */
	private static String textClipboard = "";

	private EventHandler mHandler;
	private EventHandler.TableRow mTable;

	/**
	 * Filled in onActivityResult with the entries of the archive named by getCurrentZipFile. It
	 * stays null until the first selection comes back.
	 */
	public static List<FileEntry> currentZipFileEntryList;
	private static String currentZipFile = "";
	/**
	 * Preference key under which the archive path is stored. getCurrentZipFile reads the path back
	 * from this key, not from the static field.
	 */
	private static final String ZIP_FILE_NAME = "currentZipFileName";
	/**
	 * Extra key for the archive path sent to FileChooser. FILES_LIST is the key for the selection
	 * it returns, and REQUEST_ZIP is the request code used to start it.
	 */
	private static final String ARCHIVE_FILE = "archivefile";
	private static final String FILES_LIST = "fileslist";
	private static final int REQUEST_ZIP = 30;

	/**
	 * Preference key for showing help. It defaults to true, so help appears on the first launch;
	 * onCreate then stores false.
	 */
	private static final String SHOW_HELP = "help";

	/**
	 * Keys for settings that getPreferences reads on every start. PREFS_PRELOAD_DISK_CACHE is
	 * different: onResume reads it once and then clears it.
	 */
	private static final String PREFS_HIDDEN = "hidden";
	private static final String PREFS_THUMBNAIL = "thumbnail";
	private static final String PREFS_HOME_DIR = "home_directory";
	private static final String PREFS_THEME = "theme";
	private static final String PREFS_SORT = "sort";
	private static final String PREFS_STORAGE = "sdcard_space";
	private static final String PREFS_ENCRYPT_COPY_MODE = "encrypt_copy_mode";
	private static final String PREFS_DECRYPT_COPY_MODE = "decrypt_copy_mode";
	private static final String PREFS_PASSWORD_BACKUP_DIRECTORY = "password_backup_directory";
	private static final String PREFS_EXTENSION = "encr_decr_extension";
	private static final String PREFS_PRELOAD_DISK_CACHE = "disk_cache";

	private ImageCache ic;

	private List<ResolveInfo> listClass;
	private PackageManager mPackageManager;

	/**
	 * Menu item ids. onCreateOptionsMenu adds the items in its own order, not in numeric order.
	 */
	private static final int MENU_SETTING = 1;
	private static final int MENU_RESTORE_PWD = 2;
	private static final int MENU_BACKUP_PWD = 3;
	private static final int MENU_QUIT = 4;
	private static final int MENU_NEW_PASSWORD = 5;

	/**
	 * Binary units used by calcSize, so 1 GB here means 1,073,741,824 bytes.
	 */
	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	private static final long GB = 1024 * MB;

	/**
	 * Reads the stored path again on every call and overwrites the static field with it. It
	 * returns "" if no archive has been opened yet.
	 */
	public static String getCurrentZipFile() {
		currentZipFile = mSettings.getString(ZIP_FILE_NAME, "");
		return currentZipFile;
	}

	/**
	 * Uses commit, so the path is written before the method returns and before the FileChooser it
	 * precedes is started.
	 */
	public static void setCurrentZipFile(String currentZipFile) {
		mSettings.edit().putString(ZIP_FILE_NAME, currentZipFile).commit();
		Main.currentZipFile = currentZipFile;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Sets the minlog level to error, so the Log.debug and Log.info calls in this class print
		// nothing unless the level is changed.
		LogControl.writeTo("console");
		Log.set(Log.LEVEL_ERROR);
		Log.debug(TAG, "--> onCreate");

		// Resources used to internationalize Activity
		res = getResources();

		// Filter to process SCREEN_ON and SCREEN_OFF
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		// Register the screen on/off receiver
		mReceiver = new ScreenReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(mReceiver, filter);

		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		// Hides the title on API 10 and lower. On API 14 and higher it hides it only when the
		// device has a hardware menu key; on API 11 to 13 the title stays. requestFeature has to
		// come before setContentView.
		if (sdkVersion <= 10) {
			// Hide the window title.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} else {
			if (sdkVersion >= 14) {
				if (ViewConfiguration.get(this).hasPermanentMenuKey())
					getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
		}

		// The layout must be inflated before userPartOnCreate looks up its views.
		setContentView(R.layout.main);
		// Assigned before ImageCache is obtained, because that call goes through mInstance to get
		// the application context.
		mInstance = this;

		// Initializing Theme manager.
		if (th == null) {
			// The theme object is created once per process and kept when the activity is
			// recreated.
			th = Theme.getInstance();
		}

		// Initializing preferences to get whether show/hide the hidden files
		// or not the thumbnails and etc...
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		// Initializing ImageCache.
		ic = ImageCache.getInstance(mInstance.getApplicationContext());

		// The cache singleton may outlive the activity. A null memory cache marks the first use,
		// and only then are the memory and disk caches created.
		if (ic.getMemoryCache() == null) {
			// Needed to reuse singleton
			ic.initMemoryCache();
			ic.initDiskCache();
		}

		mFileManager = new FileManager();

		// Use device Home directory instead of URSafeExplorer Home directory
		String home = Environment.getExternalStorageDirectory().getPath();
		// Takes the stored home directory, falling back to the external storage path. An empty
		// value, or one equal to that path ignoring case, is replaced with the exact path and
		// written back. For example, "/MNT/SDCARD" against "/mnt/sdcard" is stored as
		// "/mnt/sdcard".
		String defHomeDir = mSettings.getString(PREFS_HOME_DIR, home);
		if (defHomeDir.equals("") || defHomeDir.equalsIgnoreCase(home)) {
			defHomeDir = home;
			SharedPreferences.Editor ed = mSettings.edit();
			ed.putString(PREFS_HOME_DIR, home);
			ed.commit();
		}

		mFileManager.setDefaultHomeDirectory(defHomeDir);
		mFileManager.setHomeDir(mFileManager.getDefaultHomeDirectory());

		// Must be created before userPartOnCreate, which builds the grid adapter from mHandler.
		mHandler = new EventHandler(this, mFileManager);

		// On the first run the preference gives true and is immediately stored as false. Flags
		// keeps the true value until showHelpDialog in onStart uses it, so help appears only once.
		Flags.setShowHelp(mSettings.getBoolean(SHOW_HELP, true));
		if (Flags.isShowHelp())
			mSettings.edit().putBoolean(SHOW_HELP, false).commit();

		userPartOnCreate();
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		Log.debug(TAG, "-- > onConfigurationChanged"); 
		// Read before setContentView, while gvGrid still refers to the old grid.
		int firstVisibleLine = gvGrid.getFirstVisiblePosition(); 
		setContentView(R.layout.main);
		userPartOnCreate();
		userOnStart();
		gvGrid.setSelection(firstVisibleLine);
	}
	
	/**
	 * Binds every view this class uses into the static fields and attaches a new adapter. It then
	 * re-opens any panel whose Flags entry is set, so a pending operation survives a layout
	 * reload.
	 */
	private void userPartOnCreate() {
		
		llGrid = (LinearLayout) findViewById(R.id.ll_grid);
		gvGrid = (GridView) findViewById(R.id.grid_view);
		// TableRow is an inner class of EventHandler, so it is created through the mHandler
		// instance and works on that handler's data.
		mTable = mHandler.new TableRow();
		mHandler.setAdapter(mTable);
		gvGrid.setAdapter(mTable);
		gvGrid.setFastScrollEnabled(true);

		// Register to define actions on Grid
		gvGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				// Returns false, so the long press is reported as not consumed.
				onLongListItemClick(v, pos, id);
				return false;
			}
		});

		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				onSingleItemClick(v, pos, id);
			}
		});

		// About with version number.
		mAbout = (TextView) findViewById(R.id.lbl_about);
		myAppIdent = "URSafe Explorer - V" + GetVersion.getVersionNumber(this);
		mAbout.setText(myAppIdent);

		// Initializing variables and objects.
		mStorageLabel = (TextView) findViewById(R.id.storage_label);
		mStorageLine = (TextView) findViewById(R.id.storage_line);

		mClipboardLabel = (TextView) findViewById(R.id.clipboard_label);

		mPathLabel = (TextView) findViewById(R.id.path_label);
		// Shows the directory FileManager currently holds. mHandler takes this label over at the
		// end of this method and updates it as navigation happens.
		mPathLabel.setText(mFileManager.getCurrentDir());

		hidden_layout = (LinearLayout) mInstance
				.findViewById(R.id.hidden_buttons);

		actionButtons = (LinearLayout) mInstance
				.findViewById(R.id.action_buttons);

		hidden_paste_cancel = (LinearLayout) mInstance
				.findViewById(R.id.hidden_paste_cancel_buttons);

		hidden_unzip_cancel = (LinearLayout) mInstance
				.findViewById(R.id.hidden_unzip_cancel_buttons);

		hidden_zip_cancel = (LinearLayout) mInstance
				.findViewById(R.id.hidden_zip_cancel_buttons);

		hidden_crypt_cancel = (LinearLayout) mInstance
				.findViewById(R.id.hidden_crypt_cancel_buttons);

		hidden_crypt_to = (Button) mInstance.findViewById(R.id.hidden_crypt_to);

		back_button = (Button) mInstance.findViewById(R.id.back_button);

		sel_button = (Button) mInstance.findViewById(R.id.multiselect_button);

		new_button = (Button) mInstance.findViewById(R.id.new_folder_button);

		refresh_button = (Button) mInstance.findViewById(R.id.refresh_button);

		help_button = (Button) mInstance.findViewById(R.id.help_button);

		share_button = (Button) mInstance.findViewById(R.id.hidden_share);

		info_button = (Button) mInstance.findViewById(R.id.hidden_info);

		// Measures the external storage root at start-up, whatever directory is open. Tapping into
		// a folder measures that folder instead.
		updateStorageLabel(Environment.getExternalStorageDirectory().getPath());
		mHandler.setUpdateLabel(mPathLabel);

		// When multi-select is active, the command bar is shown again.
		if (Flags.isMultiSelected()) {
			showCommandButtons();
		}

		// Each pending operation re-shows the clipboard label from textClipboard together with its
		// own cancel panel. For crypt, Flags.getCryptDecrypt chooses between the Encrypt and
		// Decrypt caption.
		if (Flags.isPasteCancel()) {
			setClipboardVisibleAttr();
			showPasteCancel();
		}
		
		if (Flags.isCryptCancel()) {
			setClipboardVisibleAttr();
			showCryptCancel(Flags.getCryptDecrypt());
		}
		
		if (Flags.isUnzipCancel()) {
			setClipboardVisibleAttr();
			showUnzipCancel();
		}
		
		if (Flags.isZipCancel()) {
			setClipboardVisibleAttr();
			showZipCancel();
		}
	}

	/**
	 * Implement Grid's action on LongPress
	 * 
	 * @param v
	 *            View
	 * @param pos
	 *            int position
	 * @param id
	 *            long
	 */

	protected void onLongListItemClick(View v, int pos, long id) {
		// Switches multi-select on through the handler only when it is off, so a long press during
		// multi-select does nothing.
		if (!Flags.isMultiSelected()) {
			mHandler.enableDisableMultiSelectButton();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.debug(TAG, "--> onStart");

		// Preferences and theme are applied first. The help dialog then appears only if Flags
		// still asks for it.
		userOnStart();

		// Just call the help dialog, nothing more
		showHelpDialog(false);
	}

	private void userOnStart() {

		// Obtain the preferences and apply their values.
		getPreferences();

		// Apply theme colors to views.
		actionButtons.setBackgroundResource(th.listBack[th.theme]);
		llGrid.setBackgroundResource(th.listBack[th.theme]);

		Drawable backButton = getResources().getDrawable(th.backIcon[th.theme]);
		back_button.setCompoundDrawablesWithIntrinsicBounds(null, backButton,
				null, null);

		Drawable selButton = getResources().getDrawable(th.selIcon[th.theme]);
		sel_button.setCompoundDrawablesWithIntrinsicBounds(null, selButton,
				null, null);

		Drawable newButton = getResources().getDrawable(th.newIcon[th.theme]);
		new_button.setCompoundDrawablesWithIntrinsicBounds(null, newButton,
				null, null);

		Drawable refreshButton = getResources()
				.getDrawable(th.syncIcon[th.theme]);
		refresh_button.setCompoundDrawablesWithIntrinsicBounds(null,
				refreshButton, null, null);

		Drawable helpButton = getResources().getDrawable(th.helpIcon[th.theme]);
		help_button.setCompoundDrawablesWithIntrinsicBounds(null,
				helpButton, null, null);

		Drawable shareButton = getResources().getDrawable(th.shareIcon[th.theme]);
		share_button.setCompoundDrawablesWithIntrinsicBounds(null, shareButton,
				null, null);

		Drawable infoButton = getResources().getDrawable(th.infoIcon[th.theme]);
		info_button.setCompoundDrawablesWithIntrinsicBounds(null, infoButton,
				null, null);

		// The position of each id sets the bimg index that later code relies on: 2 gets a
		// long-click listener, 6 is the logon button and 7 the backup-app button.
		int[] img_button_id = { R.id.back_button, R.id.home_button,
				R.id.multiselect_button, R.id.new_folder_button,
				R.id.refresh_button, R.id.search_button, R.id.user_logon,
				R.id.app_backup_button };

		int[] button_id = { R.id.hidden_copy, R.id.hidden_move,
				R.id.hidden_delete, R.id.hidden_rename, R.id.hidden_share,
				R.id.hidden_zip, R.id.hidden_encrypt, R.id.hidden_decrypt,
				R.id.hidden_info };

		int[] button_paste_cancel_id = { R.id.hidden_paste,
				R.id.hidden_cancel };

		int[] button_unzip_cancel_id = { R.id.hidden_unzipto,
				R.id.hidden_unzip_cancel };

		int[] button_zip_cancel_id = { R.id.hidden_zipto, R.id.hidden_zip_cancel };

		int[] button_crypt_cancel_id = { R.id.hidden_crypt_to, R.id.hidden_crypt_cancel };

		// Recreated on every start and kept static so that setUserLogon and setUserLogoff can
		// update bimg[6].
		bimg = new Button[img_button_id.length];
		Button[] bt = new Button[button_id.length];
		Button[] bt_paste_cancel = new Button[button_paste_cancel_id.length];
		Button[] bt_unzip_cancel = new Button[button_unzip_cancel_id.length];
		Button[] bt_zip_cancel = new Button[button_zip_cancel_id.length];
		Button[] bt_crypt_cancel = new Button[button_crypt_cancel_id.length];

		for (int i = 0; i < img_button_id.length; i++) {
			bimg[i] = (Button) findViewById(img_button_id[i]);
			bimg[i].setOnClickListener(mHandler);
		}
		
		// Only the multi-select button also reacts to a long press, and the handler receives it.
		bimg[2].setOnLongClickListener(mHandler);

		for (int i = 0; i < button_id.length; i++) {
			bt[i] = (Button) findViewById(button_id[i]);
			bt[i].setOnClickListener(mHandler);
		}

		for (int i = 0; i < button_paste_cancel_id.length; i++) {
			bt_paste_cancel[i] = (Button) findViewById(button_paste_cancel_id[i]);
			bt_paste_cancel[i].setOnClickListener(mHandler);
		}

		for (int i = 0; i < button_unzip_cancel_id.length; i++) {
			bt_unzip_cancel[i] = (Button) findViewById(button_unzip_cancel_id[i]);
			bt_unzip_cancel[i].setOnClickListener(mHandler);
		}

		for (int i = 0; i < button_zip_cancel_id.length; i++) {
			bt_zip_cancel[i] = (Button) findViewById(button_zip_cancel_id[i]);
			bt_zip_cancel[i].setOnClickListener(mHandler);
		}

		for (int i = 0; i < button_crypt_cancel_id.length; i++) {
			bt_crypt_cancel[i] = (Button) findViewById(button_crypt_cancel_id[i]);
			bt_crypt_cancel[i].setOnClickListener(mHandler);
		}

		// In PRO the logon button is shown, and its icon reflects whether the password is
		// currently validated. In LITE the button is hidden.
		if (SharedPrefs.getAppType().equals("PRO")) {
			bimg[6].setVisibility(View.VISIBLE);
			if (EventHandler.isPasswordValidated()) {
				setUserLogoff();
			} else {
				setUserLogon();
			}
		} else {
			bimg[6].setVisibility(View.GONE);
		}

		// Verify if URSafe AppBackup or AppBackup Pro is installed.
		mPackageManager = getPackageManager();

		Intent checkAppBackupInstalled = new Intent("android.intent.action.RUN");
		checkAppBackupInstalled.setComponent(new ComponentName(
				"com.quameto.app.ursafeappbackup",
				"com.quameto.app.ursafeappbackup.ApplicationBackup"));
		listClass = mPackageManager.queryIntentActivities(checkAppBackupInstalled,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (listClass.size() > 0) { // URSafe AppBackup is Installed.
			mHandler.setAppBackupPro(false);
			bimg[7].setVisibility(View.VISIBLE);

		} else {
			Intent checkAppBackupProInstalled = new Intent(
					"android.intent.action.RUN");
			checkAppBackupProInstalled.setComponent(new ComponentName(
					"com.quameto.app.ursafeappbackuppro",
					"com.quameto.app.ursafeappbackup.ApplicationBackup"));
			listClass = mPackageManager.queryIntentActivities(
					checkAppBackupProInstalled,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (listClass.size() > 0) {// URSafe AppBackup Pro is Installed.
				mHandler.setAppBackupPro(true);
				bimg[7].setVisibility(View.VISIBLE);
			} else {
				mHandler.setAppBackupPro(false);
				bimg[7].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes a View argument so it can act as a click handler; it opens the settings screen.
	 */
	public void onClickSettingsButton(View v) {
		privLoadSettings();
	}

	private void privLoadSettings() {
		// When the user returns from Preferences, onStart runs again and getPreferences applies
		// the changed values.
		Intent i = new Intent(this, Preferences.class);
		startActivity(i);
	}

	public void onClickHelpButton(View v) {
		// Passing true forces the dialog to open even after the first-run help has already been
		// shown.
		showHelpDialog(true);
	}

	public static void hideActionButtons() {
		// Checks the pending operations in a fixed order: paste, unzip, zip, crypt. Only the first
		// active one is closed, together with the clipboard label. If none is active, nothing
		// changes.
		if (Flags.isPasteCancel()) {
			hidePasteCancel();
			hideClipboardLabel();
		} else {
			if (Flags.isUnzipCancel()) {
				hideUnzipCancel();
				hideClipboardLabel();
			} else {
					if (Flags.isZipCancel()) {
						hideZipCancel();
						hideClipboardLabel();
					} else {
						if (Flags.isCryptCancel()) {
							hideCryptCancel();
							hideClipboardLabel();
						}
					}
			}
		}
	}

	public static void showClipboardLabel(int number) {
		// Example: 1 gives "1 object selected" and 3 gives "3 objects selected". Zero also takes
		// the singular form.
		String suffix = "object selected";
		if (number > 1) {
			suffix = "objects selected";
		}
		textClipboard = "<b>Clipboard: </b>" + number + " " + suffix
				+ " - <i>Choose Target Folder.</i>";
		// Besides building the text, this shows the label with theme colours.
		setClipboardVisibleAttr();
	}
	
	private static void setClipboardVisibleAttr() {
		// Colours are taken from the current theme index, and the stored HTML is rendered with
		// Html.fromHtml.
		mClipboardLabel.setBackgroundResource(th.clipbBack[th.theme]);
		mClipboardLabel.setTextColor(mInstance.getResources().getColor(
				th.clipbFont[th.theme]));
		mClipboardLabel.setText(Html.fromHtml(textClipboard));
		mClipboardLabel.setVisibility(View.VISIBLE);
	}

	public static void hideClipboardLabel() {
		mClipboardLabel.setText("");
		mClipboardLabel.setVisibility(View.GONE);
	}

	public static void showCommandButtons() {
		hidden_layout.setVisibility(View.VISIBLE);
	}

	public static void hideCommandButtons() {
		hidden_layout.setVisibility(View.GONE);
	}

	/**
	 * Each show/hide pair changes the view's visibility and its Flags entry together.
	 * userPartOnCreate depends on the flags matching what is on screen.
	 */
	public static void showPasteCancel() {
		hidden_paste_cancel.setVisibility(View.VISIBLE);
		Flags.setPasteCancel(true);
	}

	public static void hidePasteCancel() {
		hidden_paste_cancel.setVisibility(View.GONE);
		Flags.setPasteCancel(false);
	}

	public static void showUnzipCancel() {
		hidden_unzip_cancel.setVisibility(View.VISIBLE);
		Flags.setUnzipCancel(true);
	}

	public static void hideUnzipCancel() {
		hidden_unzip_cancel.setVisibility(View.GONE);
		Flags.setUnzipCancel(false);
	}

	public static void showZipCancel() {
		hidden_zip_cancel.setVisibility(View.VISIBLE);
		Flags.setZipCancel(true);
	}

	public static void hideZipCancel() {
		hidden_zip_cancel.setVisibility(View.GONE);
		Flags.setZipCancel(false);
	}

	public static void showCryptCancel(boolean encDecrypt) {
		// true sets up the Encrypt caption and icon; false sets up Decrypt. The choice is stored
		// through Flags.setEncryptDecrypt.
		if(encDecrypt){
			Flags.setEncryptDecrypt(true);
			hidden_crypt_to.setText("Encrypt");
			Drawable img = mInstance.getResources().getDrawable(R.drawable.encrypt);
			hidden_crypt_to.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		} else {
			Flags.setEncryptDecrypt(false);
			hidden_crypt_to.setText("Decrypt");
			Drawable img = mInstance.getResources().getDrawable(R.drawable.decrypt);
			hidden_crypt_to.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}
		
		hidden_crypt_cancel.setVisibility(View.VISIBLE);
		Flags.setCryptCancel(true);
	}

	public static void hideCryptCancel() {
		hidden_crypt_cancel.setVisibility(View.GONE);
		Flags.setCryptCancel(false);
	}

	/**
	 * Show the help dialog on first start or when requested from the button.
	 * 
	 * @param fromButton
	 */

	private void showHelpDialog(boolean fromButton) {
		// A button press forces the dialog. Otherwise it opens only when the first-run flag is
		// set.
		if (fromButton) {
			Flags.setShowHelp(true);
		}
		// If first time user, specifically for the Help.

		if (Flags.isShowHelp()) {

			// The flag is cleared before the dialog is built, so the next onStart does not open it
			// again. Back-key navigation is switched back on.
			Flags.setShowHelp(false);
			Flags.setUseBackKey(true);

			/**
			 * To display a dialog box we need to instantiate the Alert Dialog
			 * Builder class.
			 * 
			 */

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(th.helpIcon[th.theme]);
			builder.setTitle(R.string.msg_help);

			/**
			 * We need to inflate the LayoutInflator object to get the XML file
			 */

			LayoutInflater factory = this.getLayoutInflater();
			View view = factory.inflate(R.layout.help, null);

			/**
			 * We will get the refference to all the controllers which are on
			 * dialog box context
			 */

			WebView webView = (WebView) view.findViewById(R.id.tv_help_text);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			// The code below is to deal with mailto in the instructions file.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
						i.setType("application/mail");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { mt.getTo() });
						i.putExtra(Intent.EXTRA_TEXT, "");
						i.putExtra(Intent.EXTRA_SUBJECT, myAppIdent);
						startActivity(Intent.createChooser(i,
								res.getString(R.string.msg_to_support)));
						view.reload();
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});

			// The help page is loaded from the app's assets.
			webView.loadUrl("file:///android_asset/help.html");

			/**
			 * Once we are done with all the controllers then we will set the
			 * view to the builder and then set the positive button event to it.
			 * Create and show the dialog box context to the user
			 * 
			 */

			builder.setView(view);

			// The listener is empty. The Close button only dismisses the dialog, and back or an
			// outside touch also closes it because it is cancelable.
			builder.setCancelable(true).setPositiveButton(
					R.string.lbl_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.create();
			builder.show();
		}
	}

	/**
	 * Use onResume to load DiskCache in first usage.
	 */

	@Override
	protected void onResume() {
		super.onResume();

		Log.debug(TAG, "--> onResume");

		// Load Disk Cache.
		if (mSettings.getBoolean(PREFS_PRELOAD_DISK_CACHE, true)) {
			// Disabling DiskCache preload for next runs.
			mSettings.edit().putBoolean(PREFS_PRELOAD_DISK_CACHE, false)
					.commit();
			ic.preloadDiskCache();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.debug(TAG, "--> onPause");

	}

	/**
	 * Called when the activity is stopped
	 */

	@Override
	protected void onStop() {
		super.onStop();

		Log.debug(TAG, "--> onStop");

		// Stays false until onRestart sets it again.
		Flags.setRestarted(false);

		// Reset password validation state.
		Log.info(TAG, "passwordValidated setted to FALSE");
		// Every time the activity stops, the password validation is dropped and the logon icon is
		// restored, so coming back requires logging on again.
		EventHandler.setPasswordValidated(false);

		setUserLogon();

	}

	/**
	 * Called before exit from URSafe Explorer
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.debug(TAG, "--> onDestroy");

		// When logging to a file, an empty log file is deleted before the disk cache is closed and
		// the screen receiver is unregistered.
		if (LogControl.isLogToFile()) {
			LogControl.deleteEmptyLogFile();
		}

		ic.closeDiskCache();

		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	/**
	 * Called at Restart from URSafe Explorer
	 */

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.debug(TAG, "--> onRestart");

		// onStop clears this flag, so it is true only between a restart and the next stop.
		Flags.setRestarted(true);

	}

	/**
	 * Set user status Logoff on button image
	 */

	public static void setUserLogoff() {
		// Unlocked icon and "Logoff": the state shown while the password is validated. It needs
		// userOnStart to have filled bimg.
		img = mInstance.getResources().getDrawable(R.drawable.user_unlocked);
		bimg[6].setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		bimg[6].setText("Logoff");

	}

	/**
	 * Set user status Log on button image
	 */

	public static void setUserLogon() {
		img = mInstance.getResources().getDrawable(R.drawable.user_locked);
		bimg[6].setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		bimg[6].setText("Logon");
	}

	/**
	 * Scroll the Grid to the first item
	 */

	@SuppressLint("NewApi")
	public static void positionViewOnTop() {
		// Scrolls smoothly on API 8 and above, and jumps straight to the top on older versions.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8)
			gvGrid.smoothScrollToPosition(0);
		else
			gvGrid.setSelection(0);
	}

	/**
	 * Update storage label
	 * 
	 * @param path
	 *            Root File System Path
	 */

	public static void updateStorageLabel(String path) {
		long blockSize = 0;
		long blockCount = 0;
		long availableBlocks = 0;
		// Only IllegalArgumentException from StatFs is caught and reduced to zero sizes.
		try {
			StatFs stats = new StatFs(path);
			blockSize = stats.getBlockSize();
			blockCount = stats.getBlockCount();
			availableBlocks = stats.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			blockSize = 0;
			blockCount = 0;
		}
		// Sizes are block count times block size. For example, a block size of 4096 with 1,000,000
		// blocks and 250,000 available gives 4,096,000,000 total, 1,024,000,000 free and
		// 3,072,000,000 used. When StatFs rejects the path, blockSize is 0, so all three results
		// are 0 even though availableBlocks is not reset.
		long total = blockCount * blockSize;
		long free = availableBlocks * blockSize;
		long used = total - free;
		File file = new File(path);
		// Shows "-/-" when the path cannot be read, "r/w" when it can be read and written, and
		// "r/o" otherwise.
		String rw = "-/-";
		if (file.canRead()) {
			if (file.canWrite()) {
				rw = "r/w";
			} else {
				rw = "r/o";
			}
		}
		// Each calcSize result ends with a space that separates it from the next word. With the
		// figures above the label reads "2.86GB used, 976.56MB free, r/w".
		mStorageLabel.setText(calcSize(used) + "used, " + calcSize(free)
				+ "free, " + rw);
	}

	/**
	 * Picks the largest unit the size reaches. For example, 1536 gives "1.50KB ", 3,072,000,000
	 * gives "2.86GB " and 500 gives "500.00bytes ". String.format uses the default locale, so the
	 * decimal separator can differ between devices.
	 */
	private static String calcSize(long size) {

		String stringSize = "";

		if (size >= GB) {
			stringSize = String.format("%.2fGB ", (double) size / GB);
		} else if (size < GB && size >= MB) {
			stringSize = String.format("%.2fMB ", (double) size / MB);
		} else if (size < MB && size >= KB) {
			stringSize = String.format("%.2fKB ", (double) size / KB);
		} else {
			stringSize = String.format("%.2fbytes ", (double) size);
		}
		return stringSize;
	}

	/**
	 * Get preference and set up theme, sorting order and etc...
	 */

	private void getPreferences() {

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		boolean hide = mSettings.getBoolean(PREFS_HIDDEN, false);
		// The value stored under PREFS_HIDDEN, false by default, is passed to setShowHiddenFiles.
		mFileManager.setShowHiddenFiles(hide);

		boolean thumb = mSettings.getBoolean(PREFS_THUMBNAIL, true);
		mHandler.setShowThumbnails(thumb);

		// Use device Home directory instead of URSafeExplorer Home directory
		String home = Environment.getExternalStorageDirectory().getAbsolutePath();
		defHomeDir = mSettings.getString(PREFS_HOME_DIR, home);
		if (defHomeDir.equals("") || defHomeDir.equalsIgnoreCase(home)) {
			defHomeDir = home;
			SharedPreferences.Editor ed = mSettings.edit();
			ed.putString(PREFS_HOME_DIR, home);
			ed.commit();
		}

		mFileManager.setDefaultHomeDirectory(defHomeDir);

		// The theme and sort order are stored as strings and parsed to int, with defaults of 2 and
		// 1.
		th.theme = Integer.parseInt(mSettings.getString(PREFS_THEME, "2"));

		int sort = Integer.parseInt(mSettings.getString(PREFS_SORT, "1"));
		mFileManager.setSortType(sort);

		// The storage label and its separator line are shown or hidden together.
		boolean space_stor = mSettings.getBoolean(PREFS_STORAGE, true);
		if (!space_stor) {
			mStorageLabel.setVisibility(View.GONE);
			mStorageLine.setVisibility(View.GONE);
		} else {
			mStorageLabel.setVisibility(View.VISIBLE);
			mStorageLine.setVisibility(View.VISIBLE);
		}

		boolean crypt_show_ext = mSettings.getBoolean(PREFS_EXTENSION, false);

		mHandler.setCryptShowExt(crypt_show_ext);

		// Encrypt Copy/Move method.
		boolean encrypt_copy_mode = mSettings
				.getBoolean(PREFS_ENCRYPT_COPY_MODE, true);
		// The copy-mode settings, true by default, are passed on as the handler's
		// delete-after-encrypt and delete-after-decrypt settings.
		mHandler.setDeleteAfterEncrypt(encrypt_copy_mode);

		// Decrypt Copy/Move method.
		boolean decrypt_copy_mode = mSettings
				.getBoolean(PREFS_DECRYPT_COPY_MODE, true);
		mHandler.setDeleteAfterDecrypt(decrypt_copy_mode);

		// Setting Password Backup Location.
		String backup_loc = mSettings.getString(
				PREFS_PASSWORD_BACKUP_DIRECTORY, GlobalConstants.BACKUP_LOC);
		SharedPrefs.setBackupLoc(backup_loc);

		// Check whether this is the PRO package and, if so, whether the LITE
		// version is still installed.
		String myPackageName = this.getPackageName();

		// Takes the last three characters of the package name. When they equal "pro" ignoring
		// case, this is the PRO build. It then searches the installed applications for the lite
		// package, and if found shows a toast and starts an uninstall request for it, stopping at
		// the first match.
		String myPackageVersion = myPackageName.substring(
				myPackageName.length() - 3, myPackageName.length());

		if (myPackageVersion.equalsIgnoreCase("pro")) {
			defaultAppType = "PRO";
			mPackageManager = getPackageManager();
			List<ApplicationInfo> packages = mPackageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equalsIgnoreCase("com.quameto.app.ursafeexplorer")) {
					Toast.makeText(this,
							"Press OK to Uninstall the LITE version !!!",
							Toast.LENGTH_LONG).show();
					Uri packageURI = Uri
							.parse("package:com.quameto.app.ursafeexplorer");
					Intent unInstallIntent = new Intent(Intent.ACTION_DELETE,
							packageURI);
					unInstallIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(unInstallIntent);
					break;
				}
			}
		} else {

			defaultAppType = "LITE";
		}

		// LITE builds allow only themes 0 to 2. A higher index is reduced modulo 3, so 3 becomes
		// 0, 4 becomes 1 and 5 becomes 2. The result is saved, and a dialog shows the lite help
		// page.
		if (defaultAppType.equals("LITE")) {
			if (th.theme >= 3) {
				th.theme = th.theme % 3;

				mSettings.edit().putString(PREFS_THEME, String.valueOf(th.theme)).commit();

				Flags.setUseBackKey(true);

				/**
				 * To display a dialog box we need to instantiate the Alert
				 * Dialog Builder class.
				 * 
				 */

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(th.infoIcon[th.theme]);
				builder.setTitle(R.string.msg_lite_alert);

				/**
				 * We need to inflate the LayoutInflator object to get the XML
				 * file
				 */

				LayoutInflater factory = this.getLayoutInflater();
				View view = factory.inflate(R.layout.help, null);

				/**
				 * We will get the refference to all the controllers which are
				 * on dialog box context
				 */

				WebView webView = (WebView) view
						.findViewById(R.id.tv_help_text);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				// The code below is to deal with mailto in the instructions
				// file.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.startsWith("mailto:")) {
							MailTo mt = MailTo.parse(url);
							Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
							i.setType("application/mail");
							i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
							i.putExtra(Intent.EXTRA_TEXT, "");
							i.putExtra(Intent.EXTRA_SUBJECT, myAppIdent);
							startActivity(Intent.createChooser(i,
									res.getString(R.string.msg_to_support)));
							view.reload();
						} else {
							view.loadUrl(url);
						}
						return true;
					}
				});

				webView.loadUrl("file:///android_asset/lite_help.html");

				/**
				 * Once we are done with all the controllers then we will set
				 * the view to the builder and then set the positive button
				 * event to it. Create and show the dialog box context to the
				 * user
				 * 
				 */

				builder.setView(view);

				builder.setCancelable(true).setPositiveButton(
						R.string.lbl_close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				builder.create();
				builder.show();
			}
		}

		// Published here so that userOnStart, which runs right after this method, shows or hides
		// the logon button for the correct build.
		SharedPrefs.setAppType(defaultAppType);

		// Relists the current directory so that the hidden-file and sort settings take effect.
		// This call passes the full current path with true, whereas item taps pass a bare entry
		// name with false.
		mHandler.updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(),
				true));

	}

	/**
	 * What URSafe Explorer do when we click (single click) on a file or
	 * directory, its open the file if its a file or it change the directory to
	 * the current one if its a directory
	 * 
	 * @param v
	 * @param position
	 * @param id
	 */

	protected void onSingleItemClick(View v, int position, long id) {

		String item = mHandler.getData(position);

		Log.debug(TAG + ".onSingleItemClick", "Clicked on: " + item + " Position: " + position);

		// Builds the full path from the current directory and the name the adapter holds at this
		// position.
		File myFile = new File(mFileManager.getCurrentDir() + "/" + item);
		String extension = "";
		// The extension starts at the last dot. "photo.JPG" gives ".JPG" and "a.tar.gz" gives
		// ".gz". A name with no dot makes substring(-1) throw, which leaves the extension as ""
		// and sends the file to the fallback branch.
		try {
			extension = item
					.substring(item.lastIndexOf("."), item.length());
		} catch (IndexOutOfBoundsException e) {
		}

		// While multi-select is active, a tap adds the entry to the selection instead of opening
		// it.
		if (Flags.isMultiSelected()) {
			mTable.addMultiPosition(position, myFile.getPath());
		} else {
			// Entering a directory measures storage for that directory and navigates only if it is
			// readable. Back navigation is re-enabled after the quit prompt at "/" had turned it
			// off.
			if (myFile.isDirectory()) {
				updateStorageLabel(myFile.getPath());
				if (myFile.canRead()) {
					mHandler.updateDirectory(mFileManager.getNextDir(item, false));
					mPathLabel.setText(mFileManager.getCurrentDir());
					if (!Flags.isUseBackKey()) {
						Flags.setUseBackKey(true);
					}
				} else {
					Toast.makeText(this,
							"Can't read folder you don't have permission.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The chain below checks the extension case-insensitively. Each branch acts only
				// if the file exists, and most open it with ACTION_VIEW and a MIME type, showing a
				// toast when no app can handle it.
				if (extension.equalsIgnoreCase(".mp3")
						|| extension.equalsIgnoreCase(".wav")
						|| extension.equalsIgnoreCase(".ogg")
						|| extension.equalsIgnoreCase(".vma")
						|| extension.equalsIgnoreCase(".m4a")) {
					if (myFile.exists()) {
						Intent audIntent = new Intent();
						audIntent.setAction(Intent.ACTION_VIEW);
						audIntent.setDataAndType(Uri.fromFile(myFile),
								"audio/*");
						try {
							startActivity(audIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(this,
									"Sorry, couldn't find a audio player",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (extension.equalsIgnoreCase(".jpeg")
							|| extension.equalsIgnoreCase(".jpg")
							|| extension.equalsIgnoreCase(".png")
							|| extension.equalsIgnoreCase(".gif")
							|| extension.equalsIgnoreCase(".tiff")) {
						if (myFile.exists()) {
							Intent picIntent = new Intent();
							picIntent.setAction(Intent.ACTION_VIEW);
							picIntent.setDataAndType(Uri.fromFile(myFile),
									"image/*");
							try {
								startActivity(picIntent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(this,
										"Sorry, couldn't find a image player",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (extension.equalsIgnoreCase(".m4v")
								|| extension.equalsIgnoreCase(".3gp")
								|| extension.equalsIgnoreCase(".wmv")
								|| extension.equalsIgnoreCase(".avi")
								|| extension.equalsIgnoreCase(".mp4")) {
							if (myFile.exists()) {
								Intent movieIntent = new Intent();
								movieIntent.setAction(Intent.ACTION_VIEW);
								movieIntent.setDataAndType(
										Uri.fromFile(myFile), "video/*");
								try {
									startActivity(movieIntent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(this,
											"Sorry, couldn't find a video player",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Check for Unzip.
							if (extension.equalsIgnoreCase(".zip")) {
								// The archive path is stored before FileChooser starts, because
								// onActivityResult reads the entries back from that stored path.
								if (myFile.exists()) {
									Intent zipFileChooser = new Intent(this,
											FileChooser.class);
									zipFileChooser.putExtra(
											ARCHIVE_FILE,
											myFile.getAbsolutePath());
									setCurrentZipFile(myFile.getAbsolutePath());
									startActivityForResult(zipFileChooser,
											REQUEST_ZIP);
								}
							} else {
								if (extension.equalsIgnoreCase(".gzip")
										|| extension.equalsIgnoreCase(".gz")) {
									if (myFile.exists()) {
										Intent gzipIntent = new Intent();
										gzipIntent
												.setAction(Intent.ACTION_VIEW);
										gzipIntent.setDataAndType(
												Uri.fromFile(myFile),
												"application/x-gzip");
										try {
											startActivity(gzipIntent);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													this,
													"Sorry, couldn't find a gzip viewer",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									if (extension.equalsIgnoreCase(".pdf")) {
										if (myFile.exists()) {
											Intent pdfIntent = new Intent();
											pdfIntent.setAction(Intent.ACTION_VIEW);
											pdfIntent.setDataAndType(
													Uri.fromFile(myFile),
													"application/pdf");
											try {
												startActivity(pdfIntent);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(
														this,
														"Sorry, couldn't find a pdf viewer",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} else {
										if (extension
												.equalsIgnoreCase(".apk")) {
											if (myFile.exists()) {
												Intent apkIntent = new Intent();
												apkIntent
														.setAction(Intent.ACTION_VIEW);
												apkIntent.setDataAndType(
														Uri.fromFile(myFile),
														"application/vnd.android.package-archive");
												startActivity(apkIntent);
											}
										} else {
											if (extension.equalsIgnoreCase(".html")) {
												if (myFile.exists()) {
													Intent htmlIntent = new Intent();
													htmlIntent
															.setAction(Intent.ACTION_VIEW);
													htmlIntent.setDataAndType(
															Uri.fromFile(myFile),
															"text/html");
													try {
														startActivity(htmlIntent);
													} catch (ActivityNotFoundException e) {
														Toast.makeText(
																this,
																"Sorry, couldn't find a HTML viewer",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											} else {
												if (extension
														.equalsIgnoreCase(".txt")
														|| extension.equalsIgnoreCase(".log")) {
													if (myFile.exists()) {
														Intent txtIntent = new Intent();
														txtIntent
																.setAction(Intent.ACTION_VIEW);
														txtIntent
																.setDataAndType(
																		Uri.fromFile(myFile),
																		"text/plain");
														try {
															startActivity(txtIntent);
														} catch (ActivityNotFoundException e) {
															// So generic type
															// not found ask
															// for specific
															// type
															txtIntent.setDataAndType(
																	Uri.fromFile(myFile),
																	"text/*");
															try {
																startActivity(txtIntent);
															} catch (ActivityNotFoundException e2) {
																Toast.makeText(
																		this,
																		"Sorry, couldn't find a text viewer",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													}
												} else {
													if (extension
															.equalsIgnoreCase(".ncdx")) {
														if (myFile.exists()) {
															// Starts a fixed component in a separate app. The
															// file is not attached to the intent.
															Intent noteCaseDocsIntent = new Intent(
																	"android.intent.action.RUN");

															noteCaseDocsIntent
																	.setComponent(new ComponentName(
																			"com.quameto.app.notecasedocs",
																			"com.quameto.app.notecasedocs.NoteCaseDocsMain"));

															try {
																startActivity(noteCaseDocsIntent);
															} catch (ActivityNotFoundException e) {
																Toast.makeText(
																		this,
																		"Sorry, couldn't find URSafe NoteCase installed.",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													} else {

														if (extension
																.equalsIgnoreCase(".ursx")) {
															if (myFile.exists()) {
																// Turns multi-select on and selects this file, then
																// runs the decrypt action as if its button had been
																// pressed.
																Flags.setMultiSelected(true);
																mTable.addMultiPosition(position, myFile.getPath());
																mHandler.processDecryptButton(res);
															}
														} else {

															// unknown type.
															if (myFile.exists()) {
																Intent unkIntent = new Intent();
																unkIntent
																		.setAction(Intent.ACTION_VIEW);
																unkIntent
																		.setDataAndType(
																				Uri.fromFile(myFile),
																				"text/plain");
																try {
																	startActivity(unkIntent);
																} catch (ActivityNotFoundException e) {
																	Toast.makeText(
																			this,
																			"Sorry, couldn't find anything to open "
																					+ myFile.getName(),
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Activity result used to receive the unzipped files selected settings.
	 * 
	 * @param requestCode
	 *            int
	 * @param resultCode
	 *            int
	 * @param data
	 *            Intent
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int totalReceivedFiles = 0;
		// Handles any successful result. The selection must arrive under FILES_LIST; if that extra
		// is missing, an error toast is shown. An empty array changes nothing.
		if (resultCode == RESULT_OK) {
			if (data.hasExtra(FILES_LIST)) {
				String[] filesListReceived = data.getExtras().getStringArray(
						FILES_LIST);
				if ((filesListReceived != null)
						&& (filesListReceived.length != 0)) {
					// Sorts the chosen names case-insensitively, then loads every entry of the
					// stored archive so that chosen folders can be expanded.
					Arrays.sort(filesListReceived, alpha);
					currentZipFileEntryList = ZipFiles
							.getFileList(getCurrentZipFile());
					for (int i = 0; i < filesListReceived.length; i++) {
						// Check wether is a folder or file.
						if (filesListReceived[i].endsWith("/")) {
							for (FileEntry fe : currentZipFileEntryList) {
								if (fe.getFileName().startsWith(
										filesListReceived[i])) {
									mTable.addMultiSelectFile(fe.getFileName());
									totalReceivedFiles++;
									Log.debug(TAG, fe.getFileName());
								}
							}
						} else {
							mTable.addMultiSelectFile(filesListReceived[i]);
							totalReceivedFiles++;
							Log.debug(TAG, filesListReceived[i]);
						}
					}

					// Show the Clipboard Label
					showClipboardLabel(totalReceivedFiles);

					// We have finished with the Multi-Select, but not with
					// the Clipboard.
					mTable.killMultiSelect(false);

					// Show the Cancel button.
					showUnzipCancel();

				}
			} else {
				Toast.makeText(mInstance,
						"Error selecting files to Unzip !", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Returns null until onActivityResult has loaded an archive.
	 */
	public static List<FileEntry> getCurrentZipFileEntryList() {
		return currentZipFileEntryList;
	}

	/**
	 * Menu creation
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items are added in every build. Whether an item works is decided when it is
		// selected.
		menu.add(0, MENU_BACKUP_PWD, 0, "Backup Password").setIcon(
				R.drawable.ic_menu_archive);
		menu.add(0, MENU_RESTORE_PWD, 0, "Restore Password").setIcon(
				R.drawable.ic_menu_upload);
		menu.add(0, MENU_NEW_PASSWORD, 0, "New Password").setIcon(
				R.drawable.password);
		menu.add(0, MENU_SETTING, 0, "Settings").setIcon(R.drawable.setting);
		menu.add(0, MENU_QUIT, 0, "Quit").setIcon(R.drawable.logout);
		return true;
	}

	/**
	 * Menu action
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SETTING:
			privLoadSettings();
			break;
		// The password items act only in PRO and only after logon; otherwise a toast asks the user
		// to log on first. In LITE the item is disabled when tapped. The method returns false only
		// for ids it does not handle.
		case MENU_BACKUP_PWD:
			if (SharedPrefs.getAppType().equals("PRO")) {
				item.setEnabled(true);
				if (EventHandler.isPasswordValidated()) {
					Password.backupPassword();
				} else {
					Toast.makeText(this,
							"*** Protected Operation ***\n\r*** Logon first ***",
							Toast.LENGTH_LONG).show();
				}
			} else {
				item.setEnabled(false);
			}
			break;
		case MENU_RESTORE_PWD:
			if (SharedPrefs.getAppType().equals("PRO")) {
				item.setEnabled(true);
				if (EventHandler.isPasswordValidated()) {
					Password.restorePassword();
				} else {
					Toast.makeText(this,
							"*** Protected Operation ***\n\r*** Logon first ***",
							Toast.LENGTH_LONG).show();
				}
			} else {
				item.setEnabled(false);
			}
			break;
		case MENU_NEW_PASSWORD:
			if (SharedPrefs.getAppType().equals("PRO")) {
				item.setEnabled(true);
				if (EventHandler.isPasswordValidated()) {
					Password.changePassword();
				} else {
					Toast.makeText(this,
							"*** Protected Operation ***\n\r*** Logon first ***",
							Toast.LENGTH_LONG).show();
				}
			} else {
				item.setEnabled(false);
			}
			break;
		case MENU_QUIT:
			finish();
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Captures the Back Key action and check whether to quit the application or
	 * not
	 * 
	 * @param keycode
	 * @param event
	 * @return boolean to indicate the action per as the keycode
	 */

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Handles only the back key; any other key returns false.
		boolean result = false;
		String dir = mFileManager.getCurrentDir();

		// Below "/", with back navigation on, Back either ends multi-select, clearing its
		// selection, or moves to the parent directory. Either way the key is consumed.
		if (keycode == KeyEvent.KEYCODE_BACK && Flags.isUseBackKey()
				&& !dir.equals("/")) {
			if (Flags.isMultiSelected()) {
				mTable.killMultiSelect(true);
			} else {
				mHandler.updateDirectory(mFileManager.getPreviousDir());
				mPathLabel.setText(mFileManager.getCurrentDir());
			}
			result = true;
		} else {
			// The first Back at "/" shows the quit prompt, ends any multi-select and turns back
			// navigation off.
			if (keycode == KeyEvent.KEYCODE_BACK && Flags.isUseBackKey()
					&& dir.equals("/")) {
				Toast.makeText(this, "Press back again to quit.",
						Toast.LENGTH_SHORT).show();
				if (Flags.isMultiSelected()) {
					mTable.killMultiSelect(true);
				}
				Flags.setUseBackKey(false);
				mPathLabel.setText(mFileManager.getCurrentDir());
				result = false;
			} else {
				// The second Back at "/" finishes the activity. If navigation is off while the
				// current directory is not "/", nothing happens until a tap into a directory turns
				// it on again.
				if (keycode == KeyEvent.KEYCODE_BACK && !Flags.isUseBackKey()
						&& dir.equals("/")) {
					finish();
					result = false;
				}
			}
		}
		return result;
	}
}
