/*
 * Reads a user's catalogue from vpan/<uid>/data.txt on external storage and turns it into
 * Directory and ViewphotosInfo lists for the gallery screens. The catalogue is JSON whose
 * resdat.items array names subfolders of the user's folder. getUserFiledirectory, getPhotoPaths
 * and setInfos each resolve those names and scan the folders for png and jpg files. setInfos hands
 * each folder to getFindByPath and publishes the results in MyApplication's static fields.
 * getFindByPath either lists a plain folder, pairing images with mp3 siblings by name, or reads
 * that folder's own data.txt. The string helpers at the bottom split names at dots and
 * underscores.
 */
package com.bradevio.ee.vpan.file;

import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.ViewphotosInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileOperateImpl implements FileOperate{
	
    @Override
	public boolean delete(String file_path, boolean absolute) {
    	// With absolute false the path is taken relative to the external storage root. File.delete
    	// returns false instead of throwing when nothing was removed.
    	if(absolute) return new File(file_path).delete();
		return new File(Environment.getExternalStorageDirectory(), file_path).delete();
	}
	@Override
	public boolean isExist(String file_path, boolean absolute) {
		if(absolute) return new File(file_path).exists();
		return new File(Environment.getExternalStorageDirectory(), file_path).exists();
	}
	
	@Override
	public String findByFileNameContext(String file_path,boolean absolute) {
		File dirs=null;
		if(absolute) dirs=new File(file_path);
		else  dirs=new File(Environment.getExternalStorageDirectory(), file_path);
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(dirs));
			String line;
			// readLine strips line ends and nothing adds them back, so a file holding the lines {
			// and } comes back as {}.
			while ((line = br.readLine()) != null) {
			sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			// On a missing or unreadable file the text read so far is returned, which is empty if
			// opening failed, so callers get a string and never an exception.
			e.printStackTrace();
		} finally {
			if (br != null) {	
			try {
			br.close();
			} catch (IOException e) {
			}
			}
		}
		return sb.toString();
	}
	
	@Override
	public List<Directory> getUserFiledirectory() {
		List<Directory> directories=new ArrayList<Directory>();		
		String id=MyApplication.uid;
		// An empty result makes the JSONObject constructor throw, and the catch below then returns
		// the empty list.
		String resultStr=findByFileNameContext("vpan/"+id+"/data.txt",false);
		Log.i("HTML", "asdasd" + resultStr);
		try {
			JSONObject json = new JSONObject(resultStr);
			JSONObject resdat=json.getJSONObject("resdat");
			JSONArray js=resdat.getJSONArray("items");		
			for (int y=0;y<js.length();y++) {
			 JSONObject jb=js.getJSONObject(y);
			 // Each item name is taken as a subfolder of the user's folder; names that are plain
			 // files or missing fail isDirectory and are skipped.
			 File mfile=new File(Environment.getExternalStorageDirectory(), "vpan/"+id+"/"+jb.getString("name"));
			 if (mfile.isDirectory()) {
				Directory directory=new Directory();
				directory.setFileName(mfile.getName());
				directory.setFilePath(mfile.getPath());
				// flag stays true until the first png or jpg is seen, so the cover is the first
				// image in listFiles order, and that order is not sorted.
				boolean flag = true;	
				int count = 0;
				File[] childPath=mfile.listFiles();
				for (File mfiles:childPath) {
					String strSuffix=getExtensionName(mfiles.getName());
					if (strSuffix.equalsIgnoreCase("png") || strSuffix.equalsIgnoreCase("jpg")) {
					String showPath = mfiles.getPath();
					count += 1;
					if (flag) {
					flag = false;
					Log.v("tag", "setChildBitmapPath");
					directory.setChildBitmapPath(showPath);
					}
					}
					}
					// A folder with no images is still added, with a count of 0 and no cover path.
					directory.setChildFileCount(count);
					directories.add(directory);
					}
					}
			} catch (Exception e) {
			}
		return directories;
		}
	
	/**
	 * Collects the full path of every png or jpg across the catalogue's subfolders into one flat
	 * list, using the same lookup as getUserFiledirectory.
	 */
	public List<String> getPhotoPaths() {
		List<String> photoPaths=new ArrayList<String>();		
		String id=MyApplication.uid;
		String resultStr=findByFileNameContext("vpan/"+id+"/data.txt",false);
		try {
			JSONObject json = new JSONObject(resultStr);
			JSONObject resdat=json.getJSONObject("resdat");
			JSONArray js=resdat.getJSONArray("items");		
			for (int y=0;y<js.length();y++) {
			 JSONObject jb=js.getJSONObject(y);
			 File mfile=new File(Environment.getExternalStorageDirectory(), "vpan/"+id+"/"+jb.getString("name"));
			 if (mfile.isDirectory()) {
				Directory directory=new Directory();
				directory.setFileName(mfile.getName());
				directory.setFilePath(mfile.getPath());				
				File[] childPath=mfile.listFiles();
				for (File mfiles:childPath) {
				String strSuffix=getExtensionName(mfiles.getName());
				if (strSuffix.equalsIgnoreCase("png") || strSuffix.equalsIgnoreCase("jpg")) {
				String showPath = mfiles.getPath();
				photoPaths.add(showPath);
				}
				}
				}
				}
				} catch (Exception e) {
				}
				return photoPaths;
     }
	
	
	@Override
	public List<ViewphotosInfo> getFindByPath(String path) {
		List<ViewphotosInfo> photoinfos=new ArrayList<ViewphotosInfo>();
		boolean isLocal=true;
		// Only the first three entries of MyApplication.baseInfo are checked, so it must hold at
		// least three. A path ending in one of their names is read from its data.txt instead of
		// being listed.
		for (int yy=0;yy<3;yy++) {
			if(path.endsWith(MyApplication.baseInfo.get(yy).getName()))
			{
				isLocal=false;
				break;
			}
		}
		if (isLocal) {
			try {
				File f = new File(path); 
				File[] files = f.listFiles();
				for(File file:files){  
					ViewphotosInfo viewphotosInfo = new ViewphotosInfo();  
	
					String strSuffix=getExtensionName(file.getName());
					if (strSuffix.equalsIgnoreCase("png") || strSuffix.equalsIgnoreCase("jpg")) {  
						viewphotosInfo.setPath(file.getPath());  
						viewphotosInfo.setName(file.getName());  
						// The id is the name before its last underscore, e.g. 12_3.jpg gives 12.
						viewphotosInfo.setId(getFileIdName(file.getName()));
						String mp3Name = "";
						// Only the exact suffixes jpg and JPG are swapped for .mp3. For png or a
						// suffix such as Jpg the replace changes nothing, so mp3Name equals the
						// file name and the sibling search is skipped.
						if (strSuffix.equals("jpg")) {
						mp3Name = file.getName().replace(".jpg", ".mp3");
						}
						else {
						mp3Name = file.getName().replace(".JPG",".mp3");
						}		
						if (!mp3Name.equals(file.getName())) {
						File[] siblings=f.listFiles();
						for(File sibling:siblings){
						// For a.jpg, both a.mp3 and a.mp3_5 reduce to a.mp3 here, so either one is
						// attached as the audio.
						if (mp3Name.equals(getFileIdName(sibling.getName()))) {
						viewphotosInfo.setAudioPath(sibling.getPath());
						viewphotosInfo.setExistsAudio(true);
						}  
	                    }
						}  	                    
						photoinfos.add(viewphotosInfo);  
	                }   
				}  
				
			} catch (Exception e) {
                
			}
			
 }
		else {
			String dataText=findByFileNameContext(path+"/data.txt",true);
			try {
				JSONObject json = new JSONObject(dataText);
				JSONObject resdat=json.getJSONObject("resdat");
				JSONArray js=resdat.getJSONArray("items");
				for (int md=0;md<js.length();md++) {
					JSONObject item=js.getJSONObject(md);
					// Items whose name is the literal text null are skipped.
					if ("null".equals(item.getString("name"))) {
						continue;
					}
				    ViewphotosInfo viewphotosInfo = new ViewphotosInfo();  						    
				    // Only image items become entries; audio items are reached only through the
				    // addition lookup.
				    if (item.getString("type").equalsIgnoreCase("image")) {
				    	// An image without addition has no audio.
				    	String audioId=item.has("addition") ? String.valueOf(item.getInt("addition")) : null;
					if (audioId!=null) {
						// The addition number, as text, is compared with each item's id, ignoring
						// case. The first match gives the audio file in the same folder, and its
						// id becomes mid; e.g. addition 42 pairs with the item whose id is 42.
						for (int z=0;z<js.length();z++) {
							JSONObject json1 = js.getJSONObject(z);
							String itemId=json1.getString("id");
							if (itemId.equalsIgnoreCase(audioId)) {
								   viewphotosInfo.setAudioPath(path+"/"+json1.getString("name"));  
								   viewphotosInfo.setExistsAudio(true);
								   viewphotosInfo.setMid(json1.getString("id"));
								break;
							}
						}
					}
					viewphotosInfo.setId(item.getString("id"));
					viewphotosInfo.setName(item.getString("name"));  
					viewphotosInfo.setPath(path+"/"+item.getString("name"));
					photoinfos.add(viewphotosInfo);
				    }
				}
			} catch (Exception e) { 
				// A parse failure ends the loop and keeps the entries added before it.
				e.printStackTrace();
			}
		}
		return photoinfos;
	}

	/**
	 * Returns the part after the last underscore, e.g. 12_34.jpg gives 34.jpg. A name with no
	 * underscore, or one that ends with an underscore, is returned unchanged.
	 */
	public String getGLIdName(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int underscore = filename.lastIndexOf('_');
	        if ((underscore >-1) && (underscore < (filename.length() - 1))) {
	            return filename.substring(underscore+1);
	        }
	    }
	    return filename;
	}
	
	/**
	 * Returns the part before the last underscore, e.g. 12_34.jpg gives 12, with the same
	 * unchanged cases as getGLIdName.
	 */
	public String getFileIdName(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int underscore = filename.lastIndexOf('_');
	        if ((underscore >-1) && (underscore < (filename.length() - 1))) {
	            return filename.substring(0, underscore);
	        }
	    }
	    return filename;
	}
	
	public String getFileMp3Id(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int underscore = filename.lastIndexOf('_');
	        // underscore is already the last underscore, so this search finds none and q becomes
	        // the length. The result matches getGLIdName, e.g. a_b_c.mp3 gives c.mp3.
	        int q=filename.indexOf("_", underscore + 1);
	        if (q < 0) q=filename.length();
	        if ((underscore >-1) && (underscore < (filename.length() - 1))) {
	            return filename.substring(underscore + 1,q);
	        }
	    }
	    return filename;
	}
	
	public String getExtensionName(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int dot = filename.lastIndexOf('.');
	        // With no dot, or with a trailing dot, the whole name comes back, e.g. readme gives
	        // readme.
	        if ((dot >-1) && (dot < (filename.length() - 1))) {
	            return filename.substring(dot+1);
	        }
	    }
	    return filename;
	}
	public String getSuffixfrontName(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int dot = filename.lastIndexOf('.');
	        if ((dot >-1) && (dot < (filename.length() - 1))) {
	            return filename.substring(0, dot);
	        }
	    }
	    return filename;
	}
	
	

	public boolean findAudioIsExists(String path){
		  return new File(path).exists();
	}
	
	@SuppressWarnings({ "static-access", "deprecation" })
	public String getNewImageName(){
	    Time t = new Time();
	    t.setToNow(); // 取得系统时间。
	    int year = t.year;  
	    int month = t.month;  
	    int day = t.monthDay;  
	    int hours = t.hour; // 0-23  
	    int minutes = t.minute;  
	    int seconds = t.second;
	    // The fields are joined with no separators or zero padding, and Time.month counts from 0,
	    // so the length of the name varies.
	    String imageName=year+""+month+""+day+""+hours+""+minutes+""+seconds+".jpg";
	    return  imageName;
	}
	
	/**
	 * 获取全局文件夹内容
	 */
	public void setInfos(String uid)
	{
		List<Directory> directories=new ArrayList<Directory>();
		
		// Built in step with directories, so index i here holds the photos of directory i.
		List<List<ViewphotosInfo>> photoinfos=new ArrayList<List<ViewphotosInfo>>();
		
		String resultStr=findByFileNameContext("vpan/"+uid+"/data.txt",false);
		Log.i("HTML", "asdasd" + resultStr);
		
		try {
			JSONObject json = new JSONObject(resultStr);
			JSONObject resdat=json.getJSONObject("resdat");
			JSONArray js=resdat.getJSONArray("items");		
			for (int y=0;y<js.length();y++) {
			 JSONObject jb=js.getJSONObject(y);
			 File mfile=new File(Environment.getExternalStorageDirectory(), "vpan/"+uid+"/"+jb.getString("name"));
			 if (mfile.isDirectory()) {
				Directory directory=new Directory();
				directory.setFileName(mfile.getName());
				directory.setFilePath(mfile.getPath());
				
				// Count and cover come from getFindByPath, so its audio pairing and data.txt rules
				// apply here too.
				List<ViewphotosInfo> photoinfo=getFindByPath(directory.getFilePath());
				directory.setChildFileCount(photoinfo.size());
				if (photoinfo.size()>0) {
				directory.setChildBitmapPath(photoinfo.get(0).getPath());
				}
				directories.add(directory);
				photoinfos.add(photoinfo);
			 }
			} 
		} catch (Exception e) {
		} finally {
			// This is set in finally, so MyApplication still gets the lists, empty or partial,
			// when reading or parsing fails.
			MyApplication.directories=directories;
			MyApplication.photoinfos=photoinfos;
		}
		
	}
	
}
