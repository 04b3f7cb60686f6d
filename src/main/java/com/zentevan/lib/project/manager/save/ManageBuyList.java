/*
 * Stores Buy records as Gson JSON text files on external storage under <root>/<app
 * folder>/User/<user id>/BuyList, writing each record twice: once under date/<date>/ and once
 * under note/<note>/, both named <date>_<no>.txt. The constructor builds this tree for
 * RegManager's current user and removes an older BuyList folder lying directly under the app
 * folder. getInstance constructs anew on every call, so that directory work repeats each time. The
 * readers list and parse these files, and RemoveDateData deletes both copies of every record for a
 * date.
 */
package com.zentevan.lib.project.manager.save;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.xoso.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ManageBuyList {
	/**
	 * Names both the per-user folder and the older top-level folder that the constructor deletes.
	 */
	static String namespace = "BuyList";	
	
	String ComFolder = "Xoso";
	
	/**
	 * Static, so each new instance overwrites the context shared by all of them.
	 */
	private static Context context;
	private static String filepath; 
	
	/**
	 * dir is reassigned as the constructor descends: first the app folder, then User, then the
	 * BuyList folder.
	 */
	File dir;
	File dirDate;
	File dirNote;
	
	
	private ManageBuyList(Context c) {
		ManageBuyList.context = c;
		ComFolder = context.getResources().getString(R.string.app_name_forder);
		
		
		File root = Environment.getExternalStorageDirectory();
		dir = new File(root.getPath() + "/"+ComFolder);
		if(!dir.exists()){
			// mkdir makes only one level, so each parent folder is created before its child.
			dir.mkdir();
		}
		
		
		File User = new File(dir+"/User");
		if(!User.exists()){
			User.mkdir();
		}
		dir = User;
		
		
		RegManager regM = RegManager.getInstance(context);
		Reg reg = regM.getRegData();
		
	
		// An empty user id gives "User/" itself, so BuyList would then sit directly under User.
		File regDir = new File(dir+"/"+reg.getUser_id());
		if(!regDir.exists()){
			regDir.mkdir();
		}
		
		
		
		String s = regDir+"/"+namespace;
		dir = new File(s);
		if(!dir.exists()){
			dir.mkdir();
		}

		String sDate = s+"/date/";
		dirDate = new File(sDate);
		if(!dirDate.exists()){
			dirDate.mkdir();
		}	
		
		String sNote = s+"/note/";
		dirNote = new File(sNote);
		if(!dirNote.exists()){
			dirNote.mkdir();
		}	

		
		// Delete the BuyList folder lying directly under the app folder
		String delS = root.getPath()+ "/" +ComFolder+"/"+namespace+"/";
		File delF = new File(delS);
		if( ! delF.exists() ){
			System.out.println("Directory does not exist.");
		}else {
			try {
				delete(delF);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * No caching: every call builds a new instance and repeats the folder checks and the deletion.
	 */
	public static ManageBuyList getInstance(Context c) {
		return new ManageBuyList(c);
	}
	
	/**
	 * Paths end in "/" so a file name can be appended; date "d1" with no "5" gives
	 * .../date/d1/d1_5.txt.
	 */
	public String getDatePath(String date) {
		return dirDate.toString()+"/"+date+"/";
	}
	public String getNotePath(String note) {
		return dirNote.toString()+"/"+note+"/";
	}
	public String getDatePath(String date,String no) {
		return getDatePath(date)+date+"_"+no+".txt";
	}
	public String getNotePath(String date,String no,String note) {
		return getNotePath(note)+date+"_"+no+".txt";
	}
	
	/**
	 * Returns null when no file exists for that date and number.
	 */
	public Buy getDateData(String date,String no) {
		String filePath = getDatePath(date)+date+"_"+no+".txt";
		File f = new File(filePath);
		Buy buy = null;
		if(f.exists()) {
			Gson gson = new Gson();
			String json = Read(filePath);
			buy = gson.fromJson(json,Buy.class);
		}
		return buy;
	}
	
	/**
	 * note must already be in stored form, so an empty note has to be passed as "_".
	 */
	public Buy getNoteData(String date,String no,String note) {
		String filePath = getNotePath(note)+date+"_"+no+".txt";
		File f = new File(filePath);
		Buy buy = null;
		if(f.exists()) {
			Gson gson = new Gson();
			String json = Read(filePath);
			buy = gson.fromJson(json,Buy.class);
		}
		return buy;
	}
	
	/**
	 * The date folder must exist, since its listing is sorted at once. Walking back from the end
	 * gives descending name order by string, so d_9.txt comes before d_10.txt. A null filterNote
	 * keeps every record; otherwise the raw note must equal it exactly.
	 */
	public ArrayList<Buy> getDateListData(String date,String filterNote) {
		ArrayList<Buy> retList = new ArrayList<Buy>();
		String filePath = getDatePath(date);
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		Arrays.sort(fileList);
		for(int i = fileList.length - 1;i>=0;i--) {
			if(fileList[i].isFile()) {
				Gson gson = new Gson();
				String json = Read(fileList[i].toString());
				Buy b = gson.fromJson(json,Buy.class);
				if(filterNote == null || b.getNote().equals(filterNote)) {
					retList.add(b);
				}
			}
		}
		return retList;
	}
	/**
	 * Reads every file in one note folder in descending file-name order, with no filtering.
	 */
	public ArrayList<Buy> getNoteListData(String note) {
		ArrayList<Buy> retList = new ArrayList<Buy>();
		String filePath = getNotePath(note);
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		Arrays.sort(fileList);
		for(int i = fileList.length - 1;i>=0;i--) {
			if(fileList[i].isFile()) {
				Gson gson = new Gson();
				String json = Read(fileList[i].toString());
				Buy b = gson.fromJson(json,Buy.class);
				retList.add(b);
			}
		}
		return retList;
	}
	
	/**
	 * Keeps the date folder name that sorts first as a string, taking the last path segment. It
	 * returns "" when there are no date folders.
	 */
	public String getLastdate() {
		String filePath = dirDate.getPath();
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		String Lastdate = "";
		for(int i = fileList.length - 1;i>=0;i--) {
			if(fileList[i].isDirectory()) {
				String[] arr = fileList[i].toString().split("/");
				String date = arr[arr.length - 1];
				if(date.compareTo(Lastdate)<0 || Lastdate.equals("")) {
					Lastdate = date;
				}
			}
		}		
		return Lastdate;
	}
	
	/**
	 * For each record file in the date folder, the record's note is parsed so its note copy can be
	 * deleted along with the date file. The note folder is removed if that left it empty, and the
	 * date folder is removed last.
	 */
	public void RemoveDateData(String date) {
		Gson gson = new Gson();
		String filePath = dirDate.getPath()+"/"+date+"/";
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		
		for(int i = fileList.length - 1;i>=0;i--) {
			String json = Read(fileList[i].toString());
			Buy b = gson.fromJson(json,Buy.class);
			

			String note = b.getNote().trim();
			// A trimmed note, and "_" for an empty one, match setBuy, so the note copy is found.
			if(note.equals("")){
				note = "_";
			}
			String pathN = getNotePath(note);
			String fpath = getNotePath(date, b.getNo(), note);
			
			//檔案刪除
			File fN = new File(fpath);
			File fD = new File(fileList[i].toString());
			if(fN.exists()) {
				fN.delete();
			}
			if(fD.exists()) {				
				fD.delete();
			}
			
			//空資料夾刪除
			File fPN = new File(pathN);
			// Removing a now-empty note folder keeps getNoteAllData from reporting it as an empty
			// group.
			if(fPN.isDirectory()){
				File[] fPNList = fPN.listFiles();
				if(fPNList.length == 0) {
					fPN.delete();
				}
			}
		}
		
		// File.delete removes a directory only when it is empty, so any file that failed to delete
		// keeps the date folder.
		if(f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Collects distinct raw notes from all dates in first-seen order, so an empty note appears as
	 * "" rather than "_".
	 */
	public ArrayList<String> getNoteList() {
		ArrayList<String> retList = new ArrayList<String>();
		
		String filePath = dirDate.getPath();
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		for(int i = fileList.length - 1;i>=0;i--) {
			if(fileList[i].isDirectory()) {				
				
				String[] arr = fileList[i].toString().split("/");
				String date = arr[arr.length - 1];
				
				ArrayList<Buy> a = getDateListData(date,null);
				for(int j=0;j<a.size();j++) {
					Buy b = a.get(j);
					if(!retList.contains(b.getNote())){
						retList.add(b.getNote());
					}
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Date folders are taken in descending name order, and only non-empty lists are kept.
	 */
	public ArrayList<ArrayList<Buy>> getDateAllData(String filterNote) {
		ArrayList<ArrayList<Buy>> retList = new ArrayList<ArrayList<Buy>>();
		
		String filePath = dirDate.getPath();
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		Arrays.sort(fileList);
		for(int i = fileList.length - 1;i>=0;i--) {
			if(fileList[i].isDirectory()) {				
				
				String[] arr = fileList[i].toString().split("/");
				String date = arr[arr.length - 1];
				
				ArrayList<Buy> a = getDateListData(date,filterNote);
				

				// If any no fails to parse as an int, the exception is swallowed and that list
				// keeps its file-name order.
				try {
					Collections.sort(a, new Comparator<Buy>() {
						@Override
						public int compare(Buy o1, Buy o2) {
							// Negating the ascending difference sorts by number descending: for 3
							// and 10, (3-10)*-1 = 7 > 0, so 10 comes first.
							return (Integer.parseInt(o1.getNo()) - Integer.parseInt(o2.getNo()))*(-1);
						}
					});
				} catch (Exception e) {
				}
				if(a.size() > 0){
					retList.add(a);
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Note folders are taken in ascending name order, and a folder with no files still adds an
	 * empty list.
	 */
	public ArrayList<ArrayList<Buy>> getNoteAllData() {
		ArrayList<ArrayList<Buy>> retList = new ArrayList<ArrayList<Buy>>();
		
		String filePath = dirNote.getPath();
		File f = new File(filePath);
		File[] fileList = f.listFiles();
		Arrays.sort(fileList);
		for(int i = 0;i < fileList.length;i++) {
			if(fileList[i].isDirectory()) {				
				
				String[] arr = fileList[i].toString().split("/");
				String Note = arr[arr.length - 1];
				
				ArrayList<Buy> a = getNoteListData(Note);
				
				retList.add(a);
			}
		}
		
		return retList;
	}
	
	/**
	 * date and note are trimmed, and an empty note is stored as "_" so the folder name is never
	 * empty. no is not trimmed. Saving the same date and no again overwrites both copies.
	 */
	public void setBuy(Buy b) {
		String date = b.getDate().trim();
		String note = b.getNote().trim();
		if(note.equals("")){
			note = "_";
		}
		String no = b.getNo();
		String PathD = getDatePath(date);
		String PathN = getNotePath(note);
		
		File PathDF = new File(PathD);
		if(!PathDF.exists()) {
			// mkdir makes only this last level, relying on the date and note folders the
			// constructor created.
			PathDF.mkdir();
		}
		File PathNF = new File(PathN);
		if(!PathNF.exists()) {
			PathNF.mkdir();
		}
		
		String filePathD = PathD+date+"_"+no+".txt";
		String filePathN = PathN+date+"_"+no+".txt";
		Gson gson = new Gson();
		String json=gson.toJson(b);
		Write(filePathD,json);
		Write(filePathN,json);		
	}
	
	/**
	 * Overwrites the file whole and returns false on any exception; setBuy ignores that result.
	 */
	private boolean Write(String file,String data) {
    	try {
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println(data);    
            pw.flush();
            pw.close();
            f.close();
            
        } catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
    	
		return true;
	}
	
	/**
	 * Lines are joined with no separator, and on any error it returns "", which Gson.fromJson
	 * turns into null.
	 */
	private String Read(String file) {		  
		try (FileReader fr = new FileReader(file);  
			BufferedReader br = new BufferedReader(fr)) {  
	        String s = "";  
	        String temp = br.readLine();  
	        while (temp != null) {  
	        	s += temp;  
	            temp = br.readLine();  
	        }  
	        return s;		  
        } catch (Exception e1) {  
        	e1.printStackTrace();
			return "";
        }
	  }
	
	/**
	 * Deletes depth-first, so children are removed before their folder, and prints each path as it
	 * goes.
	 */
	public static void delete(File file) throws IOException{
	  	if(file.isDirectory()) {
	  		if(file.list().length!=0) {
	  			String files[] = file.list();
	  			for (String temp : files) {
					File fileDelete = new File(file, temp);
					delete(fileDelete);
	  			}
	  			
		  		// The folder is removed only if every child was actually deleted.
		  		if(file.list().length==0){
			       file.delete();
			       System.out.println("Directory is deleted : " + file.getAbsolutePath());
				}
				return;
	  		}else {
	  			file.delete();
		 		System.out.println("Directory is deleted : " +  file.getAbsolutePath());
	  		}
		}else {    		
			file.delete();
			System.out.println("File is deleted : " + file.getAbsolutePath());
		}
	}

}
