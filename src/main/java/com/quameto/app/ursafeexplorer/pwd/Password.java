/*
 * Manages the app's login password as a sequence of encrypted 16-byte blocks appended to a private
 * app file, with the last block treated as the current password. checkPassword stores the Context
 * that the dialogs and file methods rely on, then shows either the first-use dialog or the login
 * dialog depending on whether that file can be read. changePassword runs a similar dialog for an
 * existing password. Each dialog validates input, calls writePassword or readPassword, and reports
 * the outcome through EventHandler.setPasswordValidated and Main.setUserLogoff or
 * Main.setUserLogon. The static fields wPassword, passwordList and wDecryptedPassword hold the
 * latest file contents and are shared by the backup, restore and encrypted-file check methods.
 */
package com.quameto.app.ursafeexplorer.pwd;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.ursafeexplorer.EventHandler;
import com.quameto.app.ursafeexplorer.GlobalConstants;
import com.quameto.app.ursafeexplorer.Main;
import com.quameto.app.ursafeexplorer.SharedPrefs;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.util.AESEncryptDecrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;




public class Password {

	/**
	 * Size in bytes of one encrypted password block; reads, writes and the block scan in
	 * checkUserPwdFromEncryptedFile all step by this amount.
	 */
	public static final int pwdSize = 16;
	private final static String TAG = "Password -->" ;
	/**
	 * Passed as the first argument to both pbeEncryptByte in writePassword and pbeDecryptByte in
	 * readPassword.
	 */
	private static final String progName = "URSafe Explorer ";
	/**
	 * Name of the app-private file opened through openFileInput and openFileOutput; each
	 * successful writePassword call makes it 16 bytes longer.
	 */
	private static final String pwdFile = "f16011904";
	/**
	 * Plain text of the last block, updated only when readPassword decrypts it successfully; the
	 * login and change dialogs compare typed text against it.
	 */
	private static String wDecryptedPassword ="";
	/**
	 * Set only by checkPassword; the dialogs, file methods, backupPassword and restorePassword
	 * dereference it, so checkPassword must have run first.
	 */
	private static Context pContext;
	private static boolean retReadPwd = false;
	private static boolean retWritePwd = false;
	/**
	 * Encrypted bytes of one block, set to null after any failed read.
	 */
	public static byte [] wPassword = null;
	/**
	 * Whole password file as last read by readPassword, backupPassword or restorePassword, holding
	 * every stored block in write order.
	 */
	public static byte [] passwordList = null;

	/**
	 * checkPwdFileExists leaves wPassword null whenever it returns false, so the first-use dialog
	 * opens exactly when the file could not be opened or read, and the login dialog otherwise.
	 */
	public static void checkPassword(Context mContext){
		
    	pContext = mContext;
		retReadPwd = checkPwdFileExists();
		if(!retReadPwd && wPassword==null ) {	
			
			Log.info(TAG, "--> Password first use process.");
			
			newPassword();
		}
		else {
			Log.info(TAG, "--> Check Password entered.");
			
			loginPassword();
		}
	}
	
    /**
     * Shows a cancelable login dialog; only the Login button changes validation state, and Cancel
     * leaves it untouched.
     */
    private static void loginPassword() {
    	
    	final Resources res = pContext.getResources();
    	final Dialog dlgPassword = new Dialog(pContext);
        dlgPassword.setContentView(R.layout.password);
        dlgPassword.setTitle("Login");
        dlgPassword.setCancelable(true);
        
        final EditText etPassword = (EditText) dlgPassword.findViewById(R.id.etPassword);
        Button loginPwd = (Button) dlgPassword.findViewById(R.id.btLogin);
        Button cancelLogin = (Button) dlgPassword.findViewById(R.id.btCancelLogin);
        
        loginPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	String strPass1 = etPassword.getText().toString();
	        	
            	// Reading on each click means the comparison uses whatever block is last in the
            	// file at that moment, including one written by a restore or change after the
            	// dialog opened.
            	retReadPwd = readPassword();
            	if (retReadPwd){
		        	if(strPass1.equals(wDecryptedPassword)){
				    	EventHandler.setPasswordValidated(true);
				    	Main.setUserLogoff();
				    }
			        else{
			        	Toast.makeText(pContext, res.getString(R.string.msg_senha_invalida) , Toast.LENGTH_LONG).show();
			        }
            	}
            	else{
            		Toast.makeText(pContext, res.getString(R.string.msg_error_reading_pwd) , Toast.LENGTH_LONG).show();
            	}
		        // The dialog closes after every attempt, right or wrong, so a retry needs another
		        // call to checkPassword or loginPassword.
		        dlgPassword.dismiss();
            }        
        });
        
        cancelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgPassword.dismiss();
            }        
        });
        
        dlgPassword.show();       
    }
	
    /**
     * First-use dialog; nothing is written until the create button passes the match check and the
     * length check.
     */
    public static void newPassword() {
    	
    	final Resources res = pContext.getResources();
    	
    	final Dialog dlgNewPassword = new Dialog(pContext);
        dlgNewPassword.setContentView(R.layout.new_password);
        dlgNewPassword.setTitle("New Password");
        dlgNewPassword.setCancelable(true);
        
        final EditText etNewPassword = (EditText) dlgNewPassword.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = (EditText) dlgNewPassword.findViewById(R.id.etConfirmPassword);
        final TextView tvMsgPassword = (TextView) dlgNewPassword.findViewById(R.id.tvMsgPassword);
        Button createPwd = (Button) dlgNewPassword.findViewById(R.id.btCreatePassword);
        Button cancelDlg = (Button) dlgNewPassword.findViewById(R.id.btCancelPassword);
        
        etNewPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String strPass1 = etNewPassword.getText().toString();
				// This is only a hint; the length that is actually accepted is decided by
				// validatePwdSize when the button is pressed.
				if(strPass1.length() < 8){
					tvMsgPassword.setText("Min: 8, Max: 16 characters");
				}
				else{
					tvMsgPassword.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}    	
        
        });
        
        // Both watchers write to the same message view, so typing in the confirm field replaces
        // the length hint with the match status.
        etConfirmPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String strPass1 = etNewPassword.getText().toString();
				String strPass2 = etConfirmPassword.getText().toString();
				if(strPass1.equals(strPass2)){
					tvMsgPassword.setText("Passwords are equals.");
				}
				else{
					tvMsgPassword.setText("Passwords are still not equals.");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}    	
        
        });
        
        createPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String strPass1 = etNewPassword.getText().toString();
            	String strPass2 = etConfirmPassword.getText().toString();
            	boolean pwdError = false;
            	
	        	// Match is checked before length: "abcdefgh" against "abcdefgi" gives the mismatch
	        	// toast and validatePwdSize is never called.
	        	if(strPass1.equals(strPass2)){
	        		if(!validatePwdSize(strPass1)){
				    	Toast.makeText(pContext,  res.getString(R.string.msg_senha_tamanho_formato_invalida)   , Toast.LENGTH_LONG).show();
				    	pwdError = true;
				    	
				    	dlgNewPassword.dismiss();
				    }
	        	}
	        	else{
		        	Toast.makeText(pContext,  res.getString(R.string.msg_senha_nao_confere)  , Toast.LENGTH_LONG).show();
		        	pwdError = true;
		        	
		        	dlgNewPassword.dismiss();
		        }
	        	// Any input error marks the password as not validated and calls Main.setUserLogon,
	        	// the same outcome as a failed write below.
	        	if(pwdError){
	        		EventHandler.setPasswordValidated(false);
			        Main.setUserLogon();        		
	        	}
	    		else{
	    			// writePassword appends the encrypted block and re-reads the file, so success
	    			// here also means the new block decrypts back.
	    			retWritePwd = writePassword(strPass1);
	        		if (retWritePwd){
			        	EventHandler.setPasswordValidated(true);
				        Main.setUserLogoff();
			        }
	        		else{
	        			Toast.makeText(pContext, res.getString(R.string.msg_error_writing_pwd) , Toast.LENGTH_LONG).show();
	        			EventHandler.setPasswordValidated(false);
				        Main.setUserLogon();
				    }
	        	}
		        dlgNewPassword.dismiss();
            }        
        });
        
        cancelDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgNewPassword.dismiss();
            }        
        });
        
        dlgNewPassword.show();       
    }
    
    /**
     * Works like newPassword but first requires the old password to match the decrypted last
     * block. A successful change appends a new block, so earlier blocks stay in the file and in
     * passwordList.
     */
    public static void changePassword() {
    	
    	final Resources res = pContext.getResources();
    	final Dialog dlgChangePassword = new Dialog(pContext);
        dlgChangePassword.setContentView(R.layout.change_password);
        dlgChangePassword.setTitle("Change Password");
        dlgChangePassword.setCancelable(true);
        
        final EditText etOldPassword = (EditText) dlgChangePassword.findViewById(R.id.etOldPassword);
        final EditText etNewPassword = (EditText) dlgChangePassword.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = (EditText) dlgChangePassword.findViewById(R.id.etConfirmPassword);
        final TextView tvMsgPassword = (TextView) dlgChangePassword.findViewById(R.id.tvMsgPassword);
        Button createPwd = (Button) dlgChangePassword.findViewById(R.id.btCreatePassword);
        Button cancelDlg = (Button) dlgChangePassword.findViewById(R.id.btCancelPassword);
        
        etNewPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String strPass1 = etNewPassword.getText().toString();
				if(strPass1.length() < 8){
					tvMsgPassword.setText("Min: 8, Max: 16 characters");
				}
				else{
					tvMsgPassword.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}    	
        
        });
        
        etConfirmPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String strPass1 = etNewPassword.getText().toString();
				String strPass2 = etConfirmPassword.getText().toString();
				if(strPass1.equals(strPass2)){
					tvMsgPassword.setText("Passwords are equals.");
				}
				else{
					tvMsgPassword.setText("Passwords are still not equals.");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}    	
        
        });
        
        createPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String strOldPass = etOldPassword.getText().toString();
            	String strPass1 = etNewPassword.getText().toString();
            	String strPass2 = etConfirmPassword.getText().toString();
            	boolean pwdError = false;
            	
            	// The file is re-read so the old password is compared against the current last
            	// block rather than any cached value.
            	retReadPwd = readPassword();
            	if (retReadPwd){
		        	if(strOldPass.equals(wDecryptedPassword)){
		        		pwdError = false;
				    }
			        else{
			        	Toast.makeText(pContext, res.getString(R.string.msg_old_password_invalid) , Toast.LENGTH_LONG).show();
			        	pwdError = true;
			        }
            	}
            	else{
            		Toast.makeText(pContext, res.getString(R.string.msg_error_reading_pwd) , Toast.LENGTH_LONG).show();
            		pwdError = true;
            	}
            	// Match and length checks run only once the old password is accepted, so a wrong
            	// old password produces a single toast.
            	if(!pwdError){
		        	if(strPass1.equals(strPass2)){
		        		if(!validatePwdSize(strPass1)){
					    	Toast.makeText(pContext, res.getString(R.string.msg_senha_tamanho_formato_invalida)  , Toast.LENGTH_LONG).show();
					    	pwdError = true;
					    	
					    	dlgChangePassword.dismiss();
					    }
		        	}
		        	else{
			        	Toast.makeText(pContext,  res.getString(R.string.msg_senha_nao_confere) , Toast.LENGTH_LONG).show();
			        	pwdError = true;
			        	
			        	dlgChangePassword.dismiss();
			        }
            	}
	        	if(pwdError){
	        		EventHandler.setPasswordValidated(false);
			        Main.setUserLogon();        		
	        	}
	    		else{
	    			// On success the new block is appended after the old one and becomes the block
	    			// readPassword decrypts.
	    			retWritePwd = writePassword(strPass1);
	        		if (retWritePwd){
			        	EventHandler.setPasswordValidated(true);
				        Main.setUserLogoff();
				    }
	        		else{
	        			Toast.makeText(pContext, res.getString(R.string.msg_error_writing_pwd), Toast.LENGTH_LONG).show();
	        			EventHandler.setPasswordValidated(false);
				        Main.setUserLogon();
				    }
	        	}
		        dlgChangePassword.dismiss();
            }        
        });
        
        cancelDlg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	dlgChangePassword.dismiss();
            }
        });
        
        dlgChangePassword.show();       
    }
    
    /**
     * Accepts lengths 8 through 15 inclusive, counted in UTF-16 chars: "abcdefgh" (8) passes,
     * while a 16-character string fails.
     */
    private static boolean validatePwdSize(String pwd){
    	
    	Log.debug(TAG, "--> senhaValida");
    	
    	boolean result = false;
    	
    	if ((pwd.length()>7) && (pwd.length() < 16)){
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Reads only the first 16 bytes, the oldest block, into wPassword; callers use just the
     * boolean, which is true whenever the file opens and the read throws nothing, even if fewer
     * than 16 bytes were there.
     */
    private static boolean checkPwdFileExists (){
    	boolean result = false;
    	
    	wPassword = new byte[pwdSize];
		
		try{
    		FileInputStream fis = pContext.openFileInput(pwdFile);
    		fis.read(wPassword, 0, pwdSize);
    		fis.close();
    		result = true;
    		
    	} catch (FileNotFoundException e1) {
    		wPassword = null;
    	} catch (IOException e2) {
    		wPassword = null;
    		Log.debug("Password", "readPassword: IOException. " + e2.getMessage());
    	}
    	
    	return result;
    	
    }
    
    /**
     * Loads the whole file into passwordList, copies its last 16 bytes into wPassword and decrypts
     * them into wDecryptedPassword; it returns true only when decryption and UTF-8 decoding both
     * succeed.
     */
    private static boolean readPassword (){
    	
    	boolean result = false;
    	
    	wPassword = new byte[pwdSize];
		int fileSize = -1;
		
		try{
    		FileInputStream fis = pContext.openFileInput(pwdFile);
    		// The bytes reported as available are taken as the file length. Example: after three
    		// writes the file is 48 bytes, so the copy below starts at offset 48 - 16 = 32.
    		fileSize = fis.available();
    		passwordList = new byte[fileSize];
    		fis.read(passwordList, 0, fileSize);
    		// the current password is the last block appended to the file
    		System.arraycopy(passwordList, fileSize-pwdSize, wPassword, 0, pwdSize);
    		fis.close();
    		
    		try {
    			byte [] userPwd1 = AESEncryptDecrypt.pbeDecryptByte(progName, wPassword);
				wDecryptedPassword = new String(userPwd1, "UTF-8");
				result = true;
			} catch (UnsupportedEncodingException e) {
				// On a decrypt or decode failure passwordList keeps the raw file and
				// wDecryptedPassword keeps its previous value; only wPassword is cleared.
				wPassword = null;
				Log.debug("Password", "readPassword: UnsupportedEncodingException. " + e.getMessage());
			} catch (Exception e) {
				wPassword = null;
				Log.debug("Password", "readPassword: Exception. " + e.getMessage());
			}

    	} catch (FileNotFoundException e1) {
    		wPassword = null;
    	} catch (IOException e2) {
    		wPassword = null;
    		Log.debug("Password", "readPassword: IOException. " + e2.getMessage());
    	}
    	return result;
    }
	
	/**
	 * Encrypts the UTF-8 bytes of the password, appends the 16-byte result to the file and then
	 * re-reads the file; it returns false on any encryption or file error without touching the
	 * file.
	 */
	private static boolean writePassword (String userPwd){
    	
    	boolean result = false;
    	try {
    		byte[] clearByte = userPwd.getBytes("UTF-8");
			wPassword = AESEncryptDecrypt.pbeEncryptByte(progName, clearByte);
			// each password takes one 16-byte block of the file: a longer one can't be stored
			if (wPassword.length != pwdSize) {
				return result;
			}
		} catch (UnsupportedEncodingException e) {
			Log.debug("Password", "writePassword: UnsupportedEncodingException. " + e.getMessage());
			return result;
		} catch (Exception e) {
			Log.debug("Password", "writePassword: Exception. " + e.getMessage());
			
			return result;
		}
    		
		try{
			// MODE_APPEND keeps every earlier block, so each successful call adds exactly 16 bytes
			// and the new block becomes the last one.
			FileOutputStream fos = pContext.openFileOutput(pwdFile , Context.MODE_APPEND);
        	fos.write(wPassword, 0, pwdSize);
        	
	        fos.close();
	        
		} catch (FileNotFoundException e1) {
			Log.debug("Password", "writePassword: FileNotFoundException. " + e1.getMessage());
			return result;
		} catch (IOException e2) {
			Log.debug("Password", "writePassword: IOException. " + e2.getMessage());
    		
			return result;
		}
		// Re-reading refreshes passwordList and wDecryptedPassword from disk, and the method's
		// result is whether that new last block decrypts.
		result = readPassword();
		return result;
    }
    
    /**
     * Copies the whole private password file byte for byte to backup.pwd on external storage. It
     * returns false and shows a toast on any file error, and true with a completion toast
     * otherwise.
     */
    public static boolean backupPassword(){
    	
    	boolean result = true;
		Log.debug(TAG, "Entrou em salvar backup de Passwords.");
		
    	File backupDir = new File(Environment.getExternalStorageDirectory().toString() + GlobalConstants.BACKUP_LOC);
    	if (!backupDir.exists()){
    		backupDir.mkdirs();
    	}
    	
    	FileInputStream fis = null;
    	try{
    		fis = pContext.openFileInput(pwdFile);
    		FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + SharedPrefs.getBackupLoc() + "/backup.pwd");
    		int fileSize = fis.available();
    		passwordList = new byte[fileSize];
    		fis.read(passwordList, 0, fileSize);
    		fos.write(passwordList);
    		fis.close();
    		fos.flush();
    		fos.close();

    	} catch (FileNotFoundException e1) {
    		Log.debug("Password", "backupPassword: IOException. " + e1.getMessage());
    		Toast.makeText(pContext, "Password Backup Error!", Toast.LENGTH_LONG).show();
    		return false;
    	} catch (IOException e2) {
    		Log.debug("Password", "backupPassword: IOException. " + e2.getMessage());
    		Toast.makeText(pContext, "Password Backup Error!", Toast.LENGTH_LONG).show();
    		return false;
    	} finally {
    		try {
    			if (fis != null) fis.close();
    		} catch (IOException e3) {
    		}
    	}
    	
    	Toast.makeText(pContext, "Password Backup completed.", Toast.LENGTH_LONG).show();
    	return result;
    }
    
    /**
     * Replaces the private password file with the contents of backup.pwd, then reloads it and
     * forces a new logon whether or not that reload succeeds.
     */
    public static boolean restorePassword(){
    	
		Log.debug(TAG, "Entrou em restaurar backup de Passwords.");
		
    	try{
    		FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().toString() + SharedPrefs.getBackupLoc() + "/backup.pwd");
    		// MODE_PRIVATE overwrites rather than appends, so after a restore the stored blocks
    		// are exactly those of the backup and the current password is the backup's last block.
    		FileOutputStream fos = pContext.openFileOutput(pwdFile , Context.MODE_PRIVATE);
    		
    		int fileSize = fis.available();
    		passwordList = new byte[fileSize];
    		fis.read(passwordList, 0, fileSize);
    		fos.write(passwordList);
    		fis.close();
    		fos.flush();
    		fos.close();
    		
    	} catch (FileNotFoundException e1) {
    		Log.debug("Password", "restorePassword: IOException. " + e1.getMessage());
    		Toast.makeText(pContext, "Password Restore Error!", Toast.LENGTH_LONG).show();
    		return false;
    	} catch (IOException e2) {
    		Log.debug("Password", "restorePassword: IOException. " + e2.getMessage());
    		Toast.makeText(pContext, "Password Restore Error!", Toast.LENGTH_LONG).show();
    		return false;
    	}
    	
    	Toast.makeText(pContext, "Password Restore completed.\r\nLogon again!", Toast.LENGTH_LONG).show();
    	// The return value is the result of decrypting the restored last block, while validation
    	// is reset to false and setUserLogon is called in every case that reaches here.
    	boolean result = readPassword();
    	EventHandler.setPasswordValidated(false);
        Main.setUserLogon();    	
    	return result;
    }
  	
	/**
	 * Checks whether a file was written under any stored password. It reads the file's first 32
	 * bytes, takes bytes 16 to 31 as a password block and compares its leading 8 bytes with the
	 * leading 8 bytes of each block in passwordList. passwordList must already be loaded, and any
	 * block ever stored can match, not only the current one.
	 */
	public static boolean checkUserPwdFromEncryptedFile(String filePath){
		
		boolean result = false;
		
		try {
			
			File inFile = new File(filePath);
			InputStream in = new FileInputStream(inFile);
			
			byte[] bytes = new byte[32];
			
			int readByte = in.read(bytes);
			// A file that yields fewer than 32 bytes from this read goes to the IOException path
			// and so returns false.
			if (readByte != bytes.length) {
				in.close();
				throw new IOException("Unexpected end of file");
			}
			in.close();
			
			byte [] filePwd = new byte[pwdSize];
			System.arraycopy(bytes, 16, filePwd, 0, pwdSize);
			
			ByteBuffer bb = ByteBuffer.wrap(filePwd);
			// Only the first 8 of the 16 bytes take part in the comparison, read as one big-endian
			// long because that is ByteBuffer's default order.
			long filePwdLong = bb.getLong();

			// Integer division drops a trailing partial block: a 40-byte list gives two blocks,
			// compared at offsets 0 and 16.
			int numPwd = passwordList.length/pwdSize;
			byte[] userPwd = new byte[pwdSize];
			for (int i=0;i<numPwd;i++){
				System.arraycopy(passwordList, i*pwdSize, userPwd, 0, pwdSize);
				
				ByteBuffer bb1 = ByteBuffer.wrap(userPwd);
				long userPwdLong = bb1.getLong();
				
				// Returns on the first matching block, so the result is the same no matter how
				// many blocks share those 8 bytes.
				if (filePwdLong == userPwdLong)
					return true;
			}
			
		} catch (IOException ex) {
			// an unreadable or too short file counts as no match
		} 
		
		return result;	
	}
     
}
