/*
 * Lets the user pick a file by browsing folders, starting at the path passed in the "filePath"
 * extra. getDir lists a folder into the ListView and sets hasParent, which the adapter reads to
 * draw the first row as "..". Tapping a readable folder calls getDir again. Tapping a file returns
 * its absolute path under FILE_PATH with RESULT_OK and closes the activity.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.Shopper.light.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FolderLayout extends Activity {
	private TextView myPath;
	private ListView lstView;
	private String filePath = ""; 
	public static final String FILE_PATH = "filePath";
	/**
	 * True when row 0 of the current list is the parent folder rather than a child; it must be set
	 * before the adapter draws rows.
	 */
	private boolean hasParent = false;
	private boolean canBrowseEntireStorage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null)
		{
			this.filePath = extras.getString("filePath");
		}
		setContentView(R.layout.folder_layout);
		
		myPath = (TextView) findViewById(R.id.path);
		lstView = (ListView) findViewById(R.id.list);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File sel = new File((String) parent.getItemAtPosition(position));

				if (sel.isDirectory()) {
					if (sel.canRead()) {
						getDir(sel.getPath());
					} else {
						Toast.makeText(FolderLayout.this, "Cannot access selected directory", Toast.LENGTH_LONG).show();
					}
				} else {
					// The result reuses the launching intent, so its original extras go back along
					// with FILE_PATH.
					Intent resultData = getIntent();	//for results
					resultData.putExtra(FILE_PATH, sel.getAbsolutePath());
					setResult(Activity.RESULT_OK, resultData);
					finish();
				}
			}
		});
		
		getDir(this.filePath);
	}

	public void setDir(String dir)
	{
		getDir(dir);
	}

	private void getDir(String dirPath) {
		myPath.setText("Location: " + dirPath);
		final ArrayList<String> item = new ArrayList<String>();
		File f = new File(dirPath);
		File[] files = f.listFiles();
		// listFiles returns null for a path that is not a readable directory; the empty array then
		// gives a list with at most the parent entry.
		if (files == null) {
			files = new File[0];
		}
		// File compares by pathname, so entries appear in path order, with folders and files
		// mixed.
		Arrays.sort(files);
		// the starting folder has no parent entry unless the whole storage may be browsed
		if (!new File(dirPath).equals(new File(this.filePath)) || this.canBrowseEntireStorage) {
			File parent = new File(dirPath);
			
			String parentPath = parent.getParent();
			
			// A root path has no parent, so no ".." row is added and hasParent stays false.
			if(parentPath != null)
			{
				item.add(parentPath);
				this.hasParent = true;
			}
			else
				this.hasParent = false;
		}
		else
			this.hasParent = false;

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			item.add(file.getPath());
		}
		
		setItemList(item);
	}
	
	public void setItemList(final ArrayList<String> item)
	{
		CustomAdapter adapter = new CustomAdapter(this, item);
		lstView.setAdapter(adapter);
	}
	
	private class CustomAdapter extends ArrayAdapter<String>
	{
		public CustomAdapter(Context context,  ArrayList<String> item)
		{
			super(context, 0, item);
		}

		private class ViewHolder
		{
			TextView txtName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			String filePath = getItem(position);
			File f = new File(filePath);
			// Rows are inflated once and then reused, with the TextView cached in the ViewHolder
			// tag so it is not looked up again.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.file_row, parent, false);
				viewHolder.txtName = (TextView) convertView.findViewById(R.id.rowtext);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();
			
			String fileName;
			// Row 0 shows ".." only when getDir added a parent entry; directories get a trailing
			// "/" to tell them apart from files.
			if(hasParent && (position == 0)) {
				fileName = "..";
			}
			else {
				if (f.isDirectory())
				  fileName = f.getName() + "/";
				else
				  fileName = f.getName();
			}
			
			viewHolder.txtName.setText(fileName);
			
			return convertView;
		}
	}
}
