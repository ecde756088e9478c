/*
 * Turns a directory listing into display entries and formats file sizes and item counts as text.
 * getCurrentList builds folder entries, labelled with a child count from formatFileCount, and file
 * entries, labelled with a size from getFileSize, which formats its numbers through
 * DoubleToString. It sorts each group, places folders before files, and prepends a ".." entry for
 * the parent directory.
 */
package ms.imfusion.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ms.imfusion.model.MSFile;

public class FileChooser {
	 /**
	  * Truncates rather than rounds to two decimals: 3.14159 gives "3.14", 1.5 gives "1.50", and a
	  * string with no dot gets ".00" appended.
	  */
	 public static String DoubleToString(double val)
	    {
	        String tmp=String.valueOf(val);
	        String num;
	        int i = tmp.indexOf('.');
	        if(i>-1)
	        {
	            if(tmp.length()-i<2)
	                num = tmp+"00";
	            else if(tmp.length()-i==2)
	                num =tmp+"0";
	            else
	                num= tmp.substring(0,i+3);
	        }
	        else
	            num = tmp+".00";
	        
	        return num;
	    }
	 
	private String formatFileCount(File f){
		int i = 0;
		// list() returning null counts as 0, and both 0 and 1 take the singular "File".
		if(f.list()!=null)
			i = f.list().length;
		if(i<=1)
			return i + " File";
		else 
			return i + " Files";
	}
	public static final String getFileSize(String fileLength){
		String fileSize='1'+" KB";
		if(fileLength!=null){
			if (fileLength.trim().length() > 0) {
				// 1536 bytes gives 1.5 and so "1.50 KB", and 2097152 gives "2.00 MB"; anything
				// under 1024 bytes, including 0, shows "1 KB"; non-numeric text throws
				// NumberFormatException.
				long fileLen = Long.parseLong(fileLength);
			if(fileLen<1024){
				fileSize = "1 KB";
			}
			else if (fileLen/1024<1024) {//less than 1024 kb
			   fileSize =	DoubleToString(((double)fileLen/1024))+" KB";
			}
			else {
				fileSize =	DoubleToString(((double)fileLen/1024/1024))+" MB";
				}
		}
			else
				fileSize = null;
		}
		else
			fileSize = null;
		return fileSize;
	}
	public ArrayList getCurrentList(File f) {
		File[] files = f.listFiles();
		ArrayList folderList = new ArrayList();
		ArrayList fileList = new ArrayList();
		ArrayList mixList = new ArrayList();
		try{
			for (File file : files) {
			if(file.isDirectory()){
				String t=file.getName();
				String url=file.getAbsolutePath();
				String dur=formatFileCount(file);
				String size=""+file.length();
				folderList.add(new MSFile(t, "folder", url, dur, size));
			}
			else {
				String t=file.getName();
				String url=file.getAbsolutePath();
				String dur="File Size: "+getFileSize(""+file.length());;
				String size=""+file.length();
				MSFile msFile = new MSFile(t, "file", url, dur, size);
				msFile.setUpdatedAt(file.lastModified());
				fileList.add(msFile);						
			} 
		}
		}	
	catch(Exception e)
		{}
		// Each group is ordered by MSFile's natural ordering. An exception thrown inside the loop
		// leaves whatever entries were added before it.
		Collections.sort(folderList);
		Collections.sort(fileList);
		mixList.addAll(folderList);
		mixList.addAll(fileList);
		// A directory named sdcard, in any case, gets no ".." entry; getParent is null at a
		// filesystem root.
		if(!f.getName().equalsIgnoreCase("sdcard")){
			String url=f.getParent();
			mixList.add(0, new MSFile("..", "Parent Directory", url, "Parent Directory", ""));
		}

		return mixList;
	}
}
