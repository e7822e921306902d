/*
 * Handles the file browser's button clicks and feeds the list adapter. TableRow draws each name in
 * mDataSource (the current directory listing), tracks highlighted rows in positions and the chosen
 * absolute paths in mMultiSelectData. Click handlers either act at once (navigation, new folder,
 * rename, share, info) or arm a pending operation: they keep mMultiSelectData as a clipboard and
 * show paste, zip or crypt buttons, and the matching second click builds a String array of
 * destination plus sources and hands it to BackgroundWork. BackgroundWork runs search, directory
 * info, delete, copy, zip, unzip, encryption and decryption on an AsyncTask, reports per-file
 * progress through a shared counters array, then clears the selection, refreshes the listing and
 * dismisses its dialog. setAdapter must be called before any click arrives, since the handlers
 * reach the adapter through mDelegate.
 */
package com.quameto.app.ursafeexplorer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.ursafeexplorer.archiver.util.FileEntry;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.pwd.Password;
import com.quameto.app.ursafeexplorer.ui.ListLine;
import com.quameto.app.ursafeexplorer.ui.Theme;
import com.quameto.app.ursafeexplorer.ui.ViewHolder;
import com.quameto.app.ursafeexplorer.util.ImageCache;
import com.quameto.app.ursafeexplorer.util.MediaStoreUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance serves many buttons; onClick and onLongClick dispatch on the clicked view's id.
 */
public class EventHandler implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "EventHandler";
	
	private final Context mContext;

	private final FileManager mFileManager;
	/**
	 * Resolver used to drop and refresh media store entries when files are renamed or deleted.
	 */
	private final ContentResolver cr;

	/**
	 * Spinner dialog for search, info and delete, which report no byte progress.
	 */
	private ProgressDialog progrDialog;
	/**
	 * Bar dialog for copy, unzip, zip, encrypt and decrypt, updated from onProgressUpdate and
	 * dismissed in onPostExecute.
	 */
	private UserProgressDialog userProgrDialog;

	private TextView mPathLabel; // Updates Top Directory Path

	/**
	 * Null until setAdapter runs; nearly every click handler calls killMultiSelect or
	 * notifyDataSetChanged through it.
	 */
	private TableRow mDelegate; // Adapter Notification Delegate

	/**
	 * Holds bare names, not paths, of the entries in the current directory. The same list object
	 * backs the adapter, so it is always edited in place by updateDirectory rather than replaced.
	 */
	private ArrayList<String> mDataSource;
	/**
	 * Absolute paths of the selected entries. After killMultiSelect(false) the list stays filled
	 * and acts as the clipboard read later by paste, zip to, unzip to and crypt to.
	 */
	private ArrayList<String> mMultiSelectData;
	/**
	 * List indices of highlighted rows, kept in step with mMultiSelectData by addMultiPosition and
	 * emptied by killMultiSelect.
	 */
	private ArrayList<Integer> positions;

	/**
	 * totalFiles is the result slot of countFiles; grandTotalFiles sums it over the whole
	 * selection and becomes the denominator of the "n/total" text in the progress dialog.
	 */
	private int totalFiles;
	private int grandTotalFiles;
	/**
	 * mDirName holds the first selected path for the info action; mFileName holds the bare name
	 * shown and replaced by the rename dialog.
	 */
	private String mDirName;
	private String mFileName;

	private ImageCache ic;
	
	/* Used for Display Sizes */
	private final int KB = 1024; 
	/**
	 * GB is 1,073,741,824, which still fits in an int; the size displays divide a double by these,
	 * so fractions are kept.
	 */
	private final int MB = KB*KB; 
	private final int GB = MB*KB;

	/**
	 * Operation codes that select the branch in each switch of BackgroundWork; they only need to
	 * be distinct from each other.
	 */
	private static final int SEARCH_TYPE = 0;
	private static final int COPY_TYPE = 1;
	private static final int UNZIP_TYPE = 2;
	private static final int ZIP_TYPE = 4;
	private static final int DELETE_TYPE = 5;
	private static final int ENCRYPT_TYPE = 7;
	private static final int DECRYPT_TYPE = 8;
	private static final int INFO_TYPE = 9;
	private Theme th = null;
	
	/**
	 * A move is a copy followed by a delete of each source; the move button sets this, and it is
	 * cleared after a full move by rename or when a copy task finishes.
	 */
	private boolean deleteAfterCopy = false;
	/**
	 * When true, each source that encrypted (or, for the next flag, decrypted) with result 0 is
	 * deleted in doInBackground.
	 */
	private boolean deleteAfterEncrypt = false;
	private boolean deleteAfterDecrypt = false;

	/**
	 * Passed to ListLine.setLineIcon for every row to choose between a thumbnail and a plain icon.
	 */
	private boolean thumbnailFlag = true;
	/**
	 * When true an encrypted file keeps its extension ("a.jpg" becomes "a.jpg.ursx") and
	 * decryption only strips the last extension; when false the extension is replaced and later
	 * recovered from the file header.
	 */
	private boolean cryptShowExt = false;
	/**
	 * Static, so one flag is shared by every EventHandler; the encrypt and decrypt buttons refuse
	 * to run while it is false.
	 */
	private static boolean passwordValidated = false;
	
	/**
	 * Chooses which backup app's activity the app backup button launches.
	 */
	private boolean appBackupPro = false;
	
	/**
	 * Adapter over mDataSource that draws one row per name and owns the selection toggling.
	 */
	public class TableRow extends ArrayAdapter<String> {

		/* Used for Display Sizes */
		private final int KB = 1024; 
		/**
		 * Same size units as the outer class, used for the size column of each row.
		 */
		private final int MB = KB*KB; 
		private final int GB = MB*KB;
		/**
		 * Scratch text rebuilt for every file row in getView.
		 */
		private String display_size;
			
		/**
		 * Draws the icon or thumbnail of a row, sharing the outer ImageCache.
		 */
		private ListLine listLine;
		
		public TableRow() {
			// Passing mDataSource hands ArrayAdapter the list object itself, so changes made by
			// updateDirectory show after notifyDataSetChanged without a new adapter.
			super(mContext, R.layout.tablerow, mDataSource);
			listLine = new ListLine(mContext, ic);
		}

		/* Adds the selected positions to the multiselect array list */
		public void addMultiPosition(int index, String path) {
			// Toggles one row: a path not yet chosen is added with its index, a path already
			// chosen is removed with its index. For example, tapping row 3 twice leaves both lists
			// as they were.
			if (positions == null) {
				positions = new ArrayList<Integer>();
			}
			// No selection list exists yet, so the path cannot be chosen already and is simply
			// added; addMultiSelectFile creates the list.
			if (mMultiSelectData == null) {
				positions.add(index);
				addMultiSelectFile(path);
			} else {
				if (mMultiSelectData.contains(path)) {
					if (positions.contains(index)) {
						// The Integer cast makes List.remove(Object) drop the value index, not the
						// element at position index.
						positions.remove((Integer) index);
					}
					mMultiSelectData.remove(path);
				} else {
					positions.add(index);
					addMultiSelectFile(path);
				}
			}
			// Redraws so row highlights match the new positions list.
			notifyDataSetChanged();
		}

		/* Sets the mode of the list to normal/non-selection */
		public void killMultiSelect(boolean clearData) {
			// Leaves selection mode: the command buttons are hidden and positions is always
			// emptied so no row stays highlighted. clearData false keeps the chosen paths as a
			// clipboard for a later paste, zip or crypt step.
			Main.hideCommandButtons();
			Flags.setMultiSelected(false);
			if ((positions != null) && !positions.isEmpty()) {
				positions.clear();
			}
			if (clearData && (mMultiSelectData != null)
					&& !mMultiSelectData.isEmpty()) {
				mMultiSelectData.clear();
			}

			notifyDataSetChanged();
		}

		/* Formats a permission string for the given file */
		public String getFilePermissions(File file) {
			// Builds four characters, one each for hidden, directory, readable and writable, with
			// "-" for a false test. A visible, readable, writable directory gives "-drw"; a hidden
			// read-only file gives "h-r-".
			String per = "";
			if (file.isHidden()) {
				per += "h";
			} else {
				per += "-";
			}
			if (file.isDirectory()) { 
				per += "d";
			} else {
				per += "-"; 
			}
			if (file.canRead()) {
				per += "r";
			} else {
				per += "-";
			}
			if (file.canWrite()) {
				per += "w";
			} else {
				per += "-";
			}
			return per;
		}

		/*
		 * This method actually generates a single line for the list view
		 * out of the data contained in the directory 
		 * files array at the passed in position
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rebuilds the full path from the current directory and the row name. File.list
			// returns null for a plain file, so numItems stays 0 for files and counts every entry,
			// hidden ones included, for directories.
			int numItems = 0; 
			
			File file = new File(mFileManager.getCurrentDir() + "/" + mDataSource.get(position));
			String[] list = file.list(); 
			
			if (list != null) { 
				numItems = list.length; 
			}

			ViewHolder mViewHolder;
		    // Rows are recycled by the list view: child views are looked up once, cached in a
		    // ViewHolder tag, and reused when convertView comes back.
		    if (convertView == null) {
		    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	
		    	convertView = inflater.inflate(R.layout.tablerow, parent, false);
		    	mViewHolder = new ViewHolder();
		    	mViewHolder.llLine = (LinearLayout) convertView.findViewById(R.id.ll_line);
		        mViewHolder.llFileDirLine = (LinearLayout) convertView.findViewById(R.id.ll_file_dir_line);
		        mViewHolder.tvFileDirName = (TextView) convertView.findViewById(R.id.top_view);
		        mViewHolder.tvFileDirProp = (TextView) convertView.findViewById(R.id.bottom_view);
		        mViewHolder.ivImage = (ImageView) convertView.findViewById(R.id.row_image);
		        mViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_image);
		        
		        convertView.setTag(mViewHolder);
		    } else {
		    	mViewHolder = (ViewHolder) convertView.getTag();
		    }
			
			// Every field is set again because a recycled row may still carry the progress bar,
			// highlight or position of the row it showed before.
			mViewHolder.position = position;	
			mViewHolder.progressBar.setVisibility(View.GONE); 
			mViewHolder.llLine.setBackgroundResource(th.listBack[th.theme]);

			// Highlight comes from positions, so it follows indices; killMultiSelect clears
			// positions before a directory change gives the indices other meanings.
			if ((positions != null) && positions.contains(position)) {
				mViewHolder.llFileDirLine.setBackgroundResource(th.listSelected[th.theme]);
			} else {
				mViewHolder.llFileDirLine.setBackgroundResource(th.listBack[th.theme]);				
			}
	    	
			listLine.setLineIcon(file, mViewHolder, thumbnailFlag, position); 

			String permission = getFilePermissions(file);
			// "kk" prints hours 1 to 24; Locale.US keeps the digits ASCII whatever the device
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd kk:mm", Locale.US); 
			String dateModified = sdf.format(file.lastModified()); 
			
			if (file.isFile()) { 
                // Picks the largest unit the size reaches: 1,572,864 bytes gives "1.50 MB ", 2,048
                // gives "2.00 KB ", 512 gives "512 B ".
                double size = file.length(); 
                
                if (size >= GB) {
                	display_size = String.format("%.2f GB ", size / GB); 
                } else if ((size < GB) && (size >= (MB))){
                	display_size = String.format("%.2f MB ", size / MB); 
                } else if ((size < MB) && (size >=  KB)) {
                	display_size = String.format("%.2f KB ", size / KB); 
                } else {
                	display_size = String.format("%.0f B ", size); 
                }
                mViewHolder.tvFileDirProp.setText(dateModified + " | " + permission + " | " + display_size);
			} else { 
		        // Directories show their entry count instead of a size.
		        mViewHolder.tvFileDirProp.setText(dateModified + " | " + permission + " | Items: " + numItems);
			}

	        mViewHolder.tvFileDirProp.setTextColor(mContext.getResources().getColor(th.listFont2[th.theme]));
        	mViewHolder.tvFileDirName.setTextColor(mContext.getResources().getColor(th.listFont1[th.theme]));

	        mViewHolder.tvFileDirName.setText(file.getName());
	        
			return convertView;
		}

		/* Adds all the selected files onto the multiSelectData ArrayList */
		public void addMultiSelectFile(String src) {
			// Creates the selection list on first use, so mMultiSelectData stays null until a row
			// is first chosen.
			if (mMultiSelectData == null) {
				mMultiSelectData = new ArrayList<String>();
			}
			mMultiSelectData.add(src);
		}
	}

	/**
	 * Needs a FileManager already pointing at a directory, because the first listing is read here
	 * before any adapter exists.
	 */
	public EventHandler(Context context, FileManager fileManager) {
		Log.debug(TAG, "-->EventHandler(Context, FileManager)");
		mContext = context;
		mFileManager = fileManager;
		cr = mContext.getContentResolver();

		if (th == null) {
			th = Theme.getInstance();
		}
		
		ic = ImageCache.getInstance(mContext.getApplicationContext());
		// The image cache is shared process-wide; memory and disk caches are set up only when no
		// memory cache exists yet.
		if (ic.getMemoryCache() == null) {
			ic.initMemoryCache();
			ic.initDiskCache();
		}
		
		// A fresh ArrayList from the listing, so the list handed to the adapter belongs to this
		// object alone.
		mDataSource = new ArrayList<String>(
				mFileManager.getNextDir(mFileManager.getCurrentDir(), true));

	}

	/**
	 * Must be called before any click or long click is handled, since those paths use mDelegate
	 * without a null check.
	 */
	public void setAdapter(TableRow t) {
		mDelegate = t;
	}

	/**
	 * Optional; the back and home handlers skip the label when it is null.
	 */
	public void setUpdateLabel(TextView t) {
		mPathLabel = t;
	}

	public void setAppBackupPro(boolean appBackupPro) {
		this.appBackupPro = appBackupPro;
	}

	public boolean isAppBackupPro() {
		return this.appBackupPro;
	}
	
	public void setShowThumbnails(boolean b) {
		thumbnailFlag = b;
	}
	
	public void setCryptShowExt(boolean cryptshowext) {
		cryptShowExt = cryptshowext;
	}
	
	public void setDeleteAfterCopy(boolean b) {
		deleteAfterCopy = b;
	}

	public void setDeleteAfterEncrypt(boolean b) {
		deleteAfterEncrypt = b;
	}

	public void setDeleteAfterDecrypt(boolean b) {
		deleteAfterDecrypt = b;
	}
	
	/**
	 * Static setter so the password check can mark the user logged on for every EventHandler at
	 * once.
	 */
	public static void setPasswordValidated(boolean b) {
		passwordValidated = b;
	}
	
	public static boolean isPasswordValidated() {
		return passwordValidated;
	}
	
	/**
	 * True only when a list exists and holds at least one path; the paste, unzip, zip and crypt
	 * handlers test this before starting work.
	 */
	public boolean hasMultiSelectData() {
		if ((mMultiSelectData != null) && (mMultiSelectData.size() > 0))
			return true;
		else
			return false;
	}

	/**
	 * Runs the search off the UI thread; results appear in BackgroundWork.onPostExecute as a pick
	 * list.
	 */
	public void searchForFile(String file_name) {
		new BackgroundWork(SEARCH_TYPE).execute(file_name);
	}

	/**
	 * Tries to move each selected path into new_location with File.renameTo, which can fail, for
	 * example between mount points. Paths that moved are removed from mMultiSelectData, failed
	 * ones stay, and the result is false if any failed or the target is not a directory. The paste
	 * handler then copies whatever remains, with deleteAfterCopy still set.
	 */
	public boolean moveFileMultiSelect(String new_location) {
		boolean ret, retOk = true;
		
		if (mMultiSelectData.size() > 0) {

			File old_location, new_loc;
			String file_name, file_extension;
			int file_version, point_pos;
			
			// new_path keeps the bare destination so new_location can be rebuilt for each file; it
			// is restored after every rename.
			String new_path = new_location;
			new_loc = new File(new_path);
			
			for (int i= 0; i < mMultiSelectData.size(); i++) {
				ret = false;
				
	    		if (new_loc.isDirectory()) {
			    	old_location = new File(mMultiSelectData.get(i));
			    	file_name = old_location.getName();
			        if (new_location.substring(new_location.length()).equals("/")) { 
			            new_location += file_name;
			        } else {
			            new_location += "/" + file_name;
			        }
		    	
			        File file = new File(new_location); 
			        // On a name clash the calcFileVersion number v goes before the extension:
			        // "a.txt" becomes "a(v).txt". A name with no dot or only a leading dot takes
			        // it at the end: ".profile" becomes ".profile(v)".
			        if (file.exists()) { 
			            file_version = mFileManager.calcFileVersion(new_location);
			            point_pos = file_name.lastIndexOf("."); 

			            if (point_pos <= 0) { 
			                file_name = file_name + "(" + file_version + ")";
			            } else { 
			                file_extension = file_name.substring(point_pos, file_name.length());
			                file_name = file_name.substring(0, point_pos); 
			                file_name = file_name + "(" + file_version +")" + file_extension;
			            }
		        
				        new_location = new_path;    
				        if (new_location.substring(new_location.length()).equals("/")) {
				            new_location += file_name;
				        } else {
				            new_location += "/" + file_name;
				        }
						file = new File(new_location);
		 			}
			    	
			    	ret = old_location.renameTo(file);
			    	new_location = new_path;    
	    		}
	    		
	    		if (ret) {
	    			// Removing shifts later items down by one, so i steps back to look at the same
	    			// index again.
	    			mMultiSelectData.remove(i);
	    			i--;
	    		} else {
	    			retOk = false;
	    		}
			}
		}
		return retOk;
	}
	
	/**
	 * Builds the task parameters as [destination, source1, source2, ...] and sums every source's
	 * file count into grandTotalFiles. Selecting one file and one folder holding three files gives
	 * a total of 4. Callers test hasMultiSelectData first, since the list is read without a null
	 * check.
	 */
	public void copyFileMultiSelect(String new_location) {
		int i = 1;
		
		grandTotalFiles = 0;
		if (mMultiSelectData.size() > 0) {
			
			String[] multi_arr = new String[mMultiSelectData.size()+1];
			multi_arr[0] = new_location; 
			for (String old_location : mMultiSelectData) {
				multi_arr[i++] = old_location;
				countFiles(new File(multi_arr[i-1]));
				grandTotalFiles += totalFiles;
			}
			
			new BackgroundWork(COPY_TYPE).execute(multi_arr);
		}
	}

	/**
	 * Sources here are entry names inside Main.getCurrentZipFile(), not disk paths, so each counts
	 * as one file in grandTotalFiles.
	 */
	public void unzipFileMultiSelect(String new_location) {
		int i = 1;
		
		grandTotalFiles = 0;
		if (mMultiSelectData.size() > 0) {
			
			String[] multi_arr = new String[mMultiSelectData.size()+1];
			multi_arr[0] = new_location; 
			for (String old_location : mMultiSelectData) {
				multi_arr[i++] = old_location;
				grandTotalFiles++;
			}
			
			new BackgroundWork(UNZIP_TYPE).execute(multi_arr);
		}
	}

	/**
	 * Parameters are [destination folder, zip file name, sources...], so sources start at index 2,
	 * and the name comes from the one set by the zip dialog.
	 */
	public void zipFileMultiSelect(String new_location) {
		int i = 2;
		
		grandTotalFiles = 0;
		if (mMultiSelectData.size() > 0) {
			
			String[] multi_arr = new String[mMultiSelectData.size()+2];
			multi_arr[0] = new_location; 
			multi_arr[1] = Main.getCurrentZipFile(); 
			for (String old_location : mMultiSelectData) {
				multi_arr[i++] = old_location;
				countFiles(new File(multi_arr[i-1]));
				grandTotalFiles += totalFiles;
			}
			
			new BackgroundWork(ZIP_TYPE).execute(multi_arr);
		}
	}

	/**
	 * Same [destination, sources...] layout as copy; the file count sets the progress denominator.
	 */
	public void encryptFileMultiSelect(String new_location) {
		int i = 1;
		
		grandTotalFiles = 0;
		if (mMultiSelectData.size() > 0) {
			
			String[] multi_arr = new String[mMultiSelectData.size()+1];
			multi_arr[0] = new_location; 
			for (String old_location : mMultiSelectData) {
				multi_arr[i++] = old_location;
				countFiles(new File(multi_arr[i-1]));
				grandTotalFiles += totalFiles;
			}
			
			new BackgroundWork(ENCRYPT_TYPE).execute(multi_arr);
		}
	}

	/**
	 * Same layout as encryption; by this point the crypt to handler has dropped files that are not
	 * ".ursx" or fail the password check.
	 */
	public void decryptFileMultiSelect(String new_location) {
		int i = 1;
		
		grandTotalFiles = 0;
		if (mMultiSelectData.size() > 0) {
			
			String[] multi_arr = new String[mMultiSelectData.size()+1];
			multi_arr[0] = new_location; 
			for (String old_location : mMultiSelectData) {
				multi_arr[i++] = old_location;
				countFiles(new File(multi_arr[i-1]));
				grandTotalFiles += totalFiles;
			}
			
			new BackgroundWork(DECRYPT_TYPE).execute(multi_arr);
		}
	}

	/**
	 * Directory size and counts are computed in the background; the info dialog opens from
	 * onPostExecute once FileManager holds the totals.
	 */
	private void getInfoForDir(String file_name) {
		new BackgroundWork(INFO_TYPE).execute(file_name);
	}

	/**
	 * Resets the counter, then recurses; the result is left in totalFiles, which callers read
	 * immediately after.
	 */
	private void countFiles(File in_file) {
		totalFiles = 0;
		privCountFiles(in_file);
	}
	
	private void privCountFiles(File in_file) {
		// listFiles returns null for a plain file, which then counts as one. An empty directory
		// adds 0, and a folder with a.txt and a sub folder holding b and c gives 3.
		File[] listFile = in_file.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++ ) {
		        if (listFile[i].isDirectory()) {
		        	privCountFiles(listFile[i]);
		        }
		        else {
		        	totalFiles++;
		        }
		    }
		} else {
			totalFiles++;
		}
	}
		
	/**
	 * Long press on the multi select button toggles every row through addMultiPosition, so rows
	 * already chosen become unchosen and the rest are added.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.multiselect_button) {
			Log.debug("EventHandler.onLongClick", "Multi-select Button");
			String currDir = mFileManager.getCurrentDir();
			for (int i = 0; i < mDataSource.size(); i++) {
				File currFileDir = new File(currDir + File.separator
						+ mDataSource.get(i));
				mDelegate.addMultiPosition(i, currFileDir.getPath());
			}
			return false;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		final Resources res = mContext.getResources();
		int id = v.getId();
		
		// At "/" nothing happens. Multi selection ends first because its row indices belong to the
		// listing being left.
		if (id == R.id.back_button) {
			Log.debug("EventHandler.onClick", "Back Button");
			if (!"/".equals(mFileManager.getCurrentDir())) {
				// if back button pressed -> reset... 
				if (Flags.isMultiSelected()) {
					mDelegate.killMultiSelect(true);
				}
				updateDirectory(mFileManager.getPreviousDir());
				if (mPathLabel != null) {
					mPathLabel.setText(mFileManager.getCurrentDir());
				}
			}

		} else if (id == R.id.home_button) {
			Log.debug("EventHandler.onClick", "Home Button");
			if (Flags.isMultiSelected()) {
				mDelegate.killMultiSelect(true);
			}
			Main.updateStorageLabel(mFileManager.getDefaultHomeDirectory());
			File fileDefaultHomeDir = new File(mFileManager.getDefaultHomeDirectory());
			if (!fileDefaultHomeDir.exists()) {
				fileDefaultHomeDir.mkdir();
				updateDirectory(mFileManager.getNextDir(mFileManager.getDefaultHomeDirectory(), true));
			}
			updateDirectory(mFileManager.setHomeDir(mFileManager.getDefaultHomeDirectory()));
			if (mPathLabel != null) {
				mPathLabel.setText(mFileManager.getCurrentDir());
			}

		} else if (id == R.id.multiselect_button) {
			// Toggles selection mode; see enableDisableMultiSelectButton.
			Log.debug("EventHandler.onClick", "Multi Select Button");
			Main.hideActionButtons();
			enableDisableMultiSelectButton();

		} else if (id == R.id.new_folder_button) {
			Log.debug("EventHandler.onClick", "New Folder Button");
			if (Flags.isMultiSelected()) {
				mDelegate.killMultiSelect(true);
			}
			Main.hideActionButtons();

			// Not cancelable, so only the two buttons close the dialog.
			final Dialog dialog = new Dialog(mContext);
	        dialog.setContentView(R.layout.input_layout);
	        dialog.setTitle("Create New Directory in:");
	        dialog.setCancelable(false);
	        
	        ImageView icon = (ImageView) dialog.findViewById(R.id.input_icon);
            icon.setImageDrawable(mContext.getResources().getDrawable(th.newIcon[th.theme]));
			
	        final TextView label = (TextView) dialog.findViewById(R.id.input_label);
	        label.setText(mFileManager.getCurrentDir());
	        final EditText input = (EditText) dialog.findViewById(R.id.input_inputText);

	        Button cancel = (Button) dialog.findViewById(R.id.input_cancel_b);

	        Button create = (Button) dialog.findViewById(R.id.input_create_b);
	        create.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// An empty name creates nothing, but the dialog still closes and the listing
	            	// is re-read.
	            	if (input.getText().length() > 0) {
	            		// createDir is treated as returning 0 on success; a "/" is added to the
	            		// current directory before the new name.
	            		if (mFileManager.createDir(mFileManager.getCurrentDir()+"/", input.getText().toString()) == 0) {
		                	Toast.makeText(mContext, "Folder "+ input.getText().toString() + " created", Toast.LENGTH_LONG).show();
	            		} else {
		                	Toast.makeText(mContext, "New folder was not created", Toast.LENGTH_SHORT).show();
	            		}
	            	}
		        	dialog.dismiss();	        	
		            updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
	            }
	        });
	        cancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            }
	        });
	        dialog.show();

		} else if (id == R.id.refresh_button) {
			Log.debug("EventHandler.onClick", "Refresh Button");
			if (Flags.isMultiSelected()) {
				mDelegate.killMultiSelect(true);
			}
			Main.hideActionButtons();
			Main.updateStorageLabel(mFileManager.getCurrentDir());
			updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(),	true));
			Main.positionViewOnTop();

		} else if (id == R.id.search_button) {
			Log.debug("EventHandler.onClick", "Search Button");
			if (Flags.isMultiSelected()) {
				mDelegate.killMultiSelect(true);
			}
			Main.hideActionButtons();

			// Reuses the generic input layout with its create button relabeled "Search"; an empty
			// query closes the dialog without searching.
			final Dialog searchDialog = new Dialog(mContext);
	        searchDialog.setContentView(R.layout.input_layout);
	        searchDialog.setTitle("Search from: ");
	        searchDialog.setCancelable(false);
	        
	        ImageView searchIcon = (ImageView) searchDialog.findViewById(R.id.input_icon);
	        searchIcon.setImageResource(R.drawable.search);
			
	        TextView search_label = (TextView) searchDialog.findViewById(R.id.input_label);
	        search_label.setText(mFileManager.getCurrentDir());
	        final EditText search_input = (EditText) searchDialog.findViewById(R.id.input_inputText);

	        Button search_button = (Button) searchDialog.findViewById(R.id.input_create_b);
	        Button cancel_button = (Button) searchDialog.findViewById(R.id.input_cancel_b);

	        search_button.setText("Search");
	        search_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	String searchText = search_input.getText().toString();
	            	if (searchText.length() > 0)
	            		searchForFile(searchText);
	            	searchDialog.dismiss();
	            }
	        });
	        cancel_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	searchDialog.dismiss();
	            }
	        });
	        searchDialog.show();

		} else if (id == R.id.user_logon) {
			Log.debug("EventHandler.onClick", "Logon/Logoff Button");
			if (isPasswordValidated()) {
				EventHandler.setPasswordValidated(false);
				Main.setUserLogon();
			} else {
				Password.checkPassword(mContext);
			}

		} else if (id == R.id.app_backup_button) {
			Log.debug("EventHandler.onClick", "App Backup Button");
			if (Flags.isMultiSelected()) {
				mDelegate.killMultiSelect(true);
			}
			Main.hideActionButtons();

			// Starts an activity of a separate backup app by explicit component, picking the
			// package with isAppBackupPro.
			if (isAppBackupPro()) {
				Intent checkAppBackupInstalled = new Intent(Intent.ACTION_RUN);
		        checkAppBackupInstalled.setComponent(new ComponentName("com.quameto.app.ursafeappbackuppro", "com.quameto.app.ursafeappbackup.ApplicationBackup"));
		        mContext.startActivity(checkAppBackupInstalled);
			} else {
				Intent checkAppBackupInstalled = new Intent(Intent.ACTION_RUN);
		        checkAppBackupInstalled.setComponent(new ComponentName("com.quameto.app.ursafeappbackup", "com.quameto.app.ursafeappbackup.ApplicationBackup"));
		        mContext.startActivity(checkAppBackupInstalled);
			}
			
		} else if (id == R.id.hidden_move) {
			// Arms a move: deleteAfterCopy is set, the paths are kept by killMultiSelect(false),
			// and paste then does the work.
			Log.debug("EventHandler.onClick", "Move Button");
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				deleteAfterCopy = true;
				Main.showClipboardLabel(mMultiSelectData.size());
				mDelegate.killMultiSelect(false);
				Main.showPasteCancel();
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_copy) {
			// Arms a copy: the chosen paths stay as the clipboard and the paste and cancel buttons
			// appear.
			Log.debug("EventHandler.onClick", "Copy Button");
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				Main.showClipboardLabel(mMultiSelectData.size());
				mDelegate.killMultiSelect(false);
				Main.showPasteCancel();
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_delete) {
			Log.debug("EventHandler.onClick", "Delete Button");
			// The paths are copied into data because the Delete button runs killMultiSelect(true)
			// right after starting the task, which empties mMultiSelectData while the task still
			// needs the paths.
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				int i = 0;
				
				final String[] data = new String[mMultiSelectData.size()];
				grandTotalFiles = 0;
				for (String fileDirNamePath : mMultiSelectData) {
					data[i++] = fileDirNamePath;
					countFiles(new File(data[i-1]));
					grandTotalFiles += totalFiles;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	
				// The message wording follows whether one path or several were chosen.
				if (data.length == 1) {
					builder.setMessage(Html.fromHtml("Are you sure you want to delete the "+" selected file/directory?<br>This cannot be undone."));
				} else {
					builder.setMessage(Html.fromHtml("Are you sure you want to delete these "+" selected files/directories?<br>This cannot be undone."));
				}

				builder.setCancelable(false);
				builder.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new BackgroundWork(DELETE_TYPE).execute(data);
								mDelegate.killMultiSelect(true);
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { 
		        					mDelegate.killMultiSelect(true);
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_rename) {
			Log.debug("EventHandler.onClick", "Rename Button");
			// Renames only the first selected entry and joins its bare name to the current
			// directory, so it expects a selection made in the current listing.
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				mFileName = mMultiSelectData.get(0); 
				mFileName = mFileName.substring(mFileName.lastIndexOf("/") + 1, mFileName.length());
				
				final Dialog renDialog = new Dialog(mContext);
		        renDialog.setContentView(R.layout.input_layout);
		        renDialog.setTitle("Rename " + mFileName);
		        renDialog.setCancelable(false);
		        
		        ImageView rename_icon = (ImageView) renDialog.findViewById(R.id.input_icon);
		        rename_icon.setImageResource(R.drawable.rename);
				
		        TextView rename_label = (TextView) renDialog.findViewById(R.id.input_label);
		        rename_label.setText(mFileManager.getCurrentDir());
		        final EditText rename_input= (EditText) renDialog.findViewById(R.id.input_inputText);
		        rename_input.setText(mFileName);

		        Button rename_cancel = (Button)renDialog.findViewById(R.id.input_cancel_b);

		        Button rename_create = (Button)renDialog.findViewById(R.id.input_create_b);
		        rename_create.setText("Rename");
		        rename_create.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	if (rename_input.getText().length() < 1) {
		            		renDialog.dismiss();
		            		return;
		            	}

		            	// On success the old media store entry is removed and the new path is
		            	// scanned, so media apps see the new name.
		            	if (mFileManager.renameTarget(mFileManager.getCurrentDir() + "/" + mFileName, rename_input.getText().toString()) == 0) {
		            		MediaStoreUtil.delete(cr, new File(mFileManager.getCurrentDir() + "/" + mFileName)); 
		            		MediaStoreUtil.refresh(mContext, new File(mFileManager.getCurrentDir() + "/" + rename_input.getText().toString()).getAbsolutePath(), null); 
		            		Toast.makeText(mContext, Html.fromHtml(mFileName + " <br>was renamed to <br>"+ rename_input.getText().toString()), Toast.LENGTH_LONG).show();
		            	} else {
		            		Toast.makeText(mContext, Html.fromHtml(mFileName + " <br>was not renamed !"), Toast.LENGTH_LONG).show();
		            	}
			        	updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
		            	renDialog.dismiss();
		            }
		        });
		        rename_cancel.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	renDialog.dismiss();
		            }
		        });
		        renDialog.show();
		        // The selection can be cleared while the dialog is open, since the dialog works
		        // from mFileName.
		        mDelegate.killMultiSelect(true);
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_share) {
			Log.debug("EventHandler.onClick", "Share Button");
			// Shares every selected path as a file Uri in EXTRA_STREAM of an ACTION_SEND_MULTIPLE
			// intent, through a system chooser.
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				ArrayList<Uri> uris = new ArrayList<Uri>();

				int num_files = mMultiSelectData.size();
				Intent mail_int = new Intent();

				mail_int.setAction(Intent.ACTION_SEND_MULTIPLE);
				mail_int.setType("application/mail");
				mail_int.putExtra(Intent.EXTRA_BCC, ""); 
				mail_int.putExtra(Intent.EXTRA_SUBJECT, " "); 

				for (int i = 0; i < num_files; i++) {
				      Uri u = Uri.fromFile(new File(mMultiSelectData.get(i)));
				      uris.add(u);
				}
				mail_int.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				mContext.startActivity(Intent.createChooser(mail_int, "Share using..."));
				mDelegate.killMultiSelect(true);
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_zip) {
			Log.debug("EventHandler.onClick", "Zip Button");
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					int k = 0;

					// Default archive name: "report.pdf" gives "report.zip", "notes" gives
					// "notes.zip", and ".hidden" (dot at index 0) gives ".hidden.zip". Several
					// entries get "zip-" with a yyyyMMdd-HHmmss timestamp.
					if (mMultiSelectData.size() == 1) {
						String fileDirName = mMultiSelectData.get(0);
						fileDirName = fileDirName.substring(fileDirName.lastIndexOf("/") + 1, fileDirName.length());
						k = fileDirName.lastIndexOf(".");
						if (k > 0) { 
							fileDirName = fileDirName.substring(0, k); 
						}
						Main.setCurrentZipFile(fileDirName + ".zip");
					} else {
						String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
						Main.setCurrentZipFile("zip-" + timeStamp + ".zip");
					}

					final Dialog zipDialog = new Dialog(mContext);
				    zipDialog.setContentView(R.layout.input_layout);
			        zipDialog.setTitle("Zip File Name");
			        zipDialog.setCancelable(false);
					
			        ImageView zipIcon = (ImageView) zipDialog.findViewById(R.id.input_icon);
			        zipIcon.setImageResource(R.drawable.zip);
					
			        TextView zip_label = (TextView) zipDialog.findViewById(R.id.input_label);
			        zip_label.setText("");
			        final EditText zipInput = (EditText) zipDialog.findViewById(R.id.input_inputText);
			        zipInput.setText(Main.getCurrentZipFile());

			        Button zipCancel = (Button) zipDialog.findViewById(R.id.input_cancel_b);
			        Button zipCreate = (Button) zipDialog.findViewById(R.id.input_create_b);
			        zipCreate.setText("Create");
			        // Stores the typed name as the current zip file, keeps the paths as the
			        // clipboard and shows the zip to button that starts the work.
			        zipCreate.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	if (zipInput.getText().length() < 1) {
			                	mDelegate.killMultiSelect(true);
			            	}
			            	zipDialog.dismiss();
			            	Main.setCurrentZipFile(zipInput.getText().toString());
							Main.showClipboardLabel(mMultiSelectData.size());
							mDelegate.killMultiSelect(false);
							Main.showZipCancel();
		            		zipDialog.dismiss();
			            }
			        });
			        zipCancel.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
		                	mDelegate.killMultiSelect(true);
			            	zipDialog.dismiss();
			            }
			        });
			        zipDialog.show();
			} else {
				mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_encrypt) {
			Log.debug("EventHandler.onClick", "Encrypt Button");
			// Encryption is offered only when the app type is "PRO"; otherwise an info dialog
			// appears and the selection is dropped.
			if (!SharedPrefs.getAppType().equals("PRO")) {
				AlertDialog.Builder proDialog = new AlertDialog.Builder(mContext);
				
				proDialog.setTitle("Encrypt File");
				proDialog.setIcon(R.drawable.encrypt);
				proDialog.setCancelable(true);
				proDialog.setMessage(Html.fromHtml(res.getString(R.string.lbl_pro_msg)));
				proDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				proDialog.show();
				mDelegate.killMultiSelect(true);
			} else {

				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					// Without a validated password the selection is dropped and a message shown;
					// with one, the paths are kept and the crypt buttons appear in encrypt mode
					// (setCryptDecrypt(true)).
					if (!isPasswordValidated()) {
						mDelegate.killMultiSelect(true);
						Toast.makeText(mContext, Html.fromHtml(res.getString(R.string.msg_protected_operation)), Toast.LENGTH_LONG).show();
					} else {
						Main.showClipboardLabel(mMultiSelectData.size());
						mDelegate.killMultiSelect(false);
						Flags.setCryptDecrypt(true);
						Main.showCryptCancel(Flags.getCryptDecrypt());
					}
				} else {
					mDelegate.killMultiSelect(true);
				}
			}

		} else if (id == R.id.hidden_decrypt) {
			Log.debug("EventHandler.onClick", "Decrypt Button");
	    	processDecryptButton(res);

		} else if (id == R.id.hidden_info) {
			Log.debug("EventHandler.onClick", "Info Button");
			// Only the first selection is shown; a plain file opens the dialog at once, a
			// directory first runs the size task.
			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				mDirName = mMultiSelectData.get(0); 
				if (mMultiSelectData.size() > 1) {
					Toast.makeText(mContext, Html.fromHtml("Getting Info only for the first selected: <br>" + mDirName), Toast.LENGTH_LONG).show();
				}
		    	File selectedFile = new File(mDirName); 
				if (selectedFile.isFile()) {
					showInfoDialog(mDirName);
				} else if (selectedFile.isDirectory()) {
					getInfoForDir(mDirName);
				} else {
					Toast.makeText(mContext, "It is not File neither Folder. Error !", Toast.LENGTH_LONG).show();
				}
	            mDelegate.killMultiSelect(true);
			} else {
	            mDelegate.killMultiSelect(true);
			}

		} else if (id == R.id.hidden_paste) {
			Log.debug("EventHandler.onClick", "Paste Button");
			// For a move, renames are tried first; if any fail, the leftover paths are copied and
			// then deleted, since deleteAfterCopy is still set. If all renamed, no task runs, so
			// the listing is refreshed and the flag cleared here.
			if (hasMultiSelectData()) {
				if (deleteAfterCopy) {
					if (!moveFileMultiSelect(mFileManager.getCurrentDir())) {
						copyFileMultiSelect(mFileManager.getCurrentDir());
					} else {
						updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
						deleteAfterCopy = false;
					}
				} else {
					copyFileMultiSelect(mFileManager.getCurrentDir());
				}
			}
			Main.hideClipboardLabel();
			Main.hidePasteCancel();
			
		} else if (id == R.id.hidden_cancel) {
			Log.debug("EventHandler.onClick", "Cancel Button");
			Main.hideClipboardLabel();
			mDelegate.killMultiSelect(true);
			Main.hidePasteCancel();

		} else if (id == R.id.hidden_unzipto) {
			Log.debug("EventHandler.onClick", "Unzip To Button");
			// Extracts the chosen entries of the current archive into the current directory.
			if (hasMultiSelectData()) {
				unzipFileMultiSelect(mFileManager.getCurrentDir());
			}
			Main.hideClipboardLabel();
			Main.hideUnzipCancel();
			
		} else if (id == R.id.hidden_unzip_cancel) {
			Log.debug("EventHandler.onClick", "Unzip Cancel Button");
			Main.hideClipboardLabel();
			mDelegate.killMultiSelect(true);
			Main.hideUnzipCancel();

		} else if (id == R.id.hidden_zipto) {
			Log.debug("EventHandler.onClick", "Zip To Button");
			// Writes the clipboard paths into the archive named in the zip dialog, inside the
			// current directory.
			if (hasMultiSelectData()) {
				zipFileMultiSelect(mFileManager.getCurrentDir());
			}
			Main.hideClipboardLabel();
			Main.hideZipCancel();
			
		} else if (id == R.id.hidden_zip_cancel) {
			Log.debug("EventHandler.onClick", "Zip Cancel Button");
			Main.hideClipboardLabel();
			mDelegate.killMultiSelect(true);
			Main.hideZipCancel();
			
		} else if (id == R.id.hidden_crypt_to) {
			Log.debug("EventHandler.onClick", "Encrypt To Button");
			// The mode is read from Flags.isEncryptDecrypt(); the part after the last "." is
			// compared with "ursx" ignoring case, so "a.URSX" counts as encrypted.
			if (hasMultiSelectData()) {
				int count = 0;
				int num_files = mMultiSelectData.size();
				String name;
				
				if (Flags.isEncryptDecrypt()) {

					// Encryption skips files that already look encrypted; i and num_files step
					// back after each removal so no entry is skipped.
					for(int i = 0; i < num_files; i++) {
						name = mMultiSelectData.get(i);
						name = name.substring(name.lastIndexOf(".") + 1, name.length());
						if (name.equalsIgnoreCase("ursx")) {
							mMultiSelectData.remove(i);
							i--;
							num_files--;
							count++;
						}
					}
					if (count > 0) {
						Toast.makeText(mContext, count + " selected files were already encrypted.", Toast.LENGTH_LONG).show();
					}

					encryptFileMultiSelect(mFileManager.getCurrentDir());
					
				} else {

					// Decryption keeps only ".ursx" files, using the same step-back removal.
					for(int i = 0; i < num_files; i++) {
						name = mMultiSelectData.get(i);
						name = name.substring(name.lastIndexOf(".") + 1, name.length());
						if (!name.equalsIgnoreCase("ursx")) {
							mMultiSelectData.remove(i);
							i--;
							num_files--;
							count++;
						}
					}
					if (count > 0) {
						Toast.makeText(mContext, count + " selected files were not encrypted.", Toast.LENGTH_LONG).show();
					}

					/* Check user password for encrypted files */
					for (int i = 0; i < num_files; i++) {
						if (!Password.checkUserPwdFromEncryptedFile(mMultiSelectData.get(i))) {
								
							String fileName = mMultiSelectData.get(i).substring(mMultiSelectData.get(i).lastIndexOf("/") + 1, mMultiSelectData.get(i).length());
							final String fileMsg = fileName + res.getString(R.string.msg_file_pwd_error);

							AlertDialog.Builder decryptPwdDialog = new AlertDialog.Builder(mContext);
							decryptPwdDialog.setTitle("Decrypt File");
							decryptPwdDialog.setIcon(R.drawable.decrypt);
							decryptPwdDialog.setCancelable(false);
							decryptPwdDialog.setMessage(Html.fromHtml(fileMsg));
							decryptPwdDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							decryptPwdDialog.show();
							mMultiSelectData.remove(i);
							i--;
							num_files--;
						}
					}
					// If every file was removed, decryptFileMultiSelect sees an empty list and
					// starts nothing.
					decryptFileMultiSelect(mFileManager.getCurrentDir());
				}
			}
			Main.hideClipboardLabel();
			Main.hideCryptCancel();

		} else if (id == R.id.hidden_crypt_cancel) {
			Log.debug("EventHandler.onClick", "Encrypt Cancel Button");
			Main.hideClipboardLabel();
			mDelegate.killMultiSelect(true);
			Main.hideCryptCancel();
		}
	}
	
	/**
	 * Decrypt counterpart of the encrypt button: same "PRO" and password rules, but it arms the
	 * crypt buttons with setCryptDecrypt(false).
	 */
	public void processDecryptButton(Resources res) {
		if (!SharedPrefs.getAppType().equals("PRO")) {
			AlertDialog.Builder decryptDialog = new AlertDialog.Builder(mContext);
			
			decryptDialog.setTitle("Decrypt File");
			decryptDialog.setIcon(R.drawable.decrypt);
			decryptDialog.setCancelable(true);
			decryptDialog.setMessage(Html.fromHtml(res.getString(R.string.lbl_pro_msg)));
			decryptDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			decryptDialog.show();
			mDelegate.killMultiSelect(true);
		} else {

			if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
				if (!isPasswordValidated()) {
					mDelegate.killMultiSelect(true);
					Toast.makeText(mContext, Html.fromHtml(res.getString(R.string.msg_protected_operation)), Toast.LENGTH_LONG).show();
				} else {
					Main.showClipboardLabel(mMultiSelectData.size());
					mDelegate.killMultiSelect(false);
					Flags.setCryptDecrypt(false);
					Main.showCryptCancel(Flags.getCryptDecrypt());
				}
			} else {
				mDelegate.killMultiSelect(true);
			}
		}
	}

	/**
	 * Splits the path at the last "/": "/sdcard/a.txt" gives location "/sdcard/" and name "a.txt".
	 * For a directory, size and counts come from FileManager state filled by getDirSize, so the
	 * info task must run before this.
	 */
	public void showInfoDialog(String file_path) {
		String fileOrDir = file_path;
		String mLocation = fileOrDir.substring(0, fileOrDir.lastIndexOf("/") + 1);
		String mFileOrDirName = fileOrDir.substring(fileOrDir.lastIndexOf("/") + 1, fileOrDir.length());
    	File selectedFile = new File(fileOrDir); 

		final Dialog infoFileDialog = new Dialog(mContext);
        infoFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoFileDialog.setContentView(R.layout.info_layout);
        infoFileDialog.setCancelable(true);

        TextView info_title = (TextView) infoFileDialog.findViewById(R.id.info_title);
        ImageView info_icon = (ImageView) infoFileDialog.findViewById(R.id.info_icon);
        info_icon.setImageDrawable(mContext.getResources().getDrawable(th.infoIcon[th.theme]));
        if (selectedFile.isFile()) {
            info_title.setText("File Info");
        } else {
            info_title.setText("Directory Info");
        }
		
		TextView info_name = (TextView) infoFileDialog.findViewById(R.id.info_name);
        info_name.setText(mFileOrDirName);
        TextView info_location = (TextView) infoFileDialog.findViewById(R.id.info_location);
        info_location.setText(mLocation);
        TextView info_size = (TextView) infoFileDialog.findViewById(R.id.info_size);

        double size;
        if (selectedFile.isFile()) {
        	size = selectedFile.length();
        } else {
        	size = mFileManager.getmDirSize();
		}
        
        // Same unit steps as the rows, but the bytes case keeps two decimals, e.g. "512.00 bytes
        // ".
        if (size >= GB) {
        	info_size.setText(String.format("%.2f GB ", size / GB)); 
        } else if ((size < GB) && (size >= (MB))){
        	info_size.setText(String.format("%.2f MB ", size / MB)); 
        } else if ((size < MB) && (size >=  KB)) {
        	info_size.setText(String.format("%.2f KB ", size / KB)); 
        } else {
        	info_size.setText(String.format("%.2f bytes ", size)); 
        }

        // Displays the size in bytes
        TextView info_size_bytes = (TextView) infoFileDialog.findViewById(R.id.info_size_bytes);
        // Exact byte count with US grouping, e.g. 1572864 shows as "1,572,864".
        info_size_bytes.setText(NumberFormat.getNumberInstance(Locale.US).format(size));

        TextView info_date_medium = (TextView) infoFileDialog.findViewById(R.id.info_date_medium);
        // Date and time are formatted separately with the device locale's medium date and short
        // time styles.
        info_date_medium.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedFile.lastModified()));
        TextView info_date_short = (TextView) infoFileDialog.findViewById(R.id.info_date_short);
        info_date_short.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(selectedFile.lastModified()));

        LinearLayout info_contains = (LinearLayout)  infoFileDialog.findViewById(R.id.info_contains);
        if(selectedFile.isFile()) {
            info_contains.setVisibility(View.GONE); // hides field for files
        } else {
            info_contains.setVisibility(View.VISIBLE);
            TextView info_files = (TextView) infoFileDialog.findViewById(R.id.info_files);
            info_files.setText(Integer.toString(mFileManager.getmNumberOfFiles()));
            TextView info_folders = (TextView) infoFileDialog.findViewById(R.id.info_folders);
            info_folders.setText(Integer.toString(mFileManager.getmNumberOfDirs()));
        }

        TextView info_hidden = (TextView) infoFileDialog.findViewById(R.id.info_hidden);
        if (selectedFile.isHidden()) {
            info_hidden.setText("h - hidden");
        } else {
            info_hidden.setText("v - visible");
        }
        TextView info_folder = (TextView) infoFileDialog.findViewById(R.id.info_folder);
        if (selectedFile.isFile()) {
            info_folder.setText("f - file");
        } else {
            info_folder.setText("d - directory");
        }
        TextView info_read = (TextView) infoFileDialog.findViewById(R.id.info_read);
        if (selectedFile.canRead()) {
            info_read.setText("r - can read");
        } else {
            info_read.setText(". - can't read");
        }
        TextView info_write = (TextView) infoFileDialog.findViewById(R.id.info_write);
        if (selectedFile.canWrite()) {
            info_write.setText("w - can write");
        } else {
            info_write.setText(". - can't write");
        }

        Button info_ok = (Button) infoFileDialog.findViewById(R.id.info_ok);
        info_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	infoFileDialog.dismiss();
            }
        });
        infoFileDialog.show();
	}
	
	/*
	 * This will enable or disable Multi Select Mode
	 * by checking previous state of the mutliselect mode
	 */
	public void enableDisableMultiSelectButton() {
		// Switches selection mode off, clearing chosen paths, or on, showing the command buttons.
		if(Flags.isMultiSelected()) {
			mDelegate.killMultiSelect(true);
			Log.debug(TAG, "Disable Multi Select.");
		} else {
			Flags.setMultiSelected(true);
			Main.showCommandButtons();
			Log.debug(TAG, "Enable Multi Select.");
		}
	}

	// Gets the data at the given position
	public String getData(int position) {
		// Returns null for any position outside 0 to size-1 instead of throwing.
		if (position <= mDataSource.size() - 1 && position >= 0) {
			return mDataSource.get(position);
		} else {
			return null;
		}
	}

	/* This updates the directory Array List */
	public void updateDirectory(ArrayList<String> content) {
		// Refills the adapter's own list in place and notifies it; content may be any listing,
		// such as a parent folder picked from search results.
		if (!mDataSource.isEmpty()) {
			mDataSource.clear();
		}
		for (String data : content) {
			mDataSource.add(data);
		}
		mDelegate.notifyDataSetChanged();
	}

	/*
	 * Runs the long file operations (search, copy, zip, unzip, delete,
	 * encrypt, decrypt, info) in background, reporting their progress
	 */
	@SuppressLint("DefaultLocale")
	private class BackgroundWork extends
			AsyncTask<String, Integer, ArrayList<String>> {
		/**
		 * Each task object runs one operation type; its counters and return codes live in the
		 * object, so a new BackgroundWork is built for every run.
		 */
		private static final String TAG = "BackgroundWork";
		private int type;
		private String file_name;

		// for copy file (decrypt too)
		private static final int BUFFER = 128*1024;
		/**
		 * Name of the file in work, shown under the bar by onProgressUpdate.
		 */
		private String progressTextMessage;
		/**
		 * Published on each step: [0] KB done of the current file, [1] KB size of the current
		 * file, [2] number of the current file counted from 1.
		 */
		private Integer[] counters = { 0, 0, 0 }; // 0-Bytes completed, 1-bytes to be uploaded 2-number of file being copied now
		/**
		 * Counts files across all sources of one copy run; only the first source's wrapper resets
		 * it.
		 */
		private int filesCopied;
		
		// for unzip and zip
		private long byteWrite = 0;
		/**
		 * filesUnziped and filesZipped feed counters[2] the same way for their operations.
		 */
		private int filesUnziped;
		/**
		 * Index just after the last "/" of the first zip source; entry names are each source path
		 * from this index on.
		 */
		private int fromStartPoint;
		private int filesZipped;
		/**
		 * One stream for all sources, so every source lands in a single archive; zipToDirectory
		 * opens it and privZipToDirectoryClose closes it.
		 */
		private ZipOutputStream zos;
		
		// for encrypt
		private static final int SHA_SIZE = 16;
		/**
		 * MD5 is only used to stir random UUID bytes into nonce, key and RFU fields.
		 */
		private static final String DIGEST_ALG = "MD5";
		private static final String CRYPT_ALG = "AES";
		/**
		 * With NoPadding the cipher takes only multiples of 16 bytes, hence the rounding of the
		 * last chunk in encrypt and decrypt.
		 */
		private static final String CRYPT_TRANS = "AES/CBC/NoPadding";
		/**
		 * Chunk counter, set to -1 before the loop so the first chunk is 0.
		 */
		private long ctrBlockCounter;
		private MessageDigest digest;
		private Cipher cipher;
		/**
		 * Filled by generateNonce and generateAESKey when encrypting and written into the header;
		 * filled from the header when decrypting.
		 */
		private byte[] savedNonce;
		private byte[] savedAESKey;
		private IvParameterSpec ivSpec;
		private SecretKeySpec aesKey;
		private int filesEncrypted;

		// for decrypt
		private int filesDecrypted;
		/**
		 * Set as a side effect of getOriginalFileExtension and read by privDecryptToDirectory
		 * right after.
		 */
		private String fileExtension = "";
		/**
		 * Original size read from the header; counted down by one BUFFER per chunk while
		 * decrypting.
		 */
		private long fileSizeToDecrypt;

		// for return_code
		private int copy_rtn;
		/**
		 * All return codes start at 0, so an operation that never sets one counts as success in
		 * onPostExecute.
		 */
		private int unzip_rtn;
		private int zip_rtn;
		private int delete_rtn;
		private int encrypt_rtn;
		private int decrypt_rtn;

		/**
		 * Private: tasks are only started from this class, with one of the type codes.
		 */
		private BackgroundWork(int t) {
			Log.debug(TAG, "--> BackgroundWork");
			type = t;
		}
		
		/**
		 * Runs on the UI thread before doInBackground and opens the dialog matching the operation.
		 */
		@Override
		protected void onPreExecute() {
			Log.debug(TAG, "--> onPreExecute");
			switch (type) {
			case SEARCH_TYPE:
				// Only the search dialog can be canceled by the user; all the others are not
				// cancelable.
				progrDialog = ProgressDialog.show(mContext, "Searching",
						"Searching current file system...", true, true);
				break;
			case INFO_TYPE:
				progrDialog = ProgressDialog.show(mContext, "Path Info",
						"Calculating...", true, false);
				break;
			case DELETE_TYPE:
				progrDialog = ProgressDialog.show(mContext, "Deleting",
						"Please wait...", true, false);
				break;
			case COPY_TYPE:
				userProgrDialog = new UserProgressDialog(mContext);
				userProgrDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				if (deleteAfterCopy)
					userProgrDialog.setMessage("Moving...");
				else
					userProgrDialog.setMessage("Copying...");
				// The bar shows KB counts from counters[0] and counters[1]; file numbering goes
				// into the info text.
				userProgrDialog.setProgressNumberFormat("%d/%d Kb");
				userProgrDialog.setProgressInfo("0/0");
				userProgrDialog.setCancelable(false);
				userProgrDialog.show();
				break;
			case UNZIP_TYPE:
				userProgrDialog = new UserProgressDialog(mContext);
				userProgrDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				userProgrDialog.setMessage("Unzipping...");
				userProgrDialog.setProgressNumberFormat("%d/%d Kb");
				userProgrDialog.setProgressInfo("0/0");
				userProgrDialog.setCancelable(false);
				userProgrDialog.show();
				break;
			case ZIP_TYPE:
				userProgrDialog = new UserProgressDialog(mContext);
				userProgrDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				userProgrDialog.setMessage("Zipping...");
				userProgrDialog.setProgressNumberFormat("%d/%d Kb");
				userProgrDialog.setProgressInfo("0/0");
				userProgrDialog.setCancelable(false);
				userProgrDialog.show();
				break;
			case ENCRYPT_TYPE:
				userProgrDialog = new UserProgressDialog(mContext);
				userProgrDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				userProgrDialog.setMessage("Encrypting...");
				userProgrDialog.setProgressNumberFormat("%d/%d Kb");
				userProgrDialog.setProgressInfo("0/0");
				userProgrDialog.setCancelable(false);
				userProgrDialog.show();
				break;
			case DECRYPT_TYPE:
				userProgrDialog = new UserProgressDialog(mContext);
				userProgrDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				userProgrDialog.setMessage("Decrypting...");
				userProgrDialog.setProgressNumberFormat("%d/%d Kb");
				userProgrDialog.setProgressInfo("0/0");
				userProgrDialog.setCancelable(false);
				userProgrDialog.show();
				break;
			}
		}

		/**
		 * Runs off the UI thread. params[0] is the search text or info path, the whole array is
		 * the delete list, and for copy, unzip, encrypt and decrypt params[0] is the destination
		 * with sources after it.
		 */
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			Log.debug(TAG, "--> doInBackground");
				
			boolean firstCall = true;
			int len = params.length;
			switch (type) {
			case SEARCH_TYPE:
				file_name = params[0];
				list = mFileManager.searchInDirectory(mFileManager.getCurrentDir(), file_name);
				break;
			case INFO_TYPE:
				mFileManager.getDirSize(params[0]);
				break;
			case DELETE_TYPE:
				// Each path is deleted in turn; one failure marks the whole run as failed, but the
				// rest are still tried.
				for (int i=0; i<len; i++) {
					if (deleteTarget(params[i]) != 0) {
						delete_rtn = -1;
					}
				}
				break;
			case COPY_TYPE:
				for (int i=1; i < len; i++) {
					// The first source goes through the wrapper that resets the file counter;
					// later ones call the worker directly so numbering runs on across sources.
					if (firstCall) {
						firstCall = false;
						copy_rtn = copyToDirectory(params[i], params[0]);
					} else {
						copy_rtn = privCopyToDirectory(params[i], params[0]);
					}
					// A source is deleted only when its own copy returned 0. copy_rtn is
					// overwritten per source, so the message shows the last source's result.
					if (deleteAfterCopy && copy_rtn == 0) { 
						deleteTarget(params[i]);
					}
				}
				break;
			case UNZIP_TYPE:
				for (int i=1; i < len; i++) {
					if (firstCall) {
						firstCall = false;
						unzip_rtn = unzipToDirectory(params[i], params[0]);
					} else if (privUnzipToDirectory(params[i], params[0]) != 0) {
						unzip_rtn = -1;
					}
				}
				break;
			case ZIP_TYPE:
				for (int i=2; i < len; i++) {
					if (firstCall) {
						firstCall = false;
						zip_rtn = zipToDirectory(params[i], params[0], params[1]);
					} else {
						zip_rtn = privZipToDirectory(params[i], params[0]);
					}
				}
				// The archive is closed after every source, and a failed close marks the run as
				// failed; closing ZipOutputStream writes the central directory.
				if (privZipToDirectoryClose() != 0) {
					zip_rtn = -1;
				}
				break;
			case ENCRYPT_TYPE:
				for (int i=1; i < len; i++) {
					if (firstCall) {
						firstCall = false;
						encrypt_rtn = encryptToDirectory(params[i], params[0]);
					} else {
						encrypt_rtn = privEncryptToDirectory(params[i], params[0]);
					}
					// Deletion after encryption follows the same per-source rule as copy.
					if (deleteAfterEncrypt && encrypt_rtn == 0) { 
						deleteTarget(params[i]);
					}
				}
				break;
			case DECRYPT_TYPE:
				for (int i=1; i < len; i++) {
					if (firstCall) {
						firstCall = false;
						decrypt_rtn = decryptToDirectory(params[i], params[0]);
					} else {
						decrypt_rtn = privDecryptToDirectory(params[i], params[0]);
					}
					if (deleteAfterDecrypt && decrypt_rtn == 0) { 
						deleteTarget(params[i]);
					}
				}
				break;
			}
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			String progressFiles;
			
			// Same update for every bar type, e.g. "3/7" while the third of seven counted files
			// runs, with the bar at counters[0] of counters[1] KB.
			switch (type) {
			case COPY_TYPE:
				progressFiles = progress[2] + "/" + grandTotalFiles;
				userProgrDialog.setProgressInfo(progressFiles);
				userProgrDialog.setProgress(progress[0]);
				userProgrDialog.setMax(progress[1]);
				userProgrDialog.setProgressText(progressTextMessage);
				break; 			
			case UNZIP_TYPE:
				progressFiles = progress[2] + "/" + grandTotalFiles;
				userProgrDialog.setProgressInfo(progressFiles);
				userProgrDialog.setProgress(progress[0]);
				userProgrDialog.setMax(progress[1]);
				userProgrDialog.setProgressText(progressTextMessage);
				break; 			
			case ZIP_TYPE:
				progressFiles = progress[2] + "/" + grandTotalFiles;
				userProgrDialog.setProgressInfo(progressFiles);
				userProgrDialog.setProgress(progress[0]);
				userProgrDialog.setMax(progress[1]);
				userProgrDialog.setProgressText(progressTextMessage);
				break; 			
			case ENCRYPT_TYPE:
				progressFiles = progress[2] + "/" + grandTotalFiles;
				userProgrDialog.setProgressInfo(progressFiles);
				userProgrDialog.setProgress(progress[0]);
				userProgrDialog.setMax(progress[1]);
				userProgrDialog.setProgressText(progressTextMessage);
				break; 			
			case DECRYPT_TYPE:
				progressFiles = progress[2] + "/" + grandTotalFiles;
				userProgrDialog.setProgressInfo(progressFiles);
				userProgrDialog.setProgress(progress[0]);
				userProgrDialog.setMax(progress[1]);
				userProgrDialog.setProgressText(progressTextMessage);
				break;
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<String> file) {
			Log.debug(TAG, "--> onPostExecute");
			int len;

			if (file != null) {
				len = file.size();
			} else {
				len = 0;
			}
			
			switch (type) {
			case SEARCH_TYPE:
				if (len != 0) {
					CharSequence[] names = new CharSequence[len];
					for (int i = 0; i < names.length; i++) {
						names[i] = file.get(i);
					}
					ArrayAdapter<CharSequence> namesAdapter = new ArrayAdapter<CharSequence>(
							mContext, R.layout.menu_items, names);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
						builder.setIcon(R.drawable.search); 
					if (len == 1) {
						builder.setTitle("Found 1 file/dir");
					} else {
						builder.setTitle("Found " + len + " file(s)/dir(s)");
					}
					builder.setAdapter(namesAdapter,
							new DialogInterface.OnClickListener() {
								// Picking a result lists that path's parent directory, the text
								// before its last "/".
								public void onClick(DialogInterface dialog,
										int position) {
									String path = file.get(position);
									updateDirectory(mFileManager
											.getNextDir(path.substring(0,
													path.lastIndexOf("/")),
													true));
									mPathLabel.setText(mFileManager.getCurrentDir());
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					Toast.makeText(mContext, "Couldn't find " + file_name,
							Toast.LENGTH_SHORT).show();
				}
				progrDialog.dismiss();
				break;
			case INFO_TYPE:
		    	// getDirSize in doInBackground is expected to leave the folder name and totals in
		    	// FileManager for showInfoDialog to read.
		    	showInfoDialog(mFileManager.getmDirName());
				progrDialog.dismiss();
				break;
			case DELETE_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					// Each finished operation ends selection mode and empties the clipboard, so
					// the next action starts fresh.
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (delete_rtn == 0) {
					Toast.makeText(mContext, "File deleted successfully", Toast.LENGTH_SHORT).show();
					// The listing is refreshed whether the delete passed or failed, since some
					// paths may be gone either way.
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				} else {
					Toast.makeText(mContext, "File deletion failed !", Toast.LENGTH_LONG).show();
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				}
				progrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				break;
			case COPY_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (copy_rtn == 0) {
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
					if (deleteAfterCopy) {
						Toast.makeText(mContext, "File moved successfully", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "File copied successfully", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (deleteAfterCopy) {
						Toast.makeText(mContext, "File move failed !", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "File copy failed !", Toast.LENGTH_LONG).show();
					}
				}
				userProgrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				// The move mode ends here whatever the copy result.
				deleteAfterCopy = false;
				break;
			case UNZIP_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (unzip_rtn == 0) {
					Toast.makeText(mContext, "File unziped successfully", Toast.LENGTH_SHORT).show();
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				} else {
					Toast.makeText(mContext, "File unzip failed !", Toast.LENGTH_LONG).show();
				}
				userProgrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				break;
			case ZIP_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (zip_rtn == 0) {
					Toast.makeText(mContext, "File zipped successfully", Toast.LENGTH_SHORT).show();
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				} else {
					Toast.makeText(mContext, "File zipping failed !", Toast.LENGTH_LONG).show();
				}
				userProgrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				break;
			case ENCRYPT_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (encrypt_rtn == 0) {
					Toast.makeText(mContext, "File encrypted successfully", Toast.LENGTH_SHORT).show();
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				} else {
					Toast.makeText(mContext, "File encryption failed !", Toast.LENGTH_LONG).show();
				}
				userProgrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				break;
			case DECRYPT_TYPE:
				if ((mMultiSelectData != null) && !mMultiSelectData.isEmpty()) {
					Flags.setMultiSelected(false);
					mMultiSelectData.clear();
				}
				if (decrypt_rtn == 0) {
					Toast.makeText(mContext, "File decrypted successfully", Toast.LENGTH_SHORT).show();
					updateDirectory(mFileManager.getNextDir(mFileManager.getCurrentDir(), true));
				} else {
					Toast.makeText(mContext, "File decryption failed !", Toast.LENGTH_LONG).show();
				}
				userProgrDialog.dismiss();
				Main.hideClipboardLabel();
				Main.updateStorageLabel(mFileManager.getCurrentDir());
				break;
			}
		}

		/**
		 * Needs read and write access to each path. Directories are emptied first because
		 * File.delete will not remove a non-empty folder; child results are not returned, but a
		 * child left behind makes the parent's delete fail, so the parent returns -1.
		 */
		protected int deleteTarget(String path) {
			int retorno = 0;

			File file_path = new File(path);
			if (file_path.canRead() && file_path.canWrite()) {
				if (file_path.isDirectory()) {
					for (File child : file_path.listFiles()) {
						if (child != null) {
							deleteTarget(child.getAbsolutePath());
						}
					}
				}
				// The media store entry goes before the file, while its path still exists.
				MediaStoreUtil.delete(cr, file_path);
				boolean deleted = file_path.delete();
				// A path that no longer exists counts as deleted even when delete returned false.
				if (!deleted && file_path.exists()) {
					retorno = -1;
				}
			} else {
				retorno = -1;
			}
			return retorno;
		}

		/**
		 * First-source wrapper: resets the unzipped file counter, then extracts.
		 */
		protected int unzipToDirectory(final String old_file, final String to_dir) {
			int retorno;
			
			filesUnziped = 0;
			retorno = privUnzipToDirectory(old_file, to_dir);
			return retorno;
		}
		
		/**
		 * old_file is an entry name inside Main.getCurrentZipFile(); to_dir is a disk folder. The
		 * entry's own sub folders are kept under to_dir.
		 */
		protected int privUnzipToDirectory(final String old_file, final String to_dir) {

			boolean bisOpened = false;
			BufferedInputStream bis = null;
			boolean outOpened = false;
			BufferedOutputStream out = null;
			int retorno = 0;
			String createDirs;
			int fileVersion;
			int pointPos;

			List<FileEntry> currentZipFileEntryList = Main.getCurrentZipFileEntryList();

			File fileNewDir = new File(to_dir);
			byte data[] = new byte[BUFFER];
			long byteSize = 0;

			// The expected size comes from the archive's entry list for the bar maximum; an entry
			// not found leaves it at 0.
			for (FileEntry fe : currentZipFileEntryList) {
				if (fe.getFileName().equals(old_file)) {
					byteSize = fe.getOrigFileSize();
					break;
				}
			}
			counters[1] = ((int)byteSize / KB);
			publishProgress(counters);

			if (fileNewDir.isDirectory() && fileNewDir.canWrite()) {

				// sFileName is the last name part; sFileOut keeps the inner folders, so
				// "docs/a.txt" unpacked into "/sdcard/out" becomes "/sdcard/out/docs/a.txt".
				String sFileName = old_file.substring(old_file.lastIndexOf("/") + 1, old_file.length());
				String sFileOut;
				if (to_dir.endsWith("/")) {
					sFileOut = to_dir + old_file;
				} else {
					sFileOut = to_dir + "/" + old_file;
				}
				try {
					// The resolved output must sit under the target's canonical path plus a
					// separator, so an entry such as "../x" is refused before anything is written.
					// The separator keeps "/sdcard/out2/..." from matching "/sdcard/out".
					if (!new File(sFileOut).getCanonicalPath().startsWith(fileNewDir.getCanonicalPath() + File.separator)) {
						return -1; // an entry may not leave the target folder
					}
				} catch (IOException e) {
					return -1;
				}
				// Parent folders are made before writing; a folder entry, ending in "/", needs
				// nothing else.
				createDirs = sFileOut.substring(0, sFileOut.lastIndexOf("/"));
	            (new File(createDirs)).mkdirs();
	            if (old_file.endsWith("/")) {
	            	return retorno; // a folder entry only makes its folder
	            }
	            
				File fFileOut = new File(sFileOut);
				// A clashing name gets the calcFileVersion suffix and is written next to the
				// existing file.
				if (fFileOut.exists()) {
					fileVersion = mFileManager.calcFileVersion(sFileOut);
					pointPos = sFileName.lastIndexOf("."); 

					if (pointPos <= 1) {
						sFileName = sFileName + "(" + fileVersion + ")";
		            } else { 
		            	String fileExtension = sFileName.substring(pointPos, sFileName.length());
		                sFileName = sFileName.substring(0, pointPos); 
		                sFileName = sFileName + "(" + fileVersion +")" + fileExtension;
		            }

					fFileOut = new File(createDirs + "/" + sFileName);
				}

				progressTextMessage = sFileName;

				filesUnziped++;	
				counters[2] = filesUnziped;

				ZipFile zipFile = null;
				try {
					// The archive is opened again for each entry and closed in the finally block.
					zipFile = new ZipFile(Main.getCurrentZipFile());
					ZipEntry zipEntry = zipFile.getEntry(old_file);
				
					if (zipFile != null && zipEntry != null) {
						bis = new BufferedInputStream(zipFile.getInputStream(zipEntry), BUFFER);
						bisOpened = true;
						out = new BufferedOutputStream(new FileOutputStream(fFileOut), BUFFER);
						outOpened = true;

						int count;
						while ((count = bis.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
							byteWrite += count;
							counters[0] = (int)byteWrite / KB;
							publishProgress(counters);
						}
					} else {
						retorno = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retorno = -1;
				} finally {
					try {
						if (outOpened) {
							out.flush();
							out.close();
						}
						if (bisOpened) {
							bis.close();
						}
						if (zipFile != null) {
							zipFile.close();
						}
						// Per-file byte count restarts for the next entry.
						byteWrite = 0;
					} catch (IOException e) {
						e.printStackTrace();
						retorno = -1;
					}
				}
				// Only a completed extraction is handed to the media scanner.
				if (retorno == 0) {
					MediaStoreUtil.refresh(mContext, fFileOut.getAbsolutePath(), null); 
				}
			} else {	
				retorno = -1;
			}
			return retorno;
		}

		/**
		 * Opens to_dir + "/" + zipFileName as the shared archive stream, then adds the first
		 * source. If the file cannot be opened the result stays -1 and no entry is written.
		 */
		protected int zipToDirectory(String old_file, String to_dir, String zipFileName) {
			int retorno = -1;			
	        File fileNewDir = new File(to_dir);

	        filesZipped = 0;
			// Entry names start after the first source's parent folder: for "/sdcard/docs/a.txt"
			// the entry is "a.txt".
			fromStartPoint = old_file.lastIndexOf("/") + 1;

			if (fileNewDir.isDirectory() && fileNewDir.canWrite()) { 

					try {
						zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(to_dir + "/" + zipFileName), BUFFER));
						retorno = privZipToDirectory(old_file, to_dir);
					}catch (FileNotFoundException e) {
					}
			}
			return retorno;
		}

		/**
		 * Finishes the archive; a null stream means zipToDirectory never opened it and nothing is
		 * closed.
		 */
		protected int privZipToDirectoryClose() {
				int retorno = 0;
				
					try {
						if (zos != null) {
							zos.flush();
							zos.close();
						}
						byteWrite = 0;
					} catch (IOException e) {
						retorno = -1;
					}
					
				return retorno;
		}
		
		/**
		 * Files are streamed into one entry each; a folder gets an entry ending in "/" and its
		 * children are added by recursion. An unreadable path returns -1.
		 */
		protected int privZipToDirectory(String old_file, String to_dir) {
			ZipEntry entry; 
			BufferedInputStream fInStream = null;
			int retorno = -1;
			String filePath;
			String dirlist[];
			
	        File fOld_file = new File(old_file);

			byte data[] = new byte[BUFFER]; 

			long byteSize = fOld_file.length();
			counters[1] = (int)byteSize / KB; 
			publishProgress(counters);

			try {
				if (fOld_file.isFile() && fOld_file.canRead()) { 

					int read;
					// Entry path relative to the first source's parent: "/sdcard/docs/pics/x.jpg"
					// becomes "pics/x.jpg".
					filePath = old_file.substring(fromStartPoint, old_file.length());
					progressTextMessage = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
	
					filesZipped++;
					counters[2] = filesZipped;
					
	                entry = new ZipEntry(filePath);
	                zos.putNextEntry(entry);
	                fInStream = new BufferedInputStream(new FileInputStream(old_file), BUFFER);

					while ((read = fInStream.read(data, 0, BUFFER)) != -1) {
						zos.write(data, 0, read);
						byteWrite += read; 
						counters[0] = (int)byteWrite / KB;
						publishProgress(counters);
					}
					zos.closeEntry();
					fInStream.close(); 
					byteWrite = 0;
		
				} else if (fOld_file.isDirectory() && fOld_file.canRead()) { 				
	                // A separate folder entry keeps empty folders in the archive.
	                filePath = old_file.substring(fromStartPoint, old_file.length()) + "/";
	                entry = new ZipEntry(filePath);
	                zos.putNextEntry(entry);
	                zos.closeEntry();

	                dirlist = fOld_file.list();
	                for (int i=0; i < dirlist.length; i++) {
						privZipToDirectory(old_file + "/" + dirlist[i], to_dir);
	                }
				} else if (!fOld_file.canRead()) { 
					return -1;
				}
				retorno = 0;
			}catch (IOException e) {
			} catch (Exception e) {
			} finally {
				try {
					if (fInStream != null) fInStream.close();
				} catch (IOException e) {
				}
			}
			
			return retorno;
		}
		
		/**
		 * First-source wrapper: resets the copied file counter, then copies.
		 */
		protected int copyToDirectory(final String old_file, final String to_dir) {
			int retorno;
			
			filesCopied = 0;
			retorno = privCopyToDirectory(old_file, to_dir);
			return retorno;
		}

		/**
		 * Copies a file into to_dir, or a folder tree into a new folder there. Returns 0 on
		 * success and -1 if any file in it failed or access was missing.
		 */
		protected int privCopyToDirectory(final String old_file, final String to_dir) {

			FileInputStream fis = null;
			File cp_file;
			
			FileOutputStream fos = null;
			String file_name;
			String file_extension;
			int file_version;
			int point_pos;
			String file_path;
			FileChannel input;
			FileChannel output;

			int retorno = 0;

			File old = new File(old_file);
			File newDir = new File(to_dir);

	        counters[1] = (int)old.length() / KB; 
			publishProgress(counters);
	        
			if (old.isFile() && old.canRead() &&
					newDir.isDirectory() && newDir.canWrite()) {

				// file_name keeps its leading "/": "/sdcard/a.txt" gives "/a.txt", so to_dir +
				// file_name needs no extra separator and progressTextMessage drops the first
				// character.
				file_name = old_file.substring(old_file.lastIndexOf("/"), old_file.length());
				cp_file = new File(to_dir + file_name); 
				file_path = to_dir + file_name;

	            progressTextMessage = file_name.substring(1, file_name.length());
	            
				if (cp_file.exists()) {
					file_version = mFileManager.calcFileVersion(file_path);
					point_pos = file_name.lastIndexOf("."); 

					// The threshold is 1 because of the leading "/": "/.x" has its dot at index 1,
					// so the suffix goes at the end.
					if (point_pos <= 1) { 
						file_name = file_name + "(" + file_version + ")";
					} else { 
	                	file_extension = file_name.substring(point_pos, file_name.length());
	            		file_name = file_name.substring(0, point_pos); 
	            		file_name = file_name + "(" + file_version +")" + file_extension;
	                }

					cp_file = new File(to_dir + file_name);
 				}

	            filesCopied++;
	            counters[2] = filesCopied;

				try { 
		    		fis = new FileInputStream(old);
		    		fos = new FileOutputStream(cp_file);

		    		input = fis.getChannel();
		    		output = fos.getChannel();
					long size = input.size();
					long pos = 0;
					long count = 0;
					while (pos < size) {
					   // Moves at most BUFFER bytes per call so progress can be posted per chunk:
					   // a 300 KB file goes as 128, 128 and 44 KB. pos grows by what transferFrom
					   // actually moved.
					   count = size - pos > BUFFER ? BUFFER : size - pos;
					   pos += output.transferFrom(input, pos, count);
		               counters[0] = (int)pos / KB;
					   publishProgress(counters);
					}
					fos.close();
					output.close();
					fis.close();
					input.close();
				} catch (FileNotFoundException e) {
					Log.error("FileNotFoundException ", e.getMessage());
					return -1;
				} catch (IOException e) {
					Log.error("IOException ", e.getMessage());
					return -1;
				} finally {
					try {
						if (fos != null) fos.close();
						if (fis != null) fis.close();
					} catch (IOException e) {
					}
				}
				// The new copy is handed to the media scanner so media apps see it.
				MediaStoreUtil.refresh(mContext, cp_file.getAbsolutePath(), null); 
			} else if (old.isDirectory() && old.canRead() &&
					newDir.isDirectory() && newDir.canWrite()) {
				String[] file_list = old.list();
				String newPath = to_dir + old_file.substring(old_file.lastIndexOf("/"), old_file.length());
				int currentIndex = file_list.length;

				// mkdir fails when the folder already exists, so a "(v)" suffixed folder is made
				// instead and the contents go there.
				if (!(new File(newPath)).mkdir()) {
					file_version = mFileManager.calcFileVersion(newPath);
					newPath = newPath + "(" + file_version + ")";
					(new File(newPath)).mkdir();
				}

				for (int i = 0; i < currentIndex; i++) { 
					if (privCopyToDirectory(old_file + "/" + file_list[i], newPath) != 0) {
						retorno = -1;
					}
				}
			} else if (!old.canRead() || !newDir.canWrite()) {
				retorno = -1;
			}

			return retorno;
		}

		/**
		 * First-source wrapper: resets the encrypted file counter, then encrypts.
		 */
		protected int encryptToDirectory(String old_file, String to_dir) {
			int retorno;
			
			filesEncrypted = 0;
			retorno = privEncryptToDirectory(old_file, to_dir);
			return retorno;
		}
		
		/**
		 * Encrypts one file, or a folder tree into a new folder, under to_dir. Output names end in
		 * ".ursx" and follow the cryptShowExt rule; the original extension goes into the header.
		 */
		protected int privEncryptToDirectory(String old_file, String to_dir) {
			InputStream in = null;
			OutputStream out = null;
			File cp_file;
			int file_version;
			int point_pos;
			String fileExt;

			String file_path;
			String file_extension;

			int retorno = 0;

			File old = new File(old_file);
			File temp_dir = new File(to_dir);

			long byteSize = old.length();
	        counters[1] = (int)byteSize / KB; 
			publishProgress(counters);
	        
			if (old.isFile() && old.canRead() &&
					temp_dir.isDirectory() && temp_dir.canWrite()) {
				String file_name = old_file.substring(old_file.lastIndexOf("/"), old_file.length());

	            progressTextMessage = file_name.substring(1, file_name.length());

				// With cryptShowExt "/photo.jpg" becomes "/photo.jpg.ursx"; without it,
				// "/photo.ursx", and a name with no dot just gains ".ursx".
				if (cryptShowExt) {
					file_name = file_name + ".ursx"; 
				} else {
					if (file_name.lastIndexOf(".") == -1) {
						file_name = file_name + ".ursx"; 
					} else {
						file_name = file_name.substring(0, file_name.lastIndexOf("."));
						file_name = file_name + ".ursx"; 
					}
				}
				cp_file = new File(to_dir + file_name); 
				file_path = to_dir + file_name;

				// A clash inserts the version before ".ursx": "/photo.ursx" becomes
				// "/photo(v).ursx".
				if (cp_file.exists()) {
					file_version = mFileManager.calcFileVersion(file_path);
					point_pos = file_name.lastIndexOf("."); 

					if (point_pos <= 1) {
						file_name = file_name + "(" + file_version + ")";
					} else { 
	                	file_extension = file_name.substring(point_pos, file_name.length());
	            		file_name = file_name.substring(0, point_pos); 
	            		file_name = file_name + "(" + file_version +")" + file_extension;
	                }

					cp_file = new File(to_dir + file_name);
 				}

	            filesEncrypted++;
	            counters[2] = filesEncrypted;

				// digest must be set before encrypt, because generateNonce, generateAESKey and the
				// RFU step all read this field through digestRandomBytes.
				try {
					digest = MessageDigest.getInstance(DIGEST_ALG);
					cipher = Cipher.getInstance(CRYPT_TRANS);
				} catch (NoSuchAlgorithmException e) {
					retorno = -1;
					return retorno;
				} catch (NoSuchPaddingException e) {
					retorno = -1;
					return retorno;
				}

				// The extension stored in the header is the text after the last "." of the full
				// path: "photo.jpg" gives "jpg", no dot gives "".
				if (old_file.lastIndexOf(".") == -1) {
					fileExt = ""; 
				} else { 
					fileExt = old_file.substring(old_file.lastIndexOf(".") + 1, old_file.length());
				}

				try {
					in = new BufferedInputStream(new FileInputStream(old), BUFFER);
					out = new BufferedOutputStream(new FileOutputStream(cp_file), BUFFER);
					retorno = encrypt(byteSize, fileExt, in, out);
				} catch (IOException e) {
					retorno = -1;
				} catch (GeneralSecurityException e) {
					retorno = -1;
				} finally {
					// Closing flushes the buffered stream so the last encrypted bytes reach the
					// file; a close error also fails the result.
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.flush();
							out.close();
						}
						byteWrite = 0;
					} catch (IOException e) {
						retorno = -1;
					}
				}

			} else if (old.isDirectory() && old.canRead() &&
					temp_dir.isDirectory() && temp_dir.canWrite()) {
				// Folder case mirrors privCopyToDirectory: a "(v)" folder on clash, then each
				// child is encrypted into it, and any child failure gives -1.
				String[] file_list = old.list();
				String newPath = to_dir + old_file.substring(old_file.lastIndexOf("/"), old_file.length());
				int currentIndex = file_list.length;

				if (!(new File(newPath)).mkdir()) {
					file_version = mFileManager.calcFileVersion(newPath);
					newPath = newPath + "(" + file_version + ")";
					(new File(newPath)).mkdir();
				}

				for (int i = 0; i < currentIndex; i++) { 
					if (privEncryptToDirectory(old_file + "/" + file_list[i], newPath) != 0) {
						retorno = -1;
					}
				}
			} else if (!old.canRead() || !temp_dir.canWrite()) {
				retorno = -1;
			}

			return retorno;
		}

	    /**
	     * Writes a header, then the body in BUFFER chunks. Header order: signature, extension,
	     * RFU, password value, original size, nonce half, AES key; decrypt reads them back in the
	     * same order. Returns -1 on any exception.
	     */
	    protected int encrypt(long fileSize, String fileExt, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
	    	int retorno = 0;
	    	
	        byte[] content = new byte[BUFFER];
	        byte[] work = new byte[1];
	        boolean blockLessOfBuffer = false;
	        int bytesRead;
			
			try {
		        /* Header processing */
		        ivSpec = new IvParameterSpec(generateNonce());
		        aesKey = new SecretKeySpec(generateAESKey(),CRYPT_ALG);

				/* signature - 4 bytes */
				byte[] signature = "urse".getBytes("UTF-8");
				// Four signature bytes that decrypt checks before reading the rest.
				out.write(signature);
		
				/* original extension for the encrypted file - 8 bytes */
				String ext = fileExt + "        ";
				// Pads with spaces, then cuts to EXT_SIZE: "jpg" is stored as "jpg" plus spaces; a
				// longer extension is cut off.
				ext = ext.substring(0, GlobalConstants.EXT_SIZE);
				byte[] extContent = ext.getBytes("UTF-8");
				out.write(extContent);
		
				/* RFU field - 4 bytes */
				byte[] rfu = generateRandomUUID();
				// Random UUID bytes stirred by the digest fill the RFU field, which decrypt reads
				// past.
				digestRandomBytes(rfu, 4);
				byte[] rfuContent = new byte[GlobalConstants.RFU_SIZE];
				System.arraycopy(rfu, 0, rfuContent, 0, GlobalConstants.RFU_SIZE);
				out.write(rfuContent);
	
				/* First 16 bytes of the stored password value */
				byte[] pwdContent = new byte[GlobalConstants.U_KEY_SIZE];
				// First U_KEY_SIZE bytes of Password.wPassword;
				// Password.checkUserPwdFromEncryptedFile tests this field before decryption
				// starts.
				System.arraycopy(Password.wPassword, 0, pwdContent, 0, GlobalConstants.U_KEY_SIZE);
				out.write(pwdContent);
	
				/* File size - 8 bytes */
				out.write(ByteBuffer.allocate(GlobalConstants.FILE_SIZE).putLong(fileSize).array());
				
		        /* Nonce - 8 bytes */
				byte[] ctrContent = new byte[GlobalConstants.NONCE_SIZE];
				/* First 8 bytes of the nonce; the other 8 hold the block counter */
				System.arraycopy(savedNonce, 0, ctrContent, 0, GlobalConstants.NONCE_SIZE);
				// Only the first NONCE_SIZE bytes go in the header; the counter half starts at
				// zero, and decrypt rebuilds it as zeros.
				out.write(ctrContent);

				/* Random AES key - 16 bytes */
				byte[] aesKeyContent = new byte[GlobalConstants.F_KEY_SIZE];
				System.arraycopy(savedAESKey, 0, aesKeyContent, 0, GlobalConstants.F_KEY_SIZE);
				// The per-file key follows, and the file body starts right after it.
				out.write(aesKeyContent);
	
		        /* File contents processing in 128 KB chunks */
	
		        /* 
		         * put the block counter initialized with -1 so that it's value results from increment to 0 (first block) 
		         * then no need to check if first block 
		         * */
		        ctrBlockCounter = -1;
				// The cipher is started once with the key and starting IV; later chunks continue
				// in the same cipher state.
				cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
				while((bytesRead = in.read(content, 0, BUFFER)) != -1) {
		
					ctrBlockCounter++;
					/* Update the lower 8 bytes of nonce with block counter */
					System.arraycopy(ByteBuffer.allocate(8).putLong(ctrBlockCounter).array(), 0, savedNonce, 8, 8);
					ivSpec = new IvParameterSpec(savedNonce);
		
					// A full chunk is encrypted in place in content and written whole.
					if (bytesRead == BUFFER) {
			            cipher.update(content, 0, BUFFER, content);
				        out.write(content, 0, bytesRead);
						byteWrite += BUFFER; 
						counters[0] = (int)byteWrite / KB;
					    publishProgress(counters);		
					} else if (bytesRead < BUFFER) {
						blockLessOfBuffer = true; 
						// A short last chunk is rounded up to whole 16-byte blocks, always adding
						// at least one byte: 100 bytes become 112, and 96 also become 112. Decrypt
						// removes the extra using the size in the header.
						int currentBufferSize = (bytesRead / SHA_SIZE + 1) * SHA_SIZE;
			            work = new byte[currentBufferSize];
			            System.arraycopy(content, 0, work, 0, currentBufferSize);
		
			            cipher.update(work, 0, currentBufferSize, work);
			            out.write(work, 0, currentBufferSize);		
						byteWrite += currentBufferSize; 
						counters[0] = (int)byteWrite / KB;
						publishProgress(counters);			
					} 
				}
				// Ends the cipher run; with NoPadding and no input left nothing more is written.
				if (!blockLessOfBuffer) {
					cipher.doFinal(content, 0);
				} else {
					cipher.doFinal(work, 0);
				}
			} catch (Exception e) {
				retorno = -1;
			}
	
	        return retorno;
	    }

		/**
		 * First-source wrapper: resets the decrypted file counter, then decrypts.
		 */
		protected int decryptToDirectory(String old_file, String to_dir) {
			int retorno;
			
			filesDecrypted = 0;
			retorno = privDecryptToDirectory(old_file, to_dir);
			return retorno;
		}

		/**
		 * Decrypts one ".ursx" file, or a folder tree into a new folder, under to_dir, naming the
		 * output by the cryptShowExt rule.
		 */
		protected int privDecryptToDirectory(String old_file, String to_dir) {
			InputStream in = null;
			OutputStream out = null;
			File cp_file;

			int file_version;
			int point_pos;

			String file_path;
			String file_extension;

			int retorno = 0;

			File old = new File(old_file);
			File temp_dir = new File(to_dir);

	        counters[1] = (int)old.length() / KB; 
			publishProgress(counters);
	        
			if (old.isFile() && old.canRead() &&
					temp_dir.isDirectory() && temp_dir.canWrite()) {
				String file_name = old_file.substring(old_file.lastIndexOf("/"), old_file.length());

	            progressTextMessage = file_name.substring(1, file_name.length());

				// With cryptShowExt "/photo.jpg.ursx" becomes "/photo.jpg". Otherwise the header's
				// extension replaces ".ursx": "/photo.ursx" with "jpg" becomes "/photo.jpg", and
				// with no stored extension it becomes "/photo".
				if (cryptShowExt) {
					file_name = file_name.substring(0, file_name.lastIndexOf("."));
				} else {
					// getOriginalFileExtension returns true on failure and fills fileExtension on
					// success, so it must run before fileExtension is read.
					if (getOriginalFileExtension(old_file)) {
						retorno = -1;
						return retorno;
					} 
					if (fileExtension.length() == 0) {
						file_name = file_name.substring(0, file_name.lastIndexOf("."));
					} else {
						file_name = file_name.substring(0, file_name.lastIndexOf(".")+1);
						file_name = file_name + fileExtension; 
					}
				}
				cp_file = new File(to_dir + file_name); 
				file_path = to_dir + file_name;

				if (cp_file.exists()) {
					file_version = mFileManager.calcFileVersion(file_path);
					point_pos = file_name.lastIndexOf("."); 

					if (point_pos <= 1) {
						file_name = file_name + "(" + file_version + ")";
					} else { 
	                	file_extension = file_name.substring(point_pos, file_name.length());
	            		file_name = file_name.substring(0, point_pos); 
	            		file_name = file_name + "(" + file_version +")" + file_extension;
	                }

					cp_file = new File(to_dir + file_name);
 				}

	            filesDecrypted++;
	            counters[2] = filesDecrypted;

				try {
					cipher = Cipher.getInstance(CRYPT_TRANS);
				} catch (NoSuchAlgorithmException e) {
					retorno = -1;
					return retorno;
				} catch (NoSuchPaddingException e) {
					retorno = -1;
					return retorno;
				}

				// Tracks stream failures so only a written file is passed to the media scanner.
				boolean streamError = false;
				try {
					in = new BufferedInputStream(new FileInputStream(old), BUFFER);
					out = new BufferedOutputStream(new FileOutputStream(cp_file), BUFFER);
					// The encrypted file's full length lets decrypt work out how many padding
					// bytes were added.
					retorno = decrypt(new File(old_file).length(), in, out);
				} catch (IOException e) {
					retorno = -1;
					streamError = true;
				} catch (GeneralSecurityException e) {
					retorno = -1;
					streamError = true;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.flush();
							out.close();
						}
						byteWrite = 0;
					} catch (IOException e) {
						retorno = -1;
						streamError = true;
					}
				}

				if (!streamError) {
					MediaStoreUtil.refresh(mContext, cp_file.getAbsolutePath(), null); 
				}
			} else if (old.isDirectory() && old.canRead() &&
					temp_dir.isDirectory() && temp_dir.canWrite()) {
				String[] file_list = old.list();
				String newPath = to_dir + old_file.substring(old_file.lastIndexOf("/"), old_file.length());
				int currentIndex = file_list.length;

				if (!(new File(newPath)).mkdir()) {
					file_version = mFileManager.calcFileVersion(newPath);
					newPath = newPath + "(" + file_version + ")";
					(new File(newPath)).mkdir();
				}

				for (int i = 0; i < currentIndex; i++) { 
					if (privDecryptToDirectory(old_file + "/" + file_list[i], newPath) != 0) {
						retorno = -1;
					}
				}
			} else if (!old.canRead() || !temp_dir.canWrite()) {
				retorno = -1;
			}

			return retorno;
		}

	    /**
	     * Reads the header fields back in the order encrypt wrote them, then decrypts chunk by
	     * chunk until the original size is written. Returns -1 on any exception, including a wrong
	     * signature or a short read.
	     */
	    protected int decrypt(long fileSize, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
			int retorno = 0;
			int fileSizeDiff;
	        byte[] content = new byte[BUFFER];
	        int bytesRead;

			try {
				/* signature - 4 bytes */
				byte[] signature = new byte[GlobalConstants.RECORD_ID];
				// A file without the expected signature raises IOException, caught below, giving
				// -1.
				readBytes(in, signature);
				String fileIdentifier = new String(signature, "UTF-8");
				if (!fileIdentifier.equals("urse")) {
					throw new IOException("Invalid file Identifier");
				}
		
				/* original extension for the encrypted file - 8 bytes */
				byte[] extContent = new byte[GlobalConstants.EXT_SIZE];
				readBytes(in, extContent);
				String extension = new String(extContent, 0, GlobalConstants.EXT_SIZE, "UTF-8");
		
				/* RFU field - 4 bytes */
				byte[] rfuContent = new byte[GlobalConstants.RFU_SIZE];
				readBytes(in, rfuContent);
		
				/* Stored password value - 16 bytes */
				byte[] pwdContent = new byte[GlobalConstants.U_KEY_SIZE];
				// The password value is read only to move past it; its check runs in the click
				// handler before this task starts.
				readBytes(in, pwdContent);
		
				/* File size - 8 bytes */
				byte[] fileSizeContent = new byte[GlobalConstants.FILE_SIZE];
				// ByteBuffer reads big-endian, matching how encrypt wrote the size.
				readBytes(in, fileSizeContent);
				ByteBuffer bb = ByteBuffer.wrap(fileSizeContent);
				fileSizeToDecrypt = bb.getLong();
		
		        /* Nonce */
				/* First 8 bytes of the IV + 8 zeroed bytes for the block counter */
				byte[] lowerIV = new byte[GlobalConstants.NONCE_SIZE];
				// The IV is rebuilt as the stored 8 bytes plus 8 zero bytes, the same value
				// encryption started from.
				readBytes(in, lowerIV);
		        byte[] blockCounter = new byte[8];
		        savedNonce = new byte[16];
		        System.arraycopy(lowerIV, 0, savedNonce, 0, GlobalConstants.NONCE_SIZE);
		        System.arraycopy(blockCounter, 0, savedNonce, 8, 8);
		
				/* Random AES key - 16 bytes */
				byte[] aesKeyContent = new byte[GlobalConstants.F_KEY_SIZE];
				// The file's own AES key, stored in the header by encrypt.
				readBytes(in, aesKeyContent);
				savedAESKey = new byte[GlobalConstants.F_KEY_SIZE];
				System.arraycopy(aesKeyContent, 0, savedAESKey, 0, GlobalConstants.F_KEY_SIZE);
		
		        ivSpec = new IvParameterSpec(savedNonce);
		        aesKey = new SecretKeySpec(savedAESKey,CRYPT_ALG);
		
				/* File contents processing in 128 KB chunks */
				content = new byte[BUFFER];
				/*
				 * Put the block counter initialized with -1 so that it's value results from increment to 0 (first block) 
				 * then no need to check if first block 
				 */
		        ctrBlockCounter = -1;
	
				// Padding bytes added by encrypt: body length minus original size. A 100-byte
				// original stored as 112 gives 12.
				fileSizeDiff = (int) fileSize - GlobalConstants.HEADER_SIZE - (int) fileSizeToDecrypt;
				// One BUFFER is added ahead so the subtraction at the top of the loop leaves the
				// bytes still due from this chunk on.
				fileSizeToDecrypt += BUFFER;
		        cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
				while((bytesRead = in.read(content, 0, BUFFER)) != -1) {
					fileSizeToDecrypt -= BUFFER;
		
					/* Increment block counter */
					ctrBlockCounter++;
					/* Update the lower 8 bytes of nonce with block counter */
					blockCounter = ByteBuffer.allocate(8).putLong(ctrBlockCounter).array();
					// The counter goes into the low half of savedNonce, the same way encrypt does
					// it.
					System.arraycopy(blockCounter, 0, savedNonce, 8, 8);
					ivSpec = new IvParameterSpec(savedNonce);
		
					cipher.update(content, 0, BUFFER, content);
		
					// More than a chunk is still due, so the whole read is written.
					if (fileSizeToDecrypt >= BUFFER) {
						out.write(content, 0, bytesRead); 
						byteWrite += BUFFER; 
						counters[0] = (int)byteWrite / KB;
						publishProgress(counters);
					} else {
						// Last chunk: the remainder rounded up the way encrypt did, minus the
						// padding. For 100 remaining bytes, 96 + 16 = 112, and 112 - 12 = 100
						// bytes are written.
						int lastBytesOfFile = (((int)fileSizeToDecrypt/SHA_SIZE) * SHA_SIZE) + SHA_SIZE;
						out.write(content, 0, lastBytesOfFile-fileSizeDiff);
		                byteWrite += lastBytesOfFile - fileSizeDiff;
		                counters[0] = (int)byteWrite / KB;
						publishProgress(counters);					
						break;
					}
				}
				// Closes the cipher run, matching encrypt.
				cipher.doFinal(content, 0);
			} catch (Exception e) {
				retorno = -1;
			}
	        return retorno;
	    }
		
	    /**
	     * 16 bytes from a random UUID, high half first.
	     */
	    protected byte[] generateRandomUUID() {
	        final UUID uuid = UUID.randomUUID();
	        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
	        bb.putLong(uuid.getMostSignificantBits()); 
	        bb.putLong(uuid.getLeastSignificantBits());
	        return bb.array();
	    }

	    /**
	     * Hashes the whole array with the digest field set in privEncryptToDirectory and
	     * overwrites it with the first bytes.length bytes of the hash. An MD5 hash is 16 bytes, so
	     * arrays up to 16 bytes are fully replaced.
	     */
	    protected void digestRandomBytes(byte[] bytes, int times) {
	        int size = bytes.length; 
			assert size <= 16; 
			final MessageDigest digest = this.digest; 
			digest.reset(); 
			digest.update(bytes);
			System.arraycopy(digest.digest(), 0, bytes, 0, size);
	    }

	    /**
	     * Builds the 16-byte IV: 8 hashed random bytes and 8 zero counter bytes. It is stored in
	     * savedNonce so encrypt can write the first half to the header.
	     */
	    protected byte[] generateNonce() {
	        /* generate the nonce */
	        byte[] nonce = generateRandomUUID();
	        digestRandomBytes(nonce, 8);
	        /* the last 8 bytes hold the block counter, starting at zero */
	        byte[] blockCounter = new byte[8];

			/* Joins both halves */
	        byte[] newNonce = new byte[16];
	        System.arraycopy(nonce, 0, newNonce, 0, 8);
	        System.arraycopy(blockCounter, 0, newNonce, 8, 8);
	        savedNonce = newNonce;
	        return newNonce;
	    }


	    /**
	     * A 16-byte key from hashed UUID bytes, stored in savedAESKey for the header.
	     */
	    protected byte[] generateAESKey() {
	        byte[] aesKey = generateRandomUUID();
	        digestRandomBytes(aesKey, SHA_SIZE);
	        savedAESKey = aesKey;
	        return aesKey;
	    }

	    /**
	     * Needs one read to fill the whole target; fewer bytes, including -1 at end of file, raise
	     * IOException.
	     */
	    protected void readBytes(final InputStream in, final byte[] target) throws IOException {
	        if (in.read(target) != target.length) {
	            throw new IOException("Unexpected end of file");
	        }
	    }

	    /**
	     * Reads just the signature and extension of an encrypted file into fileExtension. Returns
	     * true on failure and false on success, the opposite of what a found flag would return.
	     */
	    protected boolean getOriginalFileExtension(String inputName) {
			boolean fault = false;
			InputStream in = null;

			try {
				/* Extracts the original extension from file */
			    File inputFile = new File(inputName);
		    	in = new FileInputStream(inputFile);

		    	byte[] header = new byte[GlobalConstants.RECORD_ID + GlobalConstants.EXT_SIZE];

				/*
				 * signature - 4 bytes
				 * extension - 8 bytes
				 * */
				readBytes(in, header);
				fileExtension = new String(header, GlobalConstants.RECORD_ID, GlobalConstants.EXT_SIZE, "UTF-8");
				// Keeps the text before the first space: "jpg" plus spaces gives "jpg". With no
				// space at all, an extension filling all EXT_SIZE bytes, the result is empty.
				if (fileExtension.indexOf(" ") == -1) {
					fileExtension = ""; 
				} else {
					fileExtension = fileExtension.substring(0, fileExtension.indexOf(" ")); 
				}
			} catch (IOException e) {
				fault = true;
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}			
			return fault;
		}

	} /* class BackgroundWork */

} /* class EventHandler */
