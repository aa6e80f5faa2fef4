/*
 * Manages the directory of hot-updated DLL files. Init must run first: it sets dllLoadPath to
 * "dll/" under the app's internal files directory and writes that path to /sdcard/tmp.ini. It then
 * compares version JSON from the package assets with version JSON at the path stored in
 * resPath.txt, and deletes the DLL directory when the two do not match. Other methods read and
 * write resPath.txt, copy a DLL package after clearing the old directory, and restart the app.
 */
package com.ixvezo.dzfs.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 热更新dll的更新类
 * assets目录下的versionInfo.json文件记录了安装包内素材的版本信息
 */
public class Dllupdate {
		
	/**
	 * Null until Init runs, so GetDLLLoadPath returns null before then.
	 */
	private static String dllLoadPath;
	public static void Init(){
		//初始化dll的加载路径
		Activity act = CustomPlayerActivity.getActivity();		
		dllLoadPath = act.getFilesDir().getPath() + "/dll/";
		//将dll加载路径保存到sdcard
		SavePackageToLocal();
		//检查版本信息
		CheckVersion(act);		
	}
	public static String GetDLLLoadPath(){
		return dllLoadPath;
	}
		
	//同步地址到sdcard
	private static void SavePackageToLocal(){
		String filename = "/sdcard/tmp.ini";
		try {  
			FileWriter fileWriter = new FileWriter(filename);
		    // The file holds only the path, with no trailing newline, and each Init overwrites it.
		    fileWriter.write(GetDLLLoadPath());
		    fileWriter.close();
		   
		} catch (IOException e) {  
		    e.printStackTrace();  
		}
	}
	//resPath.txt文件地址, 用于记录游戏读取的path
	private static String GetResFilePath(){
		return CustomPlayerActivity.getActivity().getFilesDir().getPath() + "/resPath.txt";
	}
	public static void SaveResFilePathToLocal(String filePath){
		Log.d("Dllupdate", "SaveResFilePathToLocal = " + filePath);
		String filename = GetResFilePath();
		try {  
			FileWriter fileWriter = new FileWriter(filename);
		    fileWriter.write(filePath);
		    fileWriter.close();
		   
		} catch (IOException e) {  
		    e.printStackTrace();  
		}
		
	}
	public static String GetResFileContent(){
		String filename = GetResFilePath();
		File file = new File(filename);
		// Returns "" when the file is missing, empty or unreadable. Otherwise only the first line
		// is returned, which matches the single line that SaveResFilePathToLocal writes.
		if (!file.exists()) {
			return "";			
		}
		String filePath = "";
		try
		{
		    FileReader fReader = new FileReader(file);
		    BufferedReader br = new BufferedReader(fReader);
		    filePath = br.readLine();
		    br.close();
		    if (filePath == null) {
		    	return "";
		    }
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		    return "";
		}
		return filePath;
	}
	public static void CopyDLLFromSdcard(String srcPath){
		Log.d("Dllupdate", "copy srcPath = " + srcPath);
		// The DLL directory is deleted before copying, and copyGeneralFile is given the files
		// directory as its destination rather than dllLoadPath.
		Clean();
		// do copy dll package from srcPath to dst
		Activity act = CustomPlayerActivity.getActivity();
		FileOperate.copyGeneralFile(srcPath, act.getFilesDir().getPath());
	}
	public static void RestartGame(){
		final Activity activity = CustomPlayerActivity.getActivity();
		// The launch intent is started and the process is killed on a separate thread, while
		// finish() runs on the calling thread right after start().
		new Thread() {
		    @Override
		    public void run() {
		        Intent intent = activity.getBaseContext().getPackageManager()
		                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        activity.startActivity(intent);
		        android.os.Process.killProcess(android.os.Process.myPid());
		    }
		}.start();
		activity.finish();
	}
	
	//验证dll bundle热更新版本的规范性
	private static void CheckVersion(Activity act){
		JSONObject localJson = getLocalVersionData(act);
		JSONObject apkJosn = getApkVersionData(act);
		// A missing local record, including an empty path in resPath.txt, deletes the DLL
		// directory, whereas a missing asset record leaves it untouched.
		if (localJson == null) {
			//本地无版本信息，则直接删除掉dll包目录
			Log.d("Dllupdate", "localJson is not exist!");
			Clean();
		}else{
			if (apkJosn == null) {
				//安装包内无版本信息，保持现状
				Log.d("Dllupdate", "apkJson is not exist!");
			}else{
				try {
					int apkmainversion = apkJosn.getInt("main");
					int localmainversion = localJson.getInt("main");
					String apkTime = apkJosn.getString("time");
					String localapkTime = localJson.getString("time");
					Log.d("Dllupdate", "apkmainversion = " + apkmainversion + " localmainversion = " + localmainversion);
					Log.d("Dllupdate", "apkTime = " + apkTime + " localApkTime = " + localapkTime);
					// Package main 3 against local 2 cleans; main 2 against local 3 with equal
					// time strings keeps the DLLs; any difference in the time strings cleans
					// regardless of main. A missing key raises JSONException, which is logged and
					// leaves the directory in place.
					if (apkmainversion > localmainversion || !apkTime.equals(localapkTime)) {
						//安装包版本更大或时间不一致，清理dll包目录以保证安装包内的版本能直接运行
						Clean();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
            }
		}
	}
	public static void Clean(){
		Log.d("Dllupdate", "del " + dllLoadPath);
		FileOperate.deleteGeneralFile(dllLoadPath);
	}
	
	/* Read the Json Data from local data file*/
	private static JSONObject getLocalVersionData(Activity context) {
		   JSONObject jsonObject = null;
		  try {
			   // An empty path from GetResFileContent gives a File that does not exist, so null is
			   // returned.
			   String localVersionPath = GetResFileContent();
			   Log.d("Dllupdate", "localVersionpath = " + localVersionPath);
				File file = new File(localVersionPath);
				if(!file.exists()){ //Check if the resource version record file is exist
					Log.d("Dllupdate", "版本纪录文件不存在");
				}else{
					InputStream is = new FileInputStream(localVersionPath);
					InputStreamReader isr = new InputStreamReader(is);
					jsonObject = getDataWithStream(isr);
				}				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	/* Read the Json Data from apk asset file*/
	private static JSONObject getApkVersionData(Activity context) {
		InputStreamReader isr = null;
		try {
			// If the asset cannot be opened, isr stays null and getDataWithStream returns null.
			isr = new InputStreamReader(context.getAssets().open("versionInfo.json"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getDataWithStream(isr);
	}
	
	private static JSONObject getDataWithStream(InputStreamReader isr) {
		JSONObject jsonObject = null;
		try {
			if (isr == null) {
				return jsonObject;
			}
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			String line = "";
			// Lines are joined without separators; line breaks between JSON tokens are only
			// whitespace, so parsing is unaffected.
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			bufferedReader.close();
			isr.close();
			// Null is returned on any read or parse failure, so callers only tell present data
			// from absent data.
			jsonObject = new JSONObject(builder.toString());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
