package com.brivelin.okanime;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	
	/** The external storage folder, ending with a separator so that a name can follow it. */
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath().concat("/");
	}
	
	public static String getPackageDataDir(Context _context) {
		return _context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	public static void makeDir(String _path) {
		new File(_path).mkdirs();
	}
	
	public static boolean isDirectory(String _path) {
		return new File(_path).isDirectory();
	}
	
	/** A path ending with a separator names a folder: it is made and nothing is written. */
	public static void writeFile(String _path, String _str) {
		File _file = new File(_path);
		if (_path.endsWith("/")) {
			_file.mkdirs();
			return;
		}
		if (_file.getParentFile() != null) _file.getParentFile().mkdirs();
		try (FileWriter _writer = new FileWriter(_file, false)) {
			_writer.write(_str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
