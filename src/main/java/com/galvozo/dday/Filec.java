/*
 * Checks, renames and deletes files in the app's private files directory; removal happens only
 * after an existence check.
 */
package com.galvozo.dday;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// CORE FILE CLASS
class Filec {
	public boolean ifFileExists(Context context, String filePATHNAME) {
	   // Names of five characters or fewer always count as missing, such as "a.txt", so
	   // removeFileMy never deletes such files.
	   if (filePATHNAME!=null && filePATHNAME.length()>5) {
	  	    boolean result = false;
			FileInputStream fis = null;	
			try {
				// A missing file raises FileNotFoundException, which is an IOException, so the
				// method returns false.
				fis = context.openFileInput(filePATHNAME);
			 } catch (IOException e) {                       
				 return false;
			 }
			 if (fis != null) { 
			 	try {
					fis.close(); 
					result = true;
				} catch (IOException e) {
					result = false;
				}
			 }
			 else result = true;
			 return result;
		}
	 return false;
	}
		
	public void renameFile(Context context, String name, String newName) {
		File file = context.getFileStreamPath(name);
		File to = new File(file.getParent(), newName);
		// Any existing file under the new name is deleted first so the rename can take its place.
		if(to.exists()) {
			context.deleteFile(newName);
		}
		file.renameTo(to);
	}
	
	public void removeFileMy (Context context, String filePATHNAME) {
		if (ifFileExists(context, filePATHNAME)) {
			context.deleteFile(filePATHNAME);
		}
	}
}
