package com.bradevio.ee.vpan.file;

import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.ViewphotosInfo;

import java.util.List;

/**
 * When absolute is true the path is used as given; otherwise it is resolved under the external storage
 * root.
 */
public interface FileOperate {
	public boolean delete(String file_path,boolean absolute);   
	public boolean isExist(String file_path,boolean absolute);
	public String findByFileNameContext(String file_path,boolean absolute);
	public List<Directory> getUserFiledirectory();
	public List<ViewphotosInfo> getFindByPath(String path);
}
