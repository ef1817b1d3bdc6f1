package com.bradevio.ee.vpan.file;

import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.ViewphotosInfo;

import java.util.List;

/**
 * When fag is true the path is used as given; otherwise it is resolved under the external storage
 * root.
 */
public interface FileOperate {
	public boolean delect(String file_path,boolean fag);   
	public boolean isExist(String file_path,boolean fag);
	public String findByFileNameContext(String file_path,boolean fag);
	public List<Directory> getUserFiledirectory();
	public List<ViewphotosInfo> getFindByPath(String path);
}
