/*
 * Feeds a Gallery with one image view per URL: the URL list is copied into an array when the
 * adapter is built, and each getView call makes a new ImageView, hands it to ImageLoader to fill,
 * sizes it to the screen and optionally applies the theme's gallery background.
 */
package com.mivazo.reddit;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	
	private String[] urlArray = null;
    private int mGalleryItemBackground;
    private Context mContext;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private final ImageLoader imageLoader;
    private final ImageDownloader imageDownloader = new ImageDownloader();
    private int imageQuality;
    private String mBorder;
    
    public ImageAdapter(Context aContext, ArrayList<String> urlList,
    		int iq, String border) {
    	
    	this.mContext = aContext;
    	this.imageQuality = iq;
    	this.mBorder = border;
    	imageLoader = new ImageLoader(mContext, imageQuality);
    	WindowManager mWinMgr = (WindowManager)aContext
    		.getSystemService(Context.WINDOW_SERVICE);
    	mDisplayWidth = mWinMgr.getDefaultDisplay().getWidth();
    	mDisplayHeight = mWinMgr.getDefaultDisplay().getHeight();
    	
        // Reads the theme's gallery item background once; 0 is kept if the attribute is missing,
        // and the TypedArray is recycled right after reading.
        TypedArray attr = aContext.obtainStyledAttributes(R.styleable.GalleryTheme);
        mGalleryItemBackground = attr.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
        attr.recycle();
        
        urlArray = new String[urlList.size()];
        urlList.toArray(urlArray);
	}
    
    public int getCount() {
        return urlArray.length;
    }

    public String getItem(int position) {
        return urlArray[position];
    }

    public long getItemId(int position) {
        // Ids come from the URL's hash, so repeated URLs share an id.
        return urlArray[position].hashCode();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView imageView = new ImageView(mContext);
    	imageLoader.DisplayImage(urlArray[position], imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Small screens take the full width and the height minus 100, e.g. 480x320 gives 480x220;
        // if either side exceeds 600 the view is fixed at 600x600.
        if (mDisplayHeight <= 600 && mDisplayWidth <= 600)
        	imageView.setLayoutParams(new Gallery.LayoutParams(mDisplayWidth, mDisplayHeight-100));	        
	        else
	        	imageView.setLayoutParams(new Gallery.LayoutParams(600, 600));
        
	    // The border is drawn only when the setting equals "show", ignoring case.
	    if (mBorder.equalsIgnoreCase("show"))
	    	imageView.setBackgroundResource(mGalleryItemBackground);
	        return imageView;
    }

    public ImageDownloader getImageDownloader() {
        return this.imageDownloader;
    }

}
