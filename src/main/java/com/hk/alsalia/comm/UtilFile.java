package com.hk.alsalia.comm;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件读写（外部存储）
 */
public class UtilFile {

	/**
	 * Folder of exported files: <external storage>/hk/
	 */
	public static String getSavePath() {
		return Environment.getExternalStorageDirectory() + "/hk/";
	}

	/**
	 * Writes text (UTF-8) to <external storage>/hk/<fileName>.txt, replacing an older file of
	 * that name. False when storage is not mounted or the write fails.
	 */
	public static boolean saveDataToFile(String fileName, String text) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			System.out.println("saveDataToFile: external storage not mounted");
			return false;
		}
		File dir = new File(getSavePath());
		if (!dir.exists() && !dir.mkdirs()) {
			System.out.println("saveDataToFile: can not create " + dir);
			return false;
		}
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName + ".txt")), "UTF-8");
			out.write(text == null ? "" : text);
			out.flush();
			return true;
		} catch (Exception e) {
			System.out.println("saveDataToFile:" + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads dirPath/fileName as UTF-8 text; "" when the file can not be read. With keepLineBreak
	 * the lines are joined by "\n", otherwise run together.
	 */
	public static String readFromFile(String dirPath, String fileName, boolean keepLineBreak) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dirPath, fileName)), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				if (keepLineBreak) {
					sb.append("\n");
				}
			}
		} catch (Exception e) {
			System.out.println("readFromFile:" + e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return sb.toString();
	}
}
