/*
 * Tests zipping a selection into a named archive and unzipping chosen entries through the
 * FileChooser activity. zip writes archives from alternating name and text arguments, and entries
 * and tree return sorted names, with folders ending in a slash. openChooser taps an archive and
 * builds the chooser from the intent Main started for a result. The chooser helpers find rows by
 * name, and the chooser's result is handed back to Main by hand through receiveResult.
 */
package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.archiver.filechooser.FileChooser;
import com.quameto.app.ursafeexplorer.archiver.filechooser.FileSortOption;
import com.quameto.app.ursafeexplorer.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipTest extends AppTestBase {

	/**
	 * openChooser sets these, so every chooser helper needs it to run first.
	 */
	private FileChooser chooser;
	private Intent chooserIntent;

	/**
	 * Arguments alternate entry name and text, so their count must be even; a name ending in /
	 * with empty text makes a folder entry.
	 */
	private File zip(String name, String... entriesAndTexts) throws Exception {
		File file = new File(home, name);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entriesAndTexts.length; i += 2) {
			zos.putNextEntry(new ZipEntry(entriesAndTexts[i]));
			zos.write(entriesAndTexts[i + 1].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
		return file;
	}

	/**
	 * Sorting makes assertions independent of the order the entries were written.
	 */
	private List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile zipFile = new ZipFile(zip);
		for (ZipEntry e : Collections.list(zipFile.entries())) {
			names.add(e.getName());
		}
		zipFile.close();
		Collections.sort(names);
		return names;
	}

	private void openChooser(String archive) {
		tap(archive);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FileChooser.class.getName(), started.intent.getComponent().getClassName());
		chooserIntent = started.intent;
		chooser = Robolectric.buildActivity(FileChooser.class, chooserIntent).setup().get();
	}

	private ListView list() {
		return chooser.getListView();
	}

	/**
	 * Linear scan by name; an unlisted name fails the test with an AssertionError naming it.
	 */
	private int position(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((FileSortOption) list().getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private List<String> chooserRows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			names.add(((FileSortOption) list().getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Builds a fresh row view from the adapter instead of the one on screen, which is enough for
	 * clicking and reading its colour.
	 */
	private View chooserRow(String name) {
		return list().getAdapter().getView(position(name), null, list());
	}

	private void chooserTap(String name) {
		list().performItemClick(chooserRow(name), position(name), position(name));
		idle();
	}

	private void chooserLongPress(String name) {
		int pos = position(name);
		// Calls the long-click listener directly, so the chooser must have set one.
		list().getOnItemLongClickListener().onItemLongClick(list(), chooserRow(name), pos, pos);
		idle();
	}

	private String detail() {
		return ((TextView) chooser.findViewById(R.id.detail_label)).getText().toString();
	}

	/**
	 * Lists paths relative to dir recursively; for example dir/sub/deep.txt gives dir/, dir/sub/
	 * and dir/sub/deep.txt, sorted at each level.
	 */
	private List<String> tree(File dir) {
		List<String> paths = new ArrayList<String>();
		for (File f : dir.listFiles()) {
			paths.add(f.getName() + (f.isDirectory() ? "/" : ""));
			if (f.isDirectory()) {
				for (String inner : tree(f)) {
					paths.add(f.getName() + "/" + inner);
				}
			}
		}
		Collections.sort(paths);
		return paths;
	}

	@Test
	public void zipToPutsTheSelectionInANamedArchive() throws Exception {
		write("a.txt", "alpha");
		write("dir/inner.txt", "inner");
		new File(home, "dest").mkdir();
		launch();
		select("a.txt", "dir");
		click(R.id.hidden_zip);
		TextView name = (TextView) dialog().findViewById(R.id.input_inputText);
		// The proposed name is zip-, eight digits, a dash, six digits and .zip.
		assertTrue(name.getText().toString().matches("zip-\\d{8}-\\d{6}\\.zip"));
		answer(R.id.input_inputText, "pack.zip", R.id.input_create_b);
		assertTrue(isShown(main.findViewById(R.id.hidden_zip_cancel_buttons)));

		// The archive is written into the folder that is open when zip-to is pressed.
		tap("dest");
		click(R.id.hidden_zipto);
		File pack = new File(home, "dest/pack.zip");
		// Folder entries end with / and keep their path inside the archive.
		assertEquals(Arrays.asList("a.txt", "dir/", "dir/inner.txt"), entries(pack));
		ZipFile zipFile = new ZipFile(pack);
		assertEquals("inner", new String(readAll(zipFile.getInputStream(zipFile.getEntry("dir/inner.txt"))), "UTF-8"));
		zipFile.close();
		assertTrue(rows().contains("pack.zip"));
	}

	@Test
	public void unzipToExtractsThePickedEntries() throws Exception {
		zip("pack.zip", "top.txt", "top", "other.txt", "other", "dir/", "", "dir/inner.txt", "inner",
				"dir/sub/", "", "dir/sub/deep.txt", "deep", "dir/sub/more.txt", "more");
		new File(home, "dest").mkdir();
		launch();
		openChooser("pack.zip");
		assertEquals("/", detail());
		// At the root only top-level names show, with the folder dir listed first.
		assertEquals(Arrays.asList("dir", "other.txt", "top.txt"), chooserRows());

		chooserTap("top.txt");
		int selected = main.getResources().getColor(R.color.transWhite);
		View row = chooserRow("top.txt").findViewById(R.id.ll_file_dir_line);
		assertEquals(selected, ((ColorDrawable) row.getBackground()).getColor());
		// Tapping a folder enters it instead of selecting it, and the detail label shows the path
		// inside the archive.
		chooserTap("dir");
		assertEquals("/dir/", detail());
		assertEquals(Arrays.asList("sub", "inner.txt"), chooserRows());
		// Long-pressing sub selects the whole folder; tapping inner.txt twice selects and then
		// deselects it, so it is not extracted.
		chooserLongPress("sub");
		chooserTap("inner.txt");
		chooserTap("inner.txt");
		// Back returns to the root and keeps the selections made below it.
		chooser.onBackPressed();
		assertEquals("/", detail());

		// Unzip finishes the chooser with RESULT_OK; passing that result to Main brings up the
		// unzip bar.
		clickButton(chooser.findViewById(R.id.zip_action_buttons), "Unzip");
		assertTrue(chooser.isFinishing());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, result);
		idle();
		assertTrue(isShown(main.findViewById(R.id.hidden_unzip_cancel_buttons)));

		tap("dest");
		click(R.id.hidden_unzipto);
		File dest = new File(home, "dest");
		// Only top.txt and dir/sub with its files are extracted; other.txt and dir/inner.txt are
		// not, while dir/ is created as their parent.
		assertEquals(Arrays.asList("dir/", "dir/sub/", "dir/sub/deep.txt", "dir/sub/more.txt", "top.txt"), tree(dest));
		assertEquals("deep", read(new File(dest, "dir/sub/deep.txt")));
		assertEquals("top", read(new File(dest, "top.txt")));
	}

	/**
	 * Clicks the child whose label matches; every child must be a TextView, and an unknown label
	 * fails with an AssertionError.
	 */
	private static void clickButton(View bar, String label) {
		android.view.ViewGroup group = (android.view.ViewGroup) bar;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView b = (TextView) group.getChildAt(i);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void chooserInfoShowsTheArchiveSizes() throws Exception {
		// A thousand zero characters compress well, so the compressed total differs clearly from
		// the original 1001 bytes (1000 plus b).
		char[] zeros = new char[1000];
		Arrays.fill(zeros, '0');
		File pack = zip("pack.zip", "a.txt", new String(zeros), "b.txt", "b");
		// The expected compressed size is the sum of the sizes recorded for each entry in the
		// archive.
		long compact = 0;
		ZipFile zipFile = new ZipFile(pack);
		for (ZipEntry e : Collections.list(zipFile.entries())) {
			compact += e.getCompressedSize();
		}
		zipFile.close();
		launch();
		openChooser("pack.zip");
		chooser.findViewById(R.id.info_button).performClick();
		idle();
		AlertDialog info = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("pack.zip", shadowOf(info).getTitle().toString());
		assertEquals(String.format("%,d bytes", 1001), text(info, R.id.original_size));
		assertEquals(String.format("%,d bytes", compact), text(info, R.id.compact_size));
		// The ratio is 100 minus compact*100/1001 in integer division; for example, a compact size
		// of 20 gives 100 - 1 = 99%.
		assertEquals((100 - compact * 100 / 1001) + "%", text(info, R.id.compact_ratio));
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
