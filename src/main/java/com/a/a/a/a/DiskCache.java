package com.a.a.a.a;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of images.
 */
public interface DiskCache {
	/** Returns root directory of disk cache */
	File getDirectory();

	/** Returns file of cached image */
	File get(String imageUri);

	/**
	 * Saves image stream in the disk cache.
	 * 
	 * @param imageUri
	 *            Original image URI
	 * @param imageStream
	 *            Input stream of image
	 * @param listener
	 *            Listener of saving progress
	 * @throws IOException
	 *             if there is an error writing to the file
	 */
	boolean save(String imageUri, InputStream imageStream, com.nostra13.universalimageloader.utils.IoUtils.CopyListener listener)
			throws IOException;

	/**
	 * Saves Bitmap in the disk cache.
	 * 
	 * @param imageUri
	 *            Original image URI
	 * @param bitmap
	 *            Bitmap to save
	 * @throws IOException
	 *             if there is an I/O error writing to the file
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/**
	 * Removes image file associated with incoming URI.
	 * 
	 * @param imageUri
	 *            Original image URI
	 */
	boolean remove(String imageUri);

	/** Closes disk cache. */
	void close();

	/** Clears disk cache. */
	void clear();

	String hQ();
}
