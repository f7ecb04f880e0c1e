/*
 * Multipart file body that uploads a picture re-encoded as JPEG at quality 50, and sends the raw
 * file bytes instead when decoding or compression fails.
 */
package com.ixlerel.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class BitmapCompressFileBody extends FileBody{

	public BitmapCompressFileBody(File file, String mimeType) {
		super(file, mimeType);
	}

	/**
	 * The compressed picture's size is known only once it is written, so the length is unknown.
	 */
	@Override
	public long getContentLength() {
		return -1;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A file that cannot be decoded gives a null bitmap, so the compress call throws and the
		// catch sends the original file instead.
		try {
			Bitmap bm = BitmapFactory.decodeFile(getFile().getAbsolutePath());
			boolean success = bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
			if (!success) {
				super.writeTo(out);
			}else{
				out.flush();
			}
		} catch (Exception e) {
			super.writeTo(out);
		}
		
	}
}
