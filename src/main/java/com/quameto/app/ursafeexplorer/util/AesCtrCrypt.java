/*
 * Encrypts a file into a 48-byte header followed by AES ciphertext, and decrypts such a file back;
 * each file gets its own random key and nonce, which are written into that header. The path-based
 * encrypt and decrypt open buffered streams, obtain the cipher (and, for encryption, the random
 * source and digest), then hand off to the stream overloads, which handle the header and the
 * 8192-byte chunks. generateNonce and generateAESKey hash random bytes together with further
 * random fills, and they also leave copies in static fields that the stream encrypt reads. All
 * working state lives in static fields shared by every call.
 */
package com.quameto.app.ursafeexplorer.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for AES encrypt and decrypt file.
 * The per-file key and nonce are stored in the file header.
 */

public class AesCtrCrypt {
	private static final String TAG = "AesCtrCrypt";
	private static final String CRYPT_ALG = "AES";
	/**
	 * Used in both directions; because there is no padding, encrypt pads the final partial chunk
	 * up to a multiple of 16 itself, and decrypt trims back to the stored size.
	 */
	private static final String CRYPT_TRANS = "AES/CBC/NoPadding"; 
	private static final String DIGEST_ALG = "MD5";
	private static final String RANDOM_ALG = "SHA1PRNG";

	private static final int BUFFER = 8192;

	private static final int KEY_SIZE = 16;
	private static final int NONCE_SIZE = 8;
	private static final int SHA_SIZE = 16;
	
	private static final int FILE_SIZE = 8;		//size of file in a long var 
	private static final int EXT_SIZE = 8;		//size of file extension in a byte var
	private static final int RECORD_ID = 4;		//size of file indentifier  

	private static final int RFU_SIZE = 4;		//future

	/**
	 * Sums to 48 bytes, matching what the stream encrypt writes: 4 magic, 8 extension, 4 random, 8
	 * size, 8 nonce and 16 key bytes.
	 */
	private static final int HEADER_SIZE = FILE_SIZE + EXT_SIZE +
			RECORD_ID + NONCE_SIZE + KEY_SIZE + RFU_SIZE;
	
	private static Cipher cipher = null;
	private static SecureRandom random = null;
	private static MessageDigest digest = null;
	private static SecretKeySpec aesKey = null;
	private static IvParameterSpec ivSpec = null;
	/**
	 * Index of the current chunk; it starts at -1 so the first chunk is 0, and it is copied
	 * big-endian into the last 8 bytes of savedNonce.
	 */
	private static long ctrBlockCounter;
	private static byte[] savedNonce;
	private static byte[] savedAESKey;
	private static long fileSizeToDecrypt;
	private static long numberOf16BytesBlock;
	private byte[] password;
	
	// Static Methods 
	
	public static byte[] generateRandomBytes(int len) {
		byte[] bytes = new byte[len];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Feeds the given bytes, then num random refills of the same array, into the digest, and
	 * finally overwrites the array with the first bytes.length bytes of the 16-byte MD5 result;
	 * the assert keeps the copy within those 16 bytes.
	 */
	public static void digestRandomBytes(byte[] bytes, int num) {
		assert(bytes.length <= SHA_SIZE);
		digest.reset();
		digest.update(bytes);
		for (int i = 0; i<num; i++) {
			random.nextBytes(bytes);
			digest.update(bytes);
		}
		System.arraycopy(digest.digest(), 0, bytes, 0, bytes.length);
	}

	/**
	 * Returns a 16-byte IV made of 8 hashed random bytes followed by 8 zero counter bytes; random
	 * and digest must already have been set by the path encrypt.
	 */
	public static byte[] generateNonce() {
		byte[] nonce = generateRandomBytes(NONCE_SIZE);
		digestRandomBytes(nonce, NONCE_SIZE);
		byte[] blockCounter = new byte[NONCE_SIZE];
		byte[] newNonce = new byte[2*NONCE_SIZE];
		System.arraycopy(nonce,0,newNonce,0,NONCE_SIZE);
		System.arraycopy(blockCounter,0,newNonce,NONCE_SIZE,NONCE_SIZE);
		savedNonce = newNonce;
		return newNonce;
	}

	/**
	 * The key is also kept in savedAESKey, which the stream encrypt copies into the header.
	 */
	public static byte[] generateAESKey() {
		byte[] aesKey = generateRandomBytes(KEY_SIZE);
		digestRandomBytes(aesKey, KEY_SIZE);
		savedAESKey = aesKey;
		return aesKey;
	}

	public static void readBytes(InputStream in, byte[] bytes)
			throws IOException {
		// Any single read returning fewer bytes than the array, including -1 at end of stream, is
		// reported as end of file.
		if (in.read(bytes) != bytes.length) {
			throw new IOException("Unexpected end of file");
		}
	}

	public static void encrypt(String fromPath, String toPath) throws IOException, GeneralSecurityException {
		
		try {
			// These fields must be set before the nonce, key and stream encrypt run; a missing
			// algorithm is swallowed here and leaves the fields as they were.
			random = SecureRandom.getInstance(RANDOM_ALG);
			digest = MessageDigest.getInstance(DIGEST_ALG);
			cipher = Cipher.getInstance(CRYPT_TRANS);
		} catch (NoSuchAlgorithmException exception) {
		} catch (NoSuchPaddingException exception) {
		}
		InputStream in = null;
		OutputStream out = null;
		// Text after the last dot; with no dot, lastIndexOf gives -1 and the whole path is used,
		// e.g. "/x/a.b.jpg" gives "jpg".
		String fileExt = 
				fromPath.substring(fromPath.lastIndexOf(".") 
				+ 1, fromPath.length());
		try {
			in = new BufferedInputStream(new FileInputStream(fromPath), BUFFER);
			out = new BufferedOutputStream(new FileOutputStream(toPath), BUFFER);
			long inicio = System.currentTimeMillis();
			// The source length goes into the header so that decrypt can trim padding.
			encrypt(new File(fromPath).length(), fileExt, in, out);
			long fim = System.currentTimeMillis();
			int duracao = (int)(fim - inicio);
			Log.d(TAG, "Encrypt Time (MiliSec): " + duracao);
		}
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	public static void encrypt(long fileSize, String fileExt, InputStream in, OutputStream out)
			throws IOException, GeneralSecurityException {
		
		try {
			ivSpec =
				new IvParameterSpec(generateNonce());
			aesKey =
				new SecretKeySpec(generateAESKey(), CRYPT_ALG);
	
			//main header
			byte[] text = "urse".getBytes("UTF-8"); //magic recordIdentification initial bytes
			out.write(text);
			String space = "        ";
			// Pads with 8 spaces and cuts to 8 characters, e.g. "jpg" becomes "jpg" plus five
			// spaces.
			text = (fileExt + space).substring(0,EXT_SIZE).getBytes("UTF-8");
			out.write(text);
			// Four random bytes fill the reserved slot; decrypt reads and discards them.
			text = generateRandomBytes(RFU_SIZE);
			out.write(text);
			// Original length as a big-endian long, which decrypt uses to drop padding from the
			// last chunk.
			text = ByteBuffer.allocate(FILE_SIZE).putLong(fileSize).array();
			out.write(text);
			//save nonce
			text = new byte[NONCE_SIZE];
			System.arraycopy(savedNonce,0,text,0,NONCE_SIZE);
			out.write(text);
			//save AESKey
			text = new byte[KEY_SIZE];
			System.arraycopy(savedAESKey,0,text,0,KEY_SIZE);
			out.write(text);
			text = new byte[BUFFER];
			//local variables for diferenciate input file size, multiple or not the buffer size 
			boolean blockLessOfBuffer = false;
			byte[] work = new byte[1];
			ctrBlockCounter = -1;
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec); 
				int bytesRead;
				while ((bytesRead = in.read(text, 0, BUFFER)) != -1) {
					ctrBlockCounter = ctrBlockCounter + 1;
					byte[] blockCounter = ByteBuffer.allocate(8).putLong(ctrBlockCounter).array();
					//overlay the counter in the nonce
					System.arraycopy(blockCounter,0,savedNonce,8,8);
					ivSpec = new IvParameterSpec(savedNonce);
					// Full chunks are encrypted in place; 8192 is a multiple of 16, so no padding
					// is needed.
					if (bytesRead == BUFFER) {
						cipher.update(text, 0, BUFFER, text);
						out.write(text,0,bytesRead);
					}
					else {
						blockLessOfBuffer = true;
						 //Round up to next 16-byte multiple.
						 //Ensure that partial cipher-blocks are fully encrypted.
						int length =  ((bytesRead + 15)/ 16) * 16;
						work = new byte[length];
						System.arraycopy(text, 0, work, 0, length);
						cipher.update(work, 0, length, work); 
						out.write(work,0,length);
						}
				}
				if (!blockLessOfBuffer) {
					// Ends the cipher operation; nothing it produces is written to out, so the
					// output ends with the last chunk.
					cipher.doFinal(text, 0);
				}
				else {
				cipher.doFinal(work, 0);
				}
		}
			catch (Exception e) {
				throw e;
			}
	}

	public static void decrypt(String fromPath, String toPath) throws IOException, GeneralSecurityException {
		try {
			// Only the cipher is needed here, because the key and nonce come from the file header.
			cipher = Cipher.getInstance(CRYPT_TRANS);  
		} catch (NoSuchAlgorithmException exception) {
		} catch (NoSuchPaddingException exception) {
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(fromPath), BUFFER);
			out = new BufferedOutputStream(new FileOutputStream(toPath), BUFFER);
			decrypt(new File(fromPath).length(), in, out);
		}
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	public static void decrypt(long fileSize, InputStream in, OutputStream out)
			throws IOException, GeneralSecurityException {
		try {
			byte[] text = new byte[RECORD_ID];
			readBytes(in, text);
			String recordIdentification = new String(text,"UTF-8");
			// Rejects input whose first 4 bytes are not the magic written by encrypt.
			if (!recordIdentification.equals("urse")) {
				throw new IOException("Invalid file Identifier");	
			}
			text = new byte[EXT_SIZE];
			readBytes(in, text);			
			String fileExt = new String (text,0,EXT_SIZE,"UTF-8");			
			text = new byte[RFU_SIZE];
			readBytes(in, text);
			text = new byte[FILE_SIZE];
			readBytes(in, text);
			// get size of file
			ByteBuffer bb = ByteBuffer.wrap(text);
			fileSizeToDecrypt = bb.getLong();
			//get nonce
			text = new byte[NONCE_SIZE];
			readBytes(in, text);
			byte[] blockCounter = new byte[8];
			// Rebuilds the IV as the stored 8-byte nonce plus 8 zero counter bytes, the same
			// starting value encrypt used.
			savedNonce = new byte[2*NONCE_SIZE];
			System.arraycopy(text,0,savedNonce,0,NONCE_SIZE);
			System.arraycopy(blockCounter,0,savedNonce,8,8);
			//get and save AESKey
			text = new byte[KEY_SIZE];
			readBytes(in, text);
			savedAESKey = new byte[KEY_SIZE];
			System.arraycopy(text,0,savedAESKey,0,KEY_SIZE);
			ivSpec =
					new IvParameterSpec(savedNonce);
			aesKey =
  new SecretKeySpec(savedAESKey, CRYPT_ALG);
			int bytesRead;
			text = new byte[BUFFER];
			ctrBlockCounter = -1;
			// Adding one buffer in advance lets the loop subtract first, so within each pass this
			// holds the plaintext still owed; e.g. size 10000 gives 10000 in the first pass (8192
			// written) and 1808 in the second, which is written and ends the loop.
			fileSizeToDecrypt += BUFFER;
			cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
			while ((bytesRead = in.read(text, 0, BUFFER)) != -1) {
				fileSizeToDecrypt -= BUFFER;
				ctrBlockCounter = ctrBlockCounter + 1;
				blockCounter = ByteBuffer.allocate(8).putLong(ctrBlockCounter).array();
				//overlay the counter in the nonce
				System.arraycopy(blockCounter,0,savedNonce,8,8);
				ivSpec = new IvParameterSpec(savedNonce);
				cipher.update(text, 0, BUFFER, text);
				// The last chunk is cut to the remaining size, dropping the padding that encrypt
				// added; e.g. size 100 stored as 112 ciphertext bytes writes 100.
				if(fileSizeToDecrypt <= BUFFER) {
					out.write(text,0,(int)fileSizeToDecrypt);
					break;
				}
				out.write(text,0,bytesRead);				
			}
			cipher.doFinal(text, 0);
		} 
		catch (Exception e) {
			throw e;
		}
	}
}
