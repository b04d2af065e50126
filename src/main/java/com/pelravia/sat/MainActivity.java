/*
 * Copies bundled database and image assets from the APK into app storage, then opens the Cordova
 * launch page. onCreate runs prepareDatabase before loadUrl, so the copying finishes first.
 * prepareDatabase treats the start as a first run when no file named DB_VERSION is in the
 * databases directory. It copies www/data there and, on a first run only, copies
 * www/multimedia/images into a cache folder. copyFileOrDir skips assets already present and, for
 * databases, prunes old files, while copyFile streams one asset to disk.
 */
package com.pelravia.sat;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

@SuppressLint("SdCardPath")
public class MainActivity extends CordovaActivity
{
	public static final String user_data 		= "userdata.sqlite";
	public static final String userinfo_data 	= "userinfo.sqlite";
	/**
	 * Serves both as an exact file name probed for first run and as a substring that protects
	 * files from removeOldFiles.
	 */
	public static final String DB_VERSION 		= "1.1.6";
	public static String packageName = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		packageName = getPackageName();
		// get db files from assets to local reference
		prepareDatabase();
		
		loadUrl(launchUrl);
	}
	/*
	 * Load new database and remove old database versions (user_data and userinfo_data should be load from assets first run and will not overwrite)
	 */
	public void prepareDatabase(){
		Log.w("tag","prepareDatabase");
		// copyFileOrDir looks databases up by bare name through getDatabasePath, so they live in its directory.
		String dbPath = getDatabasePath(DB_VERSION).getParent()+"/";
		boolean firstRun = false;
		// For example, a missing databases/1.1.6 file marks a first run.
		if(new File(dbPath+DB_VERSION).exists()==false){
			firstRun = true;
		}
		copyFileOrDir("www/data", dbPath, true);
		String path = getFilesDir().getPath();
		// A files path containing "sdcard" gets "/Android/data/<package>/cache/" appended; any
		// other gets "/files/cache/".
		if(path.contains("sdcard")){
			path = path + "/Android/data/"+packageName+"/cache/";
	    }
	    else{
	    	path = path + "/files/cache/";
	    }
		path = path + "multimedia/images/";
		if(firstRun){//copy assets/www/multimedia/images to the local cache
			copyFileOrDir("www/multimedia/images", path, false);
		}	
	}
	
	public void copyFileOrDir(String filePath, String path, boolean userDB) {
	    AssetManager assetManager = this.getAssets();
	    String assets[] = null;
	    try {
	    	assets = assetManager.list(filePath);
	    	Log.w("tag","assets.length: "+assets.length);
	    	if (assets.length > 0) {
	    		File dir = new File(path);
	    		if (!dir.exists())
	    			dir.mkdirs();
	        	for (int i = 0; i < assets.length; ++i) {
	        		// The existence check always uses the databases directory, whichever target
	        		// path was passed.
	        		File dbFile = getDatabasePath(assets[i]);
	        		if(dbFile.exists()==false){
	        			copyFile(filePath + "/" + assets[i], path);
	        		}
	        		else{
	        			Log.w("tag","dbFile.exists()");
	        		}
	        	}
	        	if(userDB){
	        		removeOldFiles(dir);
	        	}
	        }
	    } catch (IOException ex) {
	        Log.e("tag", "I/O Exception", ex);
	    }
	}

	private void removeOldFiles(File dir) {
		if (dir.isDirectory() ) {
			File files[] = dir.listFiles();
			for (File file : files) {
				// With DB_VERSION 1.1.6, "x_1.1.6.sqlite" and "userdata.sqlite" are kept, "old.db"
				// is deleted, and files with other extensions are untouched.
				if(!file.getName().contains(DB_VERSION)&& !file.getName().equals(user_data)&& !file.getName().equals(userinfo_data)){
					if(file.getName().endsWith(".sqlite") || file.getName().endsWith(".db")){
						file.delete();
					}
				}
			}
		}
	}

	private void copyFile(String filename, String path) 
	{
		Log.w("tag","copyFile: "+filename+ " to: "+path);
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			if (filename.contains("/")) {
				// "www/data/a.sqlite" becomes "a.sqlite", so path must end with "/".
				filename = filename.substring(filename.lastIndexOf("/") + 1);
			}
			String fileTo = path + filename;
			out = new FileOutputStream(fileTo);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("tag", "I/O Exception", e);
			// Close both streams and drop a partly written file, so a later start copies it again.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
			// A non-null out means the target file was already created.
			if (out != null) {
				new File(path + filename).delete();
			}
		}
	}

}
