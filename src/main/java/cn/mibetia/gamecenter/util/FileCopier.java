/*
 * Copies a raw resource or an asset into a file at a given path, both sources feeding one
 * streaming routine that creates or overwrites the target.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件拷贝类
 * 
 */
public class FileCopier {

	public static void copyRawResource(Context context, int rawId, String filePath) {
		try {
			// read from res/raw
			InputStream assetStream = context.getResources().openRawResource(rawId);
			copyStream(context, assetStream, filePath);
			// copyStream catches its own IO errors, so this close runs whenever the resource
			// opened.
			assetStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyAsset(Context context, String assetName, String filePath) {
		AssetManager assets = context.getAssets();
		InputStream asset = null;
		try {
			asset = assets.open(assetName);
			copyStream(context, asset, filePath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// asset stays null when open threw, so only a stream that opened is closed.
			if (asset != null) {
				try {
					asset.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void copyStream(Context context, InputStream inputStream, String filePath) {
		try {
			System.out.println("filePath: " + filePath);
			File myDbFile = new File(filePath);
			if (!myDbFile.exists()) { 
				myDbFile.createNewFile();  
			} 
			// FileOutputStream truncates an existing file, so the target holds only the new bytes,
			// copied in 1 KB chunks until read returns -1.
			OutputStream myOutput = new FileOutputStream(myDbFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.close();
		} catch (IOException e) {
			System.out.println("copy " + filePath + " error !");
			e.printStackTrace();
		}

	}

}
