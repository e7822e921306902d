package com.quameto.app.ursafeexplorer.archiver.filechooser;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.archiver.util.FileEntry;
import com.quameto.app.ursafeexplorer.archiver.util.ZipFiles;
import com.quameto.app.ursafeexplorer.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses one archive a folder at a time and hands the entries the user picks back to Main
 * ("fileslist"); a picked folder ends in "/" and stands for all its entries.
 */
public class FileChooser extends ListActivity {
	private static final String ARCHIVE_FILE = "archivefile";
	private static final String FILES_LIST = "fileslist";

	private static List<FilesList> selectedFiles = null;

	private String archiveFile;
	private List<FileEntry> entries;
	private String currentFolder = "";
	private FileArrayAdapter adapter;
	private TextView detailLabel;

	/**
	 * A selected entry; two are equal when their names are.
	 */
	public static class FilesList {
		private String fileDirName;

		public String getFileDirName() {
			return fileDirName;
		}

		public void setFileDirName(String fileDirName) {
			this.fileDirName = fileDirName;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof FilesList) && fileDirName.equals(((FilesList) o).fileDirName);
		}

		@Override
		public int hashCode() {
			return fileDirName.hashCode();
		}
	}

	public static List<FilesList> getSelectedFiles() {
		return selectedFiles;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zip_main);

		archiveFile = getIntent().getStringExtra(ARCHIVE_FILE);
		entries = ZipFiles.getFileList(archiveFile);
		selectedFiles = new ArrayList<FilesList>();

		((TextView) findViewById(R.id.tv_storage_label)).setText(archiveFile);
		detailLabel = (TextView) findViewById(R.id.detail_label);

		findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog();
			}
		});

		// A long press on a folder selects the whole folder.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				FileSortOption fso = adapter.getItem(pos);
				if (fso.getType().equals("d")) {
					toggleSelection(fso.getPath());
					return true;
				}
				return false;
			}
		});

		showFolder("");
	}

	/**
	 * Lists the folders and files right inside an archive folder ("" is the top, others end in
	 * "/"); folders are taken from the entry names, so archives without folder entries show them
	 * too.
	 */
	private void showFolder(String folder) {
		currentFolder = folder;
		detailLabel.setText("/" + folder);

		List<FileSortOption> rows = new ArrayList<FileSortOption>();
		List<String> folders = new ArrayList<String>();
		for (FileEntry fe : entries) {
			String name = fe.getFileName();
			if (!name.startsWith(folder) || name.length() == folder.length()) {
				continue;
			}
			String rest = name.substring(folder.length());
			int slash = rest.indexOf("/");
			if (slash >= 0) {
				String dir = folder + rest.substring(0, slash + 1);
				if (!folders.contains(dir)) {
					folders.add(dir);
					rows.add(new FileSortOption(rest.substring(0, slash), "Folder", dir, "d"));
				}
			} else {
				rows.add(new FileSortOption(rest, String.format("%,d bytes", fe.getOrigFileSize()), name, "f"));
			}
		}
		Collections.sort(rows);
		adapter = new FileArrayAdapter(this, R.layout.zip_file_row, rows);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FileSortOption fso = adapter.getItem(position);
		if (fso.getType().equals("d")) {
			showFolder(fso.getPath());
		} else {
			toggleSelection(fso.getPath());
		}
	}

	private void toggleSelection(String path) {
		FilesList fl = new FilesList();
		fl.setFileDirName(path);
		if (!selectedFiles.remove(fl)) {
			selectedFiles.add(fl);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back goes up one archive folder; at the top it leaves the chooser.
	 */
	@Override
	public void onBackPressed() {
		if (currentFolder.length() == 0) {
			super.onBackPressed();
		} else {
			String parent = currentFolder.substring(0, currentFolder.length() - 1);
			showFolder(parent.substring(0, parent.lastIndexOf("/") + 1));
		}
	}

	public void onClickUnzip(View v) {
		String[] names = new String[selectedFiles.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = selectedFiles.get(i).getFileDirName();
		}
		setResult(RESULT_OK, new Intent().putExtra(FILES_LIST, names));
		finish();
	}

	public void onClickCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The archive's original and compressed sizes and the share of the original that
	 * compression saves.
	 */
	private void showInfoDialog() {
		long original = 0;
		long compact = 0;
		for (FileEntry fe : entries) {
			original += fe.getOrigFileSize();
			compact += fe.getCompFileSize();
		}
		View layout = getLayoutInflater().inflate(R.layout.zip_file_info, null);
		((TextView) layout.findViewById(R.id.original_size)).setText(String.format("%,d bytes", original));
		((TextView) layout.findViewById(R.id.compact_size)).setText(String.format("%,d bytes", compact));
		long ratio = (original > 0) ? 100 - compact * 100 / original : 0;
		((TextView) layout.findViewById(R.id.compact_ratio)).setText(ratio + "%");

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.zip)
				.setTitle(new File(archiveFile).getName())
				.setView(layout)
				.setPositiveButton(R.string.lbl_close, null)
				.show();
	}
}
