/*
 * Groups one list row's widgets and its position; ListLine sets the row icon through ivImage or
 * passes the holder to ImageCache.
 */
package com.quameto.app.ursafeexplorer.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
    public LinearLayout llFileDirLine;
    public ImageView ivImage;
    public TextView tvFileDirName;
    public TextView tvFileDirProp;
	public LinearLayout llLine;
	public ProgressBar progressBar;
	public int position;
}
