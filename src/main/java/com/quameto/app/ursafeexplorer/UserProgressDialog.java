package com.quameto.app.ursafeexplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;

/**
 * Horizontal progress dialog of the long file operations; beside the bar, its percent and its
 * numbers it shows the file count ("file i/N") and the name of the file being processed.
 */
public class UserProgressDialog extends AlertDialog {

	private final ProgressBar mProgress;
	private final TextView mProgressPercent;
	private final TextView mProgressNumber;
	private final TextView mProgressInfo;
	private final TextView mProgressText;
	private String mProgressNumberFormat = "%d/%d";

	public UserProgressDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
		mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
		mProgressInfo = (TextView) view.findViewById(R.id.progress_info);
		mProgressText = (TextView) view.findViewById(R.id.progress_text);
		setView(view);
	}

	/**
	 * The layout holds the horizontal bar only, the one style the callers ask for.
	 */
	public void setProgressStyle(int style) {
	}

	public void setProgressNumberFormat(String format) {
		mProgressNumberFormat = format;
		updateNumbers();
	}

	public void setProgressInfo(String info) {
		mProgressInfo.setText(info);
	}

	public void setProgressText(String text) {
		mProgressText.setText(text);
	}

	public void setProgress(int value) {
		mProgress.setProgress(value);
		updateNumbers();
	}

	public void setMax(int max) {
		mProgress.setMax(max);
		updateNumbers();
	}

	private void updateNumbers() {
		int max = mProgress.getMax();
		int progress = mProgress.getProgress();
		mProgressNumber.setText(String.format(mProgressNumberFormat, progress, max));
		mProgressPercent.setText((max > 0 ? progress * 100L / max : 0) + "%");
	}
}
