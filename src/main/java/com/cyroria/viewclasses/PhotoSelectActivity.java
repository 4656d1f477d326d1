/*
 * Lets the user pick an image from external storage and returns its path to the caller. onCreate
 * starts a background task that walks storage with getFiles and builds a list of image folders,
 * one entry per folder name. onPostExecute then fills the grid with the first folder's images
 * through getImagesFiles and fills the list with every folder found. Picking a folder swaps the
 * grid's data, and picking an image sets RESULT_OK with the path under "filepath" and finishes.
 */
package com.cyroria.viewclasses;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyroria.arrayadpters.FolderListAdapter;
import com.cyroria.arrayadpters.PhotoSelectArrayAdapter;
import com.cyroria.datatype.ImageFolder;
import com.cyroria.sufraty.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class PhotoSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select_layout);
		this.setTitle("Select photo");
		this.findViewById(R.id.photoselctprogress).setVisibility(View.VISIBLE);
		File externalStro = Environment.getExternalStorageDirectory();

		new LoadImagesPathsFromStorage(externalStro).execute("");

	}


	/**
	 * Results are kept in fields so that onPostExecute, on the UI thread, can read what
	 * doInBackground gathered.
	 */
	private class LoadImagesPathsFromStorage  extends AsyncTask<Object, Object, Object> {
		private File externalStorage;
		private ArrayList<ImageFolder> folderList;
		private ArrayList<File> arlist;

		public LoadImagesPathsFromStorage(File externalStro) {
			externalStorage = externalStro;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				arlist = new ArrayList<File>();
				folderList = new ArrayList<ImageFolder>();
				// An image file at the top level makes getFiles list a non-directory, which yields
				// null and throws. The inner catch skips that entry so the scan goes on.
				for (File f : externalStorage.listFiles(new ImageFileFilter())){
					try{
						getFiles(f.getAbsolutePath(), folderList);
					}catch(Exception ee){}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Object result) {
			try {
				try {
					findViewById(R.id.photoselctprogress).setVisibility(View.GONE);
				}catch(Exception ee){ 
					ee.printStackTrace();} 
				try {
					Log.v("finish", "finish");
					// The first folder's photos fill the grid; this throws on an empty folder list,
					// which the outer catch absorbs.
					getImagesFiles(new File(folderList.get(0).getFolderPath()), arlist);
					GridView imageView = (GridView)findViewById(R.id.photoview);
					ArrayList<File> reversed = new ArrayList<File>();
					// Reverses the scan order for display, so a list of a, b, c is shown as c, b,
					// a.
					for(int i=arlist.size()-1;i>=0;i--){
						reversed.add(arlist.get(i));
					}
					PhotoSelectArrayAdapter adapter = new PhotoSelectArrayAdapter(PhotoSelectActivity.this, R.id.camera_preview, reversed);	
					imageView.setAdapter(adapter);
					
					ListView folderslist = (ListView)findViewById(R.id.folders_listview);
					FolderListAdapter fAdapter = new FolderListAdapter(PhotoSelectActivity.this, R.layout.folders_list_row, folderList);
					folderslist.setAdapter(fAdapter);
					
					
					folderslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ImageFolder fold = (ImageFolder)parent.getAdapter().getItem(position);
							ArrayList<File> imagesArray = new ArrayList<File>();
							// Rescans the chosen folder on the UI thread, including its readable
							// subfolders whose names have no dot.
							getImagesFiles(new File(fold.getFolderPath()), imagesArray);
							
							ArrayList<File> reversed = new ArrayList<File>();
							for(int i=imagesArray.size()-1;i>=0;i--){
								reversed.add(imagesArray.get(i));
							}
							
							
							
							GridView imageView = (GridView)findViewById(R.id.photoview);
							imageView.smoothScrollToPosition(0);
							PhotoSelectArrayAdapter adapter = (PhotoSelectArrayAdapter)imageView.getAdapter();
							imageView.requestLayout();
							// The grid keeps its existing adapter; only the adapter's data is
							// replaced, after the grid scrolls back to the top.
							adapter.setDataList(reversed);
							adapter.notifyDataSetChanged();
							
						}
					});
					
					imageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								findViewById(R.id.photoselctprogress).setVisibility(View.VISIBLE);
								File selectedfile = (File)parent.getAdapter().getItem(position);
								Intent in = new Intent();
								in.putExtra("filepath", selectedfile.getPath());
								// If reading the file throws, finish() still runs without a result
								// having been set, so the caller gets the default canceled result.
								setResult(RESULT_OK, in);
							} catch (Exception e) {
								e.printStackTrace();
							}

							finish();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}catch(Exception ee){ ee.printStackTrace();} 
		}



	}



	/**
	 * Walks a directory depth-first and records image folders in folderList. It enters readable
	 * subdirectories that hold at least one filtered entry and have no dot in their name. The
	 * first image file it meets registers its folder and returns, so later entries in that
	 * directory, subdirectories included, are never visited.
	 */
	public void getFiles(String directoryPath ,ArrayList<ImageFolder> folderList) {

		File[] files = new File(directoryPath).listFiles(new ImageFileFilter());
		for (File file : files) {
			// An entry ending in .android_secure stops the loop for the rest of this directory.
			if(file.getAbsolutePath().endsWith(".android_secure"))
				break;
			if (file.isDirectory() && file.canRead() && file.listFiles(new ImageFileFilter()).length > 0 ) {
				String path = file.getAbsolutePath();
				int index = path.lastIndexOf("/");
				// Takes the last path segment, so /storage/emulated/0/DCIM gives DCIM.
				String name = path.substring(index+1, path.length());
				if(!name.contains("."))
					getFiles(file.getAbsolutePath(),folderList);
			}
			else {
				if(!file.isDirectory()){
					if(isImageFile(file.getAbsolutePath())){
						AddImageFolder(file.getAbsolutePath(),file,folderList);
						return;
					}

				}
			}

		}
	}

	private class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			return file.isDirectory() || isImageFile(file.getAbsolutePath());
		}		
	}

	/**
	 * The suffix test is case-sensitive, so photo.JPG is not treated as an image.
	 */
	private boolean isImageFile(String filePath) {
		if (filePath.endsWith(".png") || filePath.endsWith(".gif") || filePath.endsWith(".jpg")
				|| filePath.endsWith(".jpeg")) return true;
		else return false;
	}

	/**
	 * Uses the image's parent as the folder unless that parent is named "0". In that case folder
	 * stays the image file itself, whose name has an extension dot, so nothing is added. Folders
	 * whose own name or whose parent's name contains a dot are skipped as well.
	 */
	private void AddImageFolder(String path,File file,ArrayList<ImageFolder> folderList) {
		File folder = new File(path);
		if (!folder.getParentFile().getName().equalsIgnoreCase("0"))
		{
			folder = folder.getParentFile();
		}
		if (folder.getName().contains("."))
		{
			return;
		}
		if(folder.getParentFile().getName().contains("."))
			return;
		ImageFolder fold = new ImageFolder();
		fold.setFolderPath(folder.getAbsolutePath());
		fold.setImagePath(file.getAbsolutePath());
		fold.setFolderName(folder.getName());
		addFolderFile(fold,folderList);
	}
	 /**
	  * Deduplicates by folder name ignoring case, so two different paths that both end in Camera
	  * keep only the first one found.
	  */
	 protected void addFolderFile(ImageFolder fold,ArrayList<ImageFolder> folderList) {
		 boolean exist = false;
		 for(int i=0;i<folderList.size();i++){
			 if(folderList.get(i).getFolderName().equalsIgnoreCase(fold.getFolderName())){
				 exist = true;
				 break;
			 }
		 }

		 if (!exist) {
			 folderList.add(fold);
		 } 
	    }
	 
	 /**
	  * Same walk as getFiles, but it collects every image, in listFiles order, rather than
	  * stopping at the first one.
	  */
	 protected void getImagesFiles(File filee ,ArrayList<File> imagesArray) {

			File[] files = new File(filee.getAbsolutePath()).listFiles(new ImageFileFilter());
			for (File file : files) {
				if(file.getAbsolutePath().endsWith(".android_secure"))
					break;
				if (file.isDirectory() && file.canRead() && file.listFiles(new ImageFileFilter()).length > 0 ) {
					String path = file.getAbsolutePath();
					int index = path.lastIndexOf("/");
					String name = path.substring(index+1, path.length());
					if(!name.contains("."))
						getImagesFiles(file,imagesArray);
				}
				else {
					if(!file.isDirectory()){
						if(isImageFile(file.getAbsolutePath())){
							imagesArray.add(file);
						}

					}
				}

			}
	 }

}
