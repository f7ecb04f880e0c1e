package com.ixlerel.android.utils.task;

import android.os.Environment;
import android.util.Log;

import com.ixlerel.android.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Basic disk cache implementation. This class provides basic caching
 * functionality using the file system. It does not, however, provide any
 * management over access so care should be taken to ensure usage does not cause
 * problems.
 */
public class BasicDiskCache implements DiskCache {

    /**
     * The .nomedia marker file tells the Android media scanner to skip the cache directory.
     */
    private static final String NOMDEIA = ".nomedia";
    private File mStorageDirectory;

    /**
     * {@inheritDoc}
     */
    public boolean exists(String hash) {
        return getFile(hash).exists();
    }

    /**
     * Creates the cache in a directory on external storage.
     * 
     * @param externalStorageDir Directory below the external storage root.
     * @param appName Name of the cache directory inside it.
     */
    public BasicDiskCache(String externalStorageDir, String appName) {
        // The directory is created before mStorageDirectory is set, and cleanupSimple runs last
        // because it lists mStorageDirectory.
        File baseDirectory = new File(Environment.getExternalStorageDirectory(), externalStorageDir);
        File storageDirectory = new File(baseDirectory, appName);
        createDirectory(storageDirectory);
        mStorageDirectory = storageDirectory;
        cleanupSimple();
    }

	/**
	 * Throws if either the directory or the .nomedia file cannot be created, so a constructed
	 * cache always has both.
	 */
	private void createDirectory(File storageDirectory) {
		if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        File nomediaFile = new File(storageDirectory, NOMDEIA);
        if (!nomediaFile.exists()) {
            try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG, "Unable to create .nomedai file for some reason.", e);
				throw new IllegalStateException(
                        "Unable to create nomedia file.");
			}
        }
        
		if (! (storageDirectory.isDirectory() && nomediaFile.exists()) ) {
			throw new RuntimeException("Unable to create storage directory and nomedia file.");
		}
	}

    /**
     * {@inheritDoc}
     * @throws IOException 
     */
    public InputStream getInputStream(String hash) throws IOException {
        return new FileInputStream(getFile(hash));
    }

    /**
     * The hash is used directly as the file name, so it must be a valid single path segment.
     */
    public File getFile(String hash) {
        return new File(mStorageDirectory.toString() + File.separator + hash);
    }

    /**
     * {@inheritDoc}
     */
    public void store(String hash, InputStream is) {

        // Copies in 2048-byte chunks. Failures are logged, not thrown. The caller's input stream
        // is not closed here; the file is, also on a failure.
        BufferedInputStream bis = new BufferedInputStream(is, 8192);
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(
                    new FileOutputStream(getFile(hash)), 8192);
            byte[] b = new byte[2048];
            int n;
            while ((n = bis.read(b)) > 0) {
                os.write(b, 0, n);
            }
            os.close();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG,
                    "sotre faield to store : " + hash, e);
            try {
                if (os != null)
                    os.close();
            } catch (IOException ignored) {
            }
        }
    }
    
    public void clear(){
        
    }
    
    public void cleanup(){

    }
    
    /**
     * {@inheritDoc}
     */
    public void invalide(String uri) {
        // Deleting a file that does not exist is ignored.
        getFile(uri).delete();
    }

    /**
     * Deletes the last 50 listed files once the cache holds more than 1000.
     */
    public void cleanupSimple() {
        String[] childern = mStorageDirectory.list();
        if (childern != null && childern.length > 1000) {
            for (int i = childern.length - 1, min = i - 50; i > min; i--) {
                File file = new File(mStorageDirectory, childern[i]);
                file.delete();
            }
        }
    }
}
