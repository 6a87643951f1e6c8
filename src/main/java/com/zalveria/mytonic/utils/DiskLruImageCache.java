/*
 * Stores bitmaps as compressed files in one directory, one file per key. After each put it deletes
 * the least recently modified files to keep the directory's total size near a byte limit. Reads
 * update a file's modification time, and that is what makes the eviction order
 * least-recently-used. The public methods are synchronized on the instance.
 */
package com.zalveria.mytonic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskLruImageCache {

	private File diskCacheDir;
	private int diskCacheSize;
	private Bitmap.CompressFormat compressFormat;
	private int compressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		File cacheDir = null;
		// The external cache directory is used when media is mounted or storage is not removable;
		// the internal cache directory is the fallback whenever that step yields null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) {
			cacheDir = Utils.getExternalCacheDir(context);
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		this.diskCacheDir = new File(cacheDir, uniqueName);
		this.diskCacheDir.mkdirs();
		this.diskCacheSize = diskCacheSize;
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
	}

	public synchronized boolean containsKey(String key) {
		return new File(diskCacheDir, key).isFile();
	}

	public synchronized Bitmap getBitmap(String key) {
		File file = new File(diskCacheDir, key);
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void put(String key, Bitmap data) {
		if (data == null) {
			return;
		}
		// Each image is written to key.tmp first and then renamed into place, so a partly written
		// image never sits under the key itself; on IOException the temporary file is deleted.
		File tmp = new File(diskCacheDir, key + ".tmp");
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), Utils.IO_BUFFER_SIZE);
			try {
				data.compress(compressFormat, compressQuality, out);
			} finally {
				out.close();
			}
			tmp.renameTo(new File(diskCacheDir, key));
		} catch (IOException e) {
			tmp.delete();
		}
		trimToSize();
	}

	private void trimToSize() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		// Files are deleted oldest first. Example: with a limit of 100 and files of 60, 50 and 40
		// bytes, oldest to newest (150 in all), only the 60-byte file goes, leaving 90.
		for (int i = 0; size > diskCacheSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
