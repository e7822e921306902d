/*
 * Checks file encryption and decryption end to end, both through the main screen and directly
 * through AesCtrCrypt. Each screen test first calls launchLoggedOn, which switches to the PRO
 * edition and creates a password. It then calls crypt, which selects rows, presses the encrypt or
 * decrypt button and confirms on the crypt bar. Test data comes from bytes, which is seeded by
 * size, so a test can rebuild the expected plaintext instead of keeping it.
 */
package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Html;
import android.widget.EditText;

import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.util.AesCtrCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

public class CryptTest extends AppTestBase {

	/**
	 * Seeding Random with the size makes repeated calls agree: bytes(300) always returns the same
	 * 300 bytes, which the later comparisons depend on.
	 */
	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/** Starts Main, turns to PRO as a test may, and logs on with a new password. */
	private void launchLoggedOn() {
		launch();
		// The edition is set after launch and before the logon click; in the Lite edition, encrypt
		// and decrypt only show a PRO message and do nothing else.
		SharedPrefs.setAppType("PRO");
		click(R.id.user_logon);
		((EditText) dialog().findViewById(R.id.etNewPassword)).setText("longenough1");
		// answer fills the confirm field with the same text and presses create; a mismatch or a
		// too-short password would leave the user logged off and fail the assertion.
		answer(R.id.etConfirmPassword, "longenough1", R.id.btCreatePassword);
		assertTrue(EventHandler.isPasswordValidated());
	}

	/**
	 * The named rows must be in the current listing; the crypt bar must appear before its action
	 * button is pressed.
	 */
	private void crypt(int button, String... names) {
		select(names);
		click(button);
		assertTrue(isShown(main.findViewById(R.id.hidden_crypt_cancel_buttons)));
		click(R.id.hidden_crypt_to);
	}

	@Test
	public void encryptAndDecryptGiveTheOriginalBack() throws Exception {
		write("a.txt", "hello");
		write("b.bin", bytes(300));
		launchLoggedOn();

		crypt(R.id.hidden_encrypt, "a.txt", "b.bin");
		// Each file keeps its base name with an .ursx extension, and the plain file is removed.
		assertTrue(rows().contains("a.ursx"));
		assertTrue(rows().contains("b.ursx"));
		assertFalse(new File(home, "a.txt").exists());
		byte[] sealed = Files.readAllBytes(new File(home, "a.ursx").toPath());
		// A sealed file starts with the four ASCII bytes urse, and ISO-8859-1 maps each byte to
		// one char, so searching the whole file for the plaintext is byte exact.
		assertEquals("urse", new String(sealed, 0, 4, "UTF-8"));
		assertFalse(new String(sealed, "ISO-8859-1").contains("hello"));

		// This is a mixed selection: the already sealed a.ursx is skipped and counted in the
		// toast, while c.txt is still encrypted and no numbered a(1).ursx is made.
		write("c.txt", "c");
		click(R.id.refresh_button);
		crypt(R.id.hidden_encrypt, "a.ursx", "c.txt");
		assertTrue(ShadowToast.showedToast("1 selected files were already encrypted."));
		assertTrue(new File(home, "c.ursx").exists());
		assertFalse(new File(home, "a(1).ursx").exists());

		// Decryption restores the original name and extension and removes the sealed file.
		crypt(R.id.hidden_decrypt, "a.ursx", "b.ursx");
		assertEquals("hello", read(new File(home, "a.txt")));
		assertArrayEquals(bytes(300), Files.readAllBytes(new File(home, "b.bin").toPath()));
		assertFalse(new File(home, "a.ursx").exists());

		// Tapping an encrypted file opens the Decrypt bar for it.
		tap("c.ursx");
		assertEquals("Decrypt", ((android.widget.Button) main.findViewById(R.id.hidden_crypt_to)).getText().toString());
		click(R.id.hidden_crypt_to);
		assertEquals("c", read(new File(home, "c.txt")));
	}

	@Test
	public void aFileOfAnotherPasswordIsRefused() throws Exception {
		write("a.txt", "hello");
		launchLoggedOn();
		crypt(R.id.hidden_encrypt, "a.txt");
		// Overwriting the 16 bytes at offset 16 makes decryption refuse the file with the password
		// error dialog; no plain file is written and the sealed file stays.
		RandomAccessFile file = new RandomAccessFile(new File(home, "a.ursx"), "rw");
		file.seek(16);
		file.write(bytes(16));
		file.close();

		crypt(R.id.hidden_decrypt, "a.ursx");
		AlertDialog refused = (AlertDialog) dialog();
		assertEquals("Decrypt File", shadowOf(refused).getTitle().toString());
		// The expected text is the file name followed by the resource string, passed through
		// Html.fromHtml so any markup is removed, as in the dialog.
		String expected = Html.fromHtml("a.ursx" + main.getString(R.string.msg_file_pwd_error)).toString();
		assertEquals(expected, shadowOf(refused).getMessage().toString());
		assertFalse(new File(home, "a.txt").exists());
		assertTrue(new File(home, "a.ursx").exists());
	}

	@Test
	public void aFileThatFailsToDecryptIsKept() throws Exception {
		write("a.txt", "hello");
		launchLoggedOn();
		crypt(R.id.hidden_encrypt, "a.txt");
		// Truncating to 40 bytes makes decryption fail with a toast instead of the password
		// dialog, and the sealed file is kept.
		RandomAccessFile file = new RandomAccessFile(new File(home, "a.ursx"), "rw");
		file.setLength(40);
		file.close();

		crypt(R.id.hidden_decrypt, "a.ursx");
		assertEquals("File decryption failed !", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(home, "a.ursx").exists());
	}

	@Test
	public void roundTripKeepsEverySize() throws Exception {
		// The sizes cover empty, one byte, exactly 16, 131072 (2^17) and five bytes past it, so
		// both an exact multiple and a remainder of the larger size are covered.
		int[] sizes = { 0, 1, 16, 131072, 131077 };
		for (int size : sizes) {
			write("f" + size + ".dat", bytes(size));
		}
		launchLoggedOn();
		String[] plain = new String[sizes.length];
		String[] sealed = new String[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			plain[i] = "f" + sizes[i] + ".dat";
			sealed[i] = "f" + sizes[i] + ".ursx";
		}
		// One encrypt and one decrypt act on all files, so the names must map back: f0.dat seals
		// as f0.ursx and decrypts to f0.dat.
		crypt(R.id.hidden_encrypt, plain);
		crypt(R.id.hidden_decrypt, sealed);
		for (int size : sizes) {
			assertArrayEquals("size " + size, bytes(size),
					Files.readAllBytes(new File(home, "f" + size + ".dat").toPath()));
		}
	}

	@Test
	public void aesFileHelperRoundTrips() throws Exception {
		for (int size : new int[] { 0, 10, 16, 8192 }) {
			File from = write("in" + size + ".txt", bytes(size));
			File to = new File(home, "in" + size + ".ursx");
			File back = new File(home, "back" + size + ".txt");
			// The path overloads are called without launching the app; decrypting into a separate
			// file lets the result be compared with a fresh bytes(size).
			AesCtrCrypt.encrypt(from.getPath(), to.getPath());
			AesCtrCrypt.decrypt(to.getPath(), back.getPath());
			assertArrayEquals("size " + size, bytes(size), Files.readAllBytes(back.toPath()));
		}
		File plain = write("plain.txt", "not encrypted");
		// A plain file that was never encrypted makes decrypt throw IOException instead of writing
		// output.
		assertThrows(IOException.class, () -> AesCtrCrypt.decrypt(plain.getPath(), plain.getPath() + ".out"));
		// Every read from this stream fails, so the stream overload of encrypt is expected to pass
		// the IOException out.
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("read error");
			}
		};
		assertThrows(IOException.class, () -> AesCtrCrypt.encrypt(5, "txt", broken, new ByteArrayOutputStream()));
	}
}
