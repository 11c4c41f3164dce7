/*
 * Supplies a SQLite database backed by a copy of the raw resource eksp_data in the app's files
 * directory. The resource is copied on first use, and later calls open the existing copy. The
 * handle is read through getDatabase after openDatabase and is null if opening failed.
 */
package com.torleren.eksp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.torleren.eksp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说明 数据库文件帮助类(外置数据库专用)
 */
public class DatabaseFileHelper {
	/**
	 * Both fields are static, so each new instance overwrites them for every other instance.
	 */
	public static String packageName;
	public static String dataDirectory;
	// 定义SQLiteDatabase实例
	private SQLiteDatabase database;
	private Context context;
	private final int bufferSize=1024;
	private File file = null;
	public DatabaseFileHelper(Context con) {
		// 具备上下文
		this.context = con;
		// 设置数据库存放的路径(getPackageName是获得包名)
		packageName = con.getPackageName();
		// 应用的 files 目录 "/data/data/包名/files"
		dataDirectory = con.getFilesDir().getAbsolutePath();
	}

	public void openDatabase() {
		// The copy is "<files directory>/eksp_data.db".
		this.database = this.openDatabaseFile(dataDirectory+"/eksp_data.db");
	}

	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	private SQLiteDatabase openDatabaseFile(String filePath) {
		SQLiteDatabase db = null;
		try {
			file = new File(filePath);
			// An existing copy is kept as is, so a changed raw resource does not replace it.
			if (!(file.exists())) {
				// 读取原始文件数据
				File tmp = new File(filePath + ".tmp");
				InputStream is = this.context.getResources()
						.openRawResource(R.raw.eksp_data);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tmp);
					byte[] buffer = new byte[bufferSize];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} finally {
						is.close();
					}
				}
				// Data is written to a .tmp file and renamed only once complete. An interrupted
				// copy therefore never leaves a file under the final name, and the next call
				// copies again.
				if (!tmp.renameTo(file)) {
					throw new IOException("rename failed");
				}
			}
			Log.e("sqlite", filePath);
			db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
			return db;
		} catch (FileNotFoundException e) {
			Log.e("cc", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("cc", "IO exception");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("cc", "exception " + e.toString());
		}
		// Any failure, including a failed rename, ends here with null, which openDatabase stores.
		return db;
	}
}
