// Stand-in for the com.android.http library's RequestMap: the fields of a POST, text or files, in the order put.
package com.android.http;

import java.io.File;
import java.util.LinkedHashMap;

public class RequestMap {
	final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, File file) {
		fields.put(key, file);
	}
}
