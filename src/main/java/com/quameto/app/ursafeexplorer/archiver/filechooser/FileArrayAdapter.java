/*
 * Builds the rows of a file-chooser list from a list of FileSortOption entries, styled by the
 * shared Theme singleton. Each call to getView reuses a recycled row view when one is given, fills
 * the icon, name and detail text from the entry, and picks the colours from the current theme
 * index. It then sets the row background to the selected or normal colour, depending on whether
 * the entry's path is in FileChooser's static selected-files collection.
 */
package com.quameto.app.ursafeexplorer.archiver.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.ui.ListLine;
import com.quameto.app.ursafeexplorer.ui.Theme;
import com.quameto.app.ursafeexplorer.ui.ViewHolder;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<FileSortOption>{
	
	private Context ctx;
	/**
	 * The same list handed to the superclass, so getItem and getView read exactly the entries the
	 * adapter was built with.
	 */
	private List<FileSortOption> items;
	private Theme th			= null;
	private ListLine listLine 	= new ListLine();

	public FileArrayAdapter(Context context, int fileRowResourceId, List<FileSortOption> objects) {
		super(context, fileRowResourceId, objects);
		this.ctx = context;
		this.items = objects;
		if(th == null)
			th = Theme.getInstance();
	}
	
	public List<FileSortOption> getItems()
	{
		return items;
	}
	
	@Override
	public FileSortOption getItem(int i)
	{
		return items.get(i);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder viewHolder;
        // Inflates and looks up the child views only for a new row, then caches them in the view's
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
        	LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.zip_file_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llFileDirLine 	= (LinearLayout) v.findViewById(R.id.ll_file_dir_line);
            viewHolder.llLine 			= (LinearLayout) v.findViewById(R.id.ll_zip_line);
		    viewHolder.ivImage			= (ImageView) v.findViewById(R.id.row_image);
		    viewHolder.tvFileDirName	= (TextView) v.findViewById(R.id.tv_file_dir_name);
		    viewHolder.tvFileDirProp	= (TextView) v.findViewById(R.id.tv_file_dir_propr);
            v.setTag(viewHolder);
        }else
        	viewHolder = (ViewHolder) v.getTag();
		
        viewHolder.position = position;
		
		final FileSortOption fso = items.get(position);  
		
		if (fso != null) {
			
			listLine.setLineIcon(fso, viewHolder);

			// th.theme is an index into the per-theme resource arrays, so every colour and
			// background here follows the active theme.
			viewHolder.llLine.setBackgroundResource(th.listBack[th.theme]);

			viewHolder.tvFileDirName.setTextColor(ctx.getResources().getColor(th.listFont1[th.theme]));
			viewHolder.tvFileDirName.setText(fso.getName());

			viewHolder.tvFileDirProp.setTextColor(ctx.getResources().getColor(th.listFont2[th.theme]));
			viewHolder.tvFileDirProp.setText(fso.getData());
        }
		
		// Highlight the row when its path is among the selected files
        if(FileChooser.getSelectedFiles() == null || fso == null){
        	viewHolder.llFileDirLine.setBackgroundResource(th.listBack[th.theme]);	
        }
		else {
			// A probe entry carrying only this row's path, used to look the row up among the
			// selected files.
			FileChooser.FilesList fl = new FileChooser.FilesList();
			fl.setFileDirName(fso.getPath());
			if(FileChooser.getSelectedFiles().contains(fl))
				viewHolder.llFileDirLine.setBackgroundResource(th.listSelected[th.theme]);
			else
				viewHolder.llFileDirLine.setBackgroundResource(th.listBack[th.theme]);
		}

		return v;
	}
}
