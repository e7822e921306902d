/*
 * Drives the main screen's file operations against real files in the test home folder and checks
 * both the disk and the screen. The operations covered are new folder, search, selection, copy,
 * move, delete, rename, share and info. Most tests write files, launch, select rows, press a
 * button on the hidden bars, then assert on files, listed rows and the latest toast. Selection is
 * observed through a row's background colour, and copy progress through the last progress dialog
 * shown.
 */
package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileOperationsTest extends AppTestBase {

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private String clipboard() {
		return ((TextView) main.findViewById(R.id.clipboard_label)).getText().toString();
	}

	/**
	 * Scans every dialog shown so far and keeps the last UserProgressDialog in that order, or
	 * returns null if none was shown; the copy test reads it after it has been dismissed.
	 */
	private UserProgressDialog progress() {
		UserProgressDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UserProgressDialog) {
				found = (UserProgressDialog) d;
			}
		}
		return found;
	}

	/**
	 * The cast to ColorDrawable means this works only while the row's line layout has a plain
	 * colour background.
	 */
	private int background(String row) {
		return ((ColorDrawable) rowView(row).findViewById(R.id.ll_file_dir_line).getBackground()).getColor();
	}

	@Test
	public void newFolderIsCreatedWithItsName() {
		launch();
		click(R.id.new_folder_button);
		answer(R.id.input_inputText, "photos", R.id.input_create_b);
		assertTrue(new File(home, "photos").isDirectory());
		assertEquals("Folder photos created", ShadowToast.getTextOfLatestToast());
		assertTrue(rows().contains("photos"));

		String[] before = home.list();
		click(R.id.new_folder_button);
		answer(R.id.input_inputText, "", R.id.input_create_b);
		assertEquals(Arrays.asList(before), Arrays.asList(home.list()));
	}

	@Test
	public void searchFindsNamesBelowTheFolderAndOpensTheirFolder() throws Exception {
		write("a/b/Needle.txt", "n");
		write("other.txt", "o");
		launch();
		click(R.id.search_button);
		// The search matches regardless of case: needle finds Needle.txt two levels down, and
		// other.txt does not count toward the title.
		answer(R.id.input_inputText, "needle", R.id.input_create_b);
		AlertDialog results = (AlertDialog) dialog();
		assertEquals("Found 1 file/dir", shadowOf(results).getTitle().toString());
		// Picking a result opens the folder that contains it, so the path becomes home/a/b.
		shadowOf(results).clickOnItem(0);
		idle();
		assertEquals(home.getPath() + "/a/b", path());
		assertEquals(Arrays.asList("Needle.txt"), rows());

		click(R.id.search_button);
		answer(R.id.input_inputText, "nothing", R.id.input_create_b);
		assertEquals("Couldn't find nothing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectTogglesItemsAndLongPressSelectsAll() throws Exception {
		write("a.txt", "a");
		write("b.txt", "b");
		launch();
		// The unselected colour is read before multi-select starts so it can be compared later.
		int normal = background("a.txt");
		click(R.id.multiselect_button);
		assertTrue(isShown(main.findViewById(R.id.hidden_buttons)));
		tap("a.txt");
		// Selected rows take the transWhite colour; a second tap gives a different colour again.
		int selected = main.getResources().getColor(R.color.transWhite);
		assertEquals(selected, background("a.txt"));
		assertEquals(normal, background("b.txt"));
		tap("a.txt");
		assertNotEquals(selected, background("a.txt"));

		// A long press on the multi-select button selects every row; the clipboard then counts
		// three, the two files plus the entry already present in home.
		main.findViewById(R.id.multiselect_button).performLongClick();
		for (String row : rows()) {
			assertEquals(selected, background(row));
		}
		click(R.id.hidden_copy);
		assertTrue(clipboard().startsWith("Clipboard: 3 objects selected"));
	}

	@Test
	public void copyPastesFilesAndFoldersAndNumbersClashes() throws Exception {
		write("a.txt", "alpha");
		write("dir/inner.txt", "inner");
		new File(home, "dest").mkdir();
		launch();
		// Copy takes a file and a whole folder; the paste bar appears and the clipboard label
		// counts two objects.
		select("a.txt", "dir");
		click(R.id.hidden_copy);
		assertTrue(isShown(main.findViewById(R.id.hidden_paste_cancel_buttons)));
		assertTrue(clipboard().startsWith("Clipboard: 2 objects selected"));

		// Tapping dest enters it, so paste writes there, and the rows checked afterwards are
		// dest's contents.
		tap("dest");
		click(R.id.hidden_paste);
		assertEquals("alpha", read(new File(home, "dest/a.txt")));
		assertEquals("inner", read(new File(home, "dest/dir/inner.txt")));
		assertEquals("alpha", read(new File(home, "a.txt")));
		assertEquals(Arrays.asList("a.txt", "dir"), rows());
		assertEquals("File copied successfully", ShadowToast.getTextOfLatestToast());
		// The counter reached 2/2, and the last name shown is inner.txt from inside the copied
		// folder, before the dialog was dismissed.
		UserProgressDialog progress = progress();
		assertEquals("2/2", ((TextView) progress.findViewById(R.id.progress_info)).getText().toString());
		assertEquals("inner.txt", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
		assertTrue(shadowOf(progress).hasBeenDismissed());

		// The listing is still dest, so this copies dest's own a.txt and dir into dest; the
		// clashes get a number before the extension, giving a(1).txt and dir(1).
		select("a.txt", "dir");
		click(R.id.hidden_copy);
		click(R.id.hidden_paste);
		assertEquals("alpha", read(new File(home, "dest/a(1).txt")));
		assertEquals("inner", read(new File(home, "dest/dir(1)/inner.txt")));
	}

	@Test
	public void cancelDropsTheClipboard() throws Exception {
		write("a.txt", "alpha");
		launch();
		select("a.txt");
		click(R.id.hidden_copy);
		// Cancel hides the paste bar and the clipboard label, so pasting later into a new folder
		// copies nothing and dest stays empty.
		click(R.id.hidden_cancel);
		assertFalse(isShown(main.findViewById(R.id.hidden_paste_cancel_buttons)));
		assertFalse(isShown(main.findViewById(R.id.clipboard_label)));
		click(R.id.new_folder_button);
		answer(R.id.input_inputText, "dest", R.id.input_create_b);
		tap("dest");
		click(R.id.hidden_paste);
		assertEquals(0, new File(home, "dest").list().length);
	}

	@Test
	public void moveTakesTheOriginalsAway() throws Exception {
		write("a.txt", "alpha");
		write("dir/inner.txt", "inner");
		new File(home, "dest").mkdir();
		launch();
		select("a.txt", "dir");
		// Move is pasted like a copy, but afterwards the originals in home are gone; the rows
		// shown are dest's contents.
		click(R.id.hidden_move);
		tap("dest");
		click(R.id.hidden_paste);
		assertEquals("alpha", read(new File(home, "dest/a.txt")));
		assertEquals("inner", read(new File(home, "dest/dir/inner.txt")));
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "dir").exists());
		assertEquals(Arrays.asList("a.txt", "dir"), rows());
	}

	@Test
	public void deleteAsksAndRemovesFoldersWithTheirContents() throws Exception {
		write("a.txt", "alpha");
		write("dir/sub/inner.txt", "inner");
		launch();
		select("a.txt", "dir");
		// The negative button of the confirmation dialog leaves everything in place; the positive
		// button then deletes the folder with all its nested contents.
		click(R.id.hidden_delete);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(home, "a.txt").exists());
		assertTrue(new File(home, "dir/sub/inner.txt").exists());

		select("a.txt", "dir");
		click(R.id.hidden_delete);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "dir").exists());
		assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
		// Only the entry that was not selected is still listed.
		assertEquals(Arrays.asList("AcmeApps"), rows());
	}

	@Test
	public void renameGivesTheNewName() throws Exception {
		write("a.txt", "alpha");
		write("taken.txt", "t");
		launch();
		select("a.txt");
		click(R.id.hidden_rename);
		// The rename dialog is filled with the current name.
		assertEquals("a.txt", text(dialog(), R.id.input_inputText));
		answer(R.id.input_inputText, "b.txt", R.id.input_create_b);
		assertEquals("alpha", read(new File(home, "b.txt")));
		assertFalse(new File(home, "a.txt").exists());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("was renamed to"));
		assertTrue(rows().contains("b.txt"));

		select("b.txt");
		click(R.id.hidden_rename);
		// Renaming onto an existing name leaves that file unchanged and reports that nothing was
		// renamed.
		answer(R.id.input_inputText, "taken.txt", R.id.input_create_b);
		assertEquals("t", read(new File(home, "taken.txt")));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("was not renamed"));
	}

	@Test
	public void shareSendsTheFilesToAChooser() throws Exception {
		File a = write("a.txt", "alpha");
		File b = write("b.txt", "beta");
		launch();
		select("a.txt", "b.txt");
		click(R.id.hidden_share);
		// Share starts a chooser wrapping one ACTION_SEND_MULTIPLE intent, whose stream extra
		// holds file URIs in selection order; the selection bar closes afterwards.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), uris);
		assertFalse(isShown(main.findViewById(R.id.hidden_buttons)));
	}

	@Test
	public void infoShowsFileAndCountedFolderFigures() throws Exception {
		write("a.txt", "alpha");
		write("dir/x.txt", "12345678");
		write("dir/sub/y.txt", "12");
		launch();
		select("a.txt");
		click(R.id.hidden_info);
		assertEquals("File Info", text(dialog(), R.id.info_title));
		assertEquals("a.txt", text(dialog(), R.id.info_name));
		// The file size is in bytes (alpha is 5), and the contains row is hidden for plain files.
		assertEquals("5", text(dialog(), R.id.info_size_bytes));
		assertFalse(isShown(dialog().findViewById(R.id.info_contains)));

		select("dir");
		click(R.id.hidden_info);
		assertEquals("Directory Info", text(dialog(), R.id.info_title));
		// Folder figures count recursively: 8 + 2 = 10 bytes over two files and one subfolder,
		// sub, with dir itself not counted.
		assertEquals("10", text(dialog(), R.id.info_size_bytes));
		assertEquals("2", text(dialog(), R.id.info_files));
		assertEquals("1", text(dialog(), R.id.info_folders));
		assertEquals("d - directory", text(dialog(), R.id.info_folder));
	}
}
