/*
 * Declares what an algorithm implementation must offer: feeding sensor entities, reloading a
 * script by path and version, pushing settings, and reading results. It also supplies two static
 * helpers that copy a file or a stream into a destination file and report success as a boolean.
 * copyFile opens the source and hands it to copyStream, which closes every stream it was given
 * before returning.
 */
package com.calbenex.diapersapp.algorithm;

import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Describe 算法基类
 */
public abstract class AlgorithmBase {

	/**
	 * Package-private, so only classes in this package can turn a script stream into text.
	 */
	abstract String decrypt(InputStream inputStream); //算法文件解密

	public abstract void saveParams();

	public abstract void setListener(AlgorithmListener listener);

	public abstract void inputData(BlueDataEntity entity, boolean isLive);

	public abstract void reload(String path, int version);

	public abstract void reset();

	public abstract void onHardwareChanged();

	public abstract void setSensitivity();

	public abstract void setSensorType();

	public abstract void onChangedByHand();

	public abstract AnalysisData getAnalysisData();

	public abstract BlueDataEntity getLastData();

	abstract void init();

	/**
	 * Returns false without creating or touching newFile when oldFile is missing or has length 0.
	 * Otherwise the opened stream passes to copyStream, which closes it.
	 */
	public static boolean copyFile(File oldFile, File newFile) {
		if (oldFile.exists()) {
			if (oldFile.length() == 0) {
				return false;
			}
			try {
				FileInputStream inputStream = new FileInputStream(oldFile);
				return copyStream(inputStream, newFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * A null stream returns false before newFile is opened, so an existing destination is not
	 * truncated. Otherwise it copies in 1024-byte chunks until read returns -1. The finally block
	 * closes both streams on success or failure, so the caller must not reuse inputStream
	 * afterwards.
	 */
	public static boolean copyStream(InputStream inputStream, File newFile) {

		FileOutputStream out = null;
		if (inputStream == null) {
			return false;
		}
		try {
			out = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
