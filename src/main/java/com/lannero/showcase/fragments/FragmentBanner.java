package com.lannero.showcase.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lannero.utils.lanneroUtils;

import lannero.app.R;

public class FragmentBanner extends Fragment {

	private ImageView imgView;
	/**
	 * yScale is a height in pixels, not a factor.
	 */
	private int imgHeight, imgWidth, yScale, height,width;
	private Bitmap newBitmap,bitmap;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
	
		return view;
}
	
	
	/**
	* View created, scale the banner image to the imageView width
	*/
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		imgView = (ImageView)view.findViewById(R.id.phoneImage);
		// Decoded here only to read the source width and height; it is recycled once layout has
		// run.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		

		// Get dimensions of the imageView once it has been laid out
	    final ViewTreeObserver vto = imgView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout()
            {
               
                    // Get the imageview width & height
                    imgWidth = imgView.getWidth();
                    imgHeight = imgView.getHeight();

                    // Before measurement the view reports 0; the listener stays until both sizes
                    // are positive, then removes itself so scaling runs once.
                    if (imgWidth > 0 && imgHeight > 0)
                    {
                    	ViewTreeObserver obs = imgView.getViewTreeObserver();
                    	// removeOnGlobalLayoutListener needs API 16, hence the NewApi suppression
                    	// above.
                    	obs.removeOnGlobalLayoutListener(this);
                    	// Height of the banner once scaled to the imageView width
                        yScale = (height * imgWidth) / width;
                    	
                     // Compute scaling factors x & y
        				float xScale = ((float) imgWidth) / width;
        			    // Integer division truncates: a 640x100 banner in a 1080 px view gives
        			    // yScale 168, xScale 1.6875 and scaleHeight 1.68.
        			    float scaleHeight = ((float) yScale) / height;

        			    // Create matrix for the scaling
        			    Matrix scaleMatrix = new Matrix();
        			    scaleMatrix.setScale(xScale, scaleHeight, 0, 0);
        			   
        			    // The crop below is no taller than the scaled banner, which may be shorter
        			    // than the view.
        			    Bitmap sourceBitmap = lanneroUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.banner, width, height);
        			    // Scale the bitmap with the matrix:
        			    Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, scaleMatrix, true);
        			    
        			    // Create the final bitmap to display inside the view
        			    newBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, imgWidth, Math.min(imgHeight, scaledBitmap.getHeight()), null, false);
        			    imgView.setImageBitmap(newBitmap);
        			   
        			    // Recycle to save memory + nullify to avoid accessing a recycled bitmap
        			    if(bitmap != null) {
        		            if (!bitmap.isRecycled()) {
        		                bitmap.recycle();
        		                bitmap = null;
        		            }
        		        }
        		        
        		        // The crop may be scaledBitmap itself, which is then shown, not recycled
        		        if (scaledBitmap != null && scaledBitmap != newBitmap) {
        		            if (!scaledBitmap.isRecycled()) {
        		                scaledBitmap.recycle();
        		            }
        		        }
        		        if (sourceBitmap != scaledBitmap) {
        		            sourceBitmap.recycle();
        		        }
                      
                      }
                     
            }
        });
        
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy();

		 // Releases the bitmap shown in imgView; it is nulled only when it is recycled here.
		 if(newBitmap != null) {
	            if (!newBitmap.isRecycled()) {
	            	newBitmap.recycle();
	            	newBitmap = null;
	            }
	        }
	}
		
	}
