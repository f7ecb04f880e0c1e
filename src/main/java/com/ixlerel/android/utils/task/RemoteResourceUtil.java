/*
 * Fills ImageViews from images that a RemoteResourceManager holds, keyed by Uri. Each fill method
 * reads the stored bytes, decodes them and shows them with corners rounded by 5.0f. On a read
 * failure, most of the methods ask the manager to fetch the resource unless it already exists, so
 * a later fill can succeed. The methods differ in which failures they catch, whether undecodable
 * data is discarded, and what the view shows in the meantime.
 */
package com.ixlerel.android.utils.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixlerel.android.R;
import com.ixlerel.android.utils.ImageUtils;
import com.ixlerel.android.utils.StaticMapUrlBuilder;
import com.ixlerel.model.Geo;

import java.io.IOException;
import java.io.InputStream;

public class RemoteResourceUtil {

    /**
     * profileImageThumb is the avatar address, parsed here as a Uri.
     */
    public static void fillAvatar(RemoteResourceManager remoteResourceManager, ImageView view, String profileImageThumb) {
        Uri profileImageUri = Uri.parse(profileImageThumb);
        InputStream is;
        try {
            is = remoteResourceManager.getInputStream(profileImageUri);        
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // A null bitmap means the stored bytes are not a decodable image. The entry is
            // invalidated, and the exception sends control to the catch below, which requests a
            // new copy if the manager no longer reports it as existing.
            if (is != null && bitmap == null) {
                remoteResourceManager.invalide(profileImageUri);
                throw new RuntimeException("need request the avatar");
            }
            
            view.setImageBitmap(ImageUtils.createRoundedBitmap(bitmap, 5.0f));
        } catch (Exception e) {
        	e.printStackTrace();
            if (!remoteResourceManager.exists(profileImageUri)) {
                remoteResourceManager.request(profileImageUri);
            }
            view.setImageResource(R.drawable.default_icon);
        }
    }

    /**
     * The view becomes VISIBLE only on success. After an IOException its state is left unchanged
     * and only a fetch is requested.
     */
    public static void fillStaticMapView(RemoteResourceManager remoteResourceManager, ImageView view, Geo location) {
        StaticMapUrlBuilder mapBuilder = new StaticMapUrlBuilder(location.toString());
        Uri mapUri = Uri.parse(mapBuilder.toString());
        InputStream is;
        try {
            is = remoteResourceManager.getInputStream(mapUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // The catch below takes only IOException, so this RuntimeException reaches the caller
            // after the entry has been invalidated.
            if (is != null && bitmap == null) {
                remoteResourceManager.invalide(mapUri);
                throw new RuntimeException("need request the avatar");
            }
            
            view.setImageBitmap(ImageUtils.createRoundedBitmap(bitmap, 5.0f));
            view.setVisibility(View.VISIBLE);
            
        } catch (IOException e) {
            if (!remoteResourceManager.exists(mapUri)) {
                remoteResourceManager.request(mapUri);
            }
        }        
    }
    
    /**
     * Builds the map URL from the location's text and delegates, so a failure requests no fetch.
     */
    public static void fillStaticMapViewOnly(RemoteResourceManager remoteResourceManager, ImageView view, Geo location) {
        StaticMapUrlBuilder mapBuilder = new StaticMapUrlBuilder(location.toString());   
        fillImageViewOnly(remoteResourceManager, view, mapBuilder.toString());
    }
    
    /**
     * Same flow as fillStaticMapView, for any URL string.
     */
    public static void fillImageView(RemoteResourceManager remoteResourceManager, ImageView view, String url) {
        Uri uri = Uri.parse(url);
        InputStream is;
        try {
            is = remoteResourceManager.getInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (is != null && bitmap == null) {
                remoteResourceManager.invalide(uri);
                throw new RuntimeException("need request the avatar");
            }
            view.setImageBitmap(ImageUtils.createRoundedBitmap(bitmap, 5.0f));
            view.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            if (!remoteResourceManager.exists(uri)) {
                remoteResourceManager.request(uri);
            }
        }
    }
    
    /**
     * Decodes and shows whatever is stored. On an IOException it does nothing: no fetch and no
     * visibility change. Callers that need a download must request it themselves.
     */
    public static void fillImageViewOnly(RemoteResourceManager remoteResourceManager, ImageView view, String url) {
        Uri uri = Uri.parse(url);
        InputStream is;
        try {
            is = remoteResourceManager.getInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            view.setImageBitmap(ImageUtils.createRoundedBitmap(bitmap, 5.0f));
            view.setVisibility(View.VISIBLE);
        } catch (IOException e) {
        }
    }
}
