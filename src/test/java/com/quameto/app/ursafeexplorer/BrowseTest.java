package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.util.CheckFileType;
import com.quameto.app.ursafeexplorer.util.ImageCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.row_image)).getDrawable()).getCreatedFromResId();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void browsesTheHomeFolder() throws Exception {
		write("docs/a.txt", "hello");
		write("b.pdf", "pdf");
		write(".hidden", "h");
		launch();

		assertEquals(home.getPath(), path());
		String storage = ((TextView) main.findViewById(R.id.storage_label)).getText().toString();
		assertTrue(storage, storage.matches(".*used, .*free, r/w"));
		// The image cache folder of the app itself lies in the home folder too.
		assertEquals(Arrays.asList("AcmeApps", "b.pdf", "docs"), rows());

		View pdf = rowView("b.pdf");
		assertEquals("b.pdf", text(pdf, R.id.top_view));
		assertTrue(text(pdf, R.id.bottom_view), text(pdf, R.id.bottom_view).matches(".* \\| --rw \\| 3 B "));
		assertEquals(R.drawable.pdf, icon(pdf));
		View docs = rowView("docs");
		assertTrue(text(docs, R.id.bottom_view).endsWith("| -drw | Items: 1"));
		assertEquals(R.drawable.folder_green, icon(docs));

		tap("docs");
		assertEquals(home.getPath() + "/docs", path());
		assertEquals(Arrays.asList("a.txt"), rows());
		assertEquals(R.drawable.text, icon(rowView("a.txt")));

		click(R.id.back_button);
		assertEquals(home.getPath(), path());
		tap("docs");
		back();
		assertEquals(home.getPath(), path());

		tap("docs");
		click(R.id.home_button);
		assertEquals(home.getPath(), path());

		write("c.txt", "new");
		assertFalse(rows().contains("c.txt"));
		click(R.id.refresh_button);
		assertTrue(rows().contains("c.txt"));
	}

	@Test
	public void helpShowsOnFirstLaunchOnly() {
		launch();
		assertEquals("Help", shadowOf((AlertDialog) dialog()).getTitle().toString());
		stopApp();
		org.robolectric.shadows.ShadowDialog.reset();
		launch();
		assertNull(dialog());
	}

	@Test
	public void helpButtonShowsTheHelpPageWithAMailLink() throws Exception {
		launch();
		click(R.id.help_button);
		WebView page = (WebView) dialog().findViewById(R.id.tv_help_text);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		String html = new String(readAll(main.getAssets().open("help.html")), "UTF-8");
		Matcher mailto = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(html);
		assertTrue(mailto.find());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mailto.group(1));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(mailto.group(1).substring(7), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("URSafe Explorer - V1.2.1"));
	}

	@Test
	public void backTwiceAtTheRootQuits() {
		launch();
		while (!"/".equals(path())) {
			back();
		}
		back();
		assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuQuitEndsTheActivity() {
		launch();
		assertTrue(shadowOf(main).clickMenuItem(4));
		assertTrue(main.isFinishing());
	}

	@Test
	public void rotationKeepsTheOpenBars() throws Exception {
		write("a.txt", "a");
		launch();
		select("a.txt");
		click(R.id.hidden_copy);
		assertTrue(isShown(main.findViewById(R.id.hidden_paste_cancel_buttons)));

		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(landscape);
		idle();
		assertTrue(isShown(main.findViewById(R.id.hidden_paste_cancel_buttons)));
		assertTrue(isShown(main.findViewById(R.id.clipboard_label)));
		assertTrue(rows().contains("a.txt"));
	}

	@Test
	public void opensFilesWithTheTypeOfTheirExtension() throws Exception {
		String[][] types = { { "a.mp3", "audio/*" }, { "a.jpg", "image/*" }, { "a.mp4", "video/*" },
				{ "a.gz", "application/x-gzip" }, { "a.pdf", "application/pdf" },
				{ "a.apk", "application/vnd.android.package-archive" }, { "a.html", "text/html" },
				{ "a.log", "text/plain" }, { "a.xyz", "text/plain" } };
		for (String[] type : types) {
			write(type[0], "x");
		}
		launch();
		for (String[] type : types) {
			tap(type[0]);
			Intent intent = nextStarted();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(type[0], type[1], intent.getType());
			assertEquals(new File(home, type[0]).getPath(), intent.getData().getPath());
		}

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("a.pdf");
		assertEquals("Sorry, couldn't find a pdf viewer", ShadowToast.getTextOfLatestToast());
		tap("a.log");
		assertEquals("Sorry, couldn't find a text viewer", ShadowToast.getTextOfLatestToast());
		tap("a.xyz");
		assertEquals("Sorry, couldn't find anything to open a.xyz", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupButtonStartsTheCompanionApp() {
		ComponentName backup = new ComponentName("com.quameto.app.ursafeappbackup",
				"com.quameto.app.ursafeappbackup.ApplicationBackup");
		launch();
		assertFalse(isShown(main.findViewById(R.id.app_backup_button)));
		stopApp();

		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(backup);
		IntentFilter run = new IntentFilter(Intent.ACTION_RUN);
		run.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(backup, run);
		launch();
		assertTrue(isShown(main.findViewById(R.id.app_backup_button)));
		click(R.id.app_backup_button);
		assertEquals(backup, nextStarted().getComponent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesShowThumbnailsFromTheCaches() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(92, 46, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File photo = new File(home, "pics/photo.png");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File cacheDir = new File(home, "AcmeApps/URSafeExplorer/.cache");

		launch();
		// The first resume preloads the disk cache with the images below the storage root.
		assertEquals(1, cacheDir.list((dir, name) -> name.endsWith(".0")).length);
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("disk_cache", true));

		tap("pics");
		View row = rowView("photo.png");
		idle();
		ImageCache ic = ImageCache.getInstance(main);
		assertNotNull(ic.getBitmapFromMemCache(photo.getPath()));
		assertNotNull(((ImageView) row.findViewById(R.id.row_image)).getDrawable());
	}

	@Test
	public void imagesShowWhenTheDiskCacheCannotOpen() throws Exception {
		// A file where the app's folder belongs leaves no place for the disk cache.
		write("AcmeApps", "a file");
		write("pics/photo.png", "x");
		launch();
		tap("pics");
		View row = rowView("photo.png");
		idle();
		assertNotNull(((ImageView) row.findViewById(R.id.row_image)).getDrawable());
	}

	@Test
	public void typesFollowTheExtension() {
		assertEquals("image/*", CheckFileType.validate("Photo.JPG"));
		assertEquals("text/html", CheckFileType.validate("a.b.html"));
		assertEquals("", CheckFileType.validate("notes.txt"));
		assertEquals("", CheckFileType.validate("README"));
	}
}
