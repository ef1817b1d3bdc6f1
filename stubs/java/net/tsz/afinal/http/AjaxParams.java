// Stand-in for the afinal HTTP library: the form fields and files of a FinalHttp post.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		// A null value is posted as the text null; afinal skips it.
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	/** Fields (String values) and files (File values) in the order they were put; read by FinalHttp. */
	public Map<String, Object> getParams() {
		return Collections.unmodifiableMap(params);
	}
}
