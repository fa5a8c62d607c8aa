/*
 * Shows a horizontal pager with a banner sample at position 0 and an interstitial sample at
 * position 1, a title and description panel, and a preview panel for each. onCreateView builds the
 * pager, sets the first text, reports a screen view and installs a page listener. That listener
 * hides every panel during a drag and, on settle or idle, shows the text plus the current page's
 * preview panel. onViewCreated wires the banner preview button and three interstitial buttons to
 * their preview activities, and onResume resets panel visibility to the current page. onDetach
 * clears the child fragment manager by reflection, as the native showcase does.
 */
package com.lannero.showcase.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lannero.navigationdrawer.MainActivity;
import com.lannero.previews.bannerPreview;
import com.lannero.previews.interstitialClassicPreview;
import com.lannero.previews.interstitialInteractivePreview;
import com.lannero.previews.interstitialVideoPreview;
import com.lannero.utils.lanneroUtils;

import java.lang.reflect.Field;

import lannero.app.R;

/*
 *  Fragment displaying STANDARD ADS - includes viewpager and animations
 * */

public class FragmentAdShowcaseStandard extends Fragment {

	/**
	 * mState keeps the last scroll state for onPageScrolled. title and title_description are
	 * string resource ids that start on the banner strings and are reassigned from the current
	 * page.
	 */
	private int mState,screenWidth,title = R.string.banner_title,title_description = R.string.banner_description;
	public TextView adTitle;
	public TextView adDescription;
	/**
	 * The listener and onResume show previewLayout for position 0 and interstitialPreviewLayout
	 * for position 1.
	 */
	public LinearLayout adTextLayout, previewLayout, interstitialPreviewLayout;
	public ViewPager mViewPager;
	public ViewPagerAdapterStandardAds standardAdviewPagerAdapter;
	private Button previewBtn,interactiveBtn,videoBtn,imageBtn;
	private String SCREEN_LABEL = "SHOWCASE_STANDARD";
	public TextView standardAdTab,nativeAdTab;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.viewpager_standard, container, false);
		adTitle = (TextView)view.findViewById(R.id.title);
		adDescription = (TextView)view.findViewById(R.id.description);
		adTextLayout = (LinearLayout)view.findViewById(R.id.ad_layout);
		nativeAdTab = (TextView)view.findViewById(R.id.native_ads);
		standardAdTab = (TextView)view.findViewById(R.id.standard_ads);
		previewLayout = (LinearLayout)view.findViewById(R.id.preview_layout);
		previewBtn = (Button)view.findViewById(R.id.preview);
		interstitialPreviewLayout = (LinearLayout)view.findViewById(R.id.preview_layout_interstitial);
		
		interactiveBtn = (Button)view.findViewById(R.id.preview_interactive);
		videoBtn = (Button)view.findViewById(R.id.preview_video);
		imageBtn = (Button)view.findViewById(R.id.preview_image);
		
		// Set the screen label to get GA stats
		MainActivity.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		// The name is set before the hit so that the app view is reported under this label.
		MainActivity.getGaTracker().send(MapBuilder.createAppView().build());
		
		mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
		standardAdviewPagerAdapter = new ViewPagerAdapterStandardAds(getChildFragmentManager());
		mViewPager.setAdapter(standardAdviewPagerAdapter);
		screenWidth = lanneroUtils.getScreenWidth(getActivity());
		mViewPager.setOffscreenPageLimit(3); // keep 3 adjacent pages in memory
		// This gives the same overlap as the native showcase, a margin of minus a fifth of the
		// screen width. A 1080-pixel screen gives a page step of 864 pixels if the pager fills it.
		mViewPager.setPageMargin(-(screenWidth/5));

		
		adTitle.setText(title);
		adDescription.setText(title_description);
		mViewPager.setCurrentItem(0);
		
		// OnPageChangeListerner to get viewPager events, especially onScroll
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageSelected(int position) {
						// nothing
						
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						
						// The window is the same as the native pager's (4 to 860 pixels on a
						// 1080-pixel screen), but this branch also hides the interstitial panel,
						// so no preview panel stays up mid-drag.
						if(positionOffsetPixels > 3 && positionOffsetPixels < (screenWidth-(screenWidth/5))-3 && mState != ViewPager.SCROLL_STATE_SETTLING){
							adTextLayout.setVisibility(View.GONE);
							previewLayout.setVisibility(View.GONE);
							interstitialPreviewLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// The state is recorded first so that onPageScrolled stops hiding once the
						// pager settles.
						mState = state;
						if(state == ViewPager.SCROLL_STATE_SETTLING){
							
							Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
							
							// Only the landing page's preview panel is turned on, and the other
							// one stays hidden from the drag. A position other than 0 or 1 keeps
							// the previous text and shows neither panel.
							if(mViewPager.getCurrentItem() == 0){
								title = R.string.banner_title;
								title_description = R.string.banner_description;
								previewLayout.setVisibility(View.VISIBLE);
								previewLayout.setAnimation(fadeIn);
							}else if(mViewPager.getCurrentItem() == 1){
								title = R.string.interstitial_title;
								title_description = R.string.interstitial_description;
								interstitialPreviewLayout.setVisibility(View.VISIBLE);
								interstitialPreviewLayout.setAnimation(fadeIn);
							}
							
							adTitle.setText(title);
							adDescription.setText(title_description);
							adTextLayout.setVisibility(View.VISIBLE);
							adTextLayout.setAnimation(fadeIn);
							
						}
						
						// The idle branch repeats the settle work without the fade, for a scroll
						// that stops without settling.
						if(state == ViewPager.SCROLL_STATE_IDLE){
						
						if(mViewPager.getCurrentItem() == 0){
							title = R.string.banner_title;
							title_description = R.string.banner_description;
							previewLayout.setVisibility(View.VISIBLE);
						}else if(mViewPager.getCurrentItem() == 1){
							title = R.string.interstitial_title;
							title_description = R.string.interstitial_description;
							interstitialPreviewLayout.setVisibility(View.VISIBLE);
						}
						
						adTitle.setText(title);
						adDescription.setText(title_description);
						adTextLayout.setVisibility(View.VISIBLE);
						
						}
						
					}
					
				});
		
			
		
		return view;
		
	}
	
	
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		// Preview button
				if(mViewPager.getCurrentItem() == 0)
				{
					// The banner button gets its listener only if the pager is at position 0 here,
					// and onCreateView has just set that position.
					previewBtn.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							
							// Intent for first view
							Intent intent = new Intent(getActivity(),bannerPreview.class);
							getActivity().startActivity(intent);
							
							
						}
					
					});
				}
					
				// The three interstitial buttons always get listeners, and each one opens its own
				// preview activity.
				interactiveBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Intent for second view
						Intent intent1 = new Intent(getActivity(),interstitialInteractivePreview.class);
						getActivity().startActivity(intent1);
		
						
					}
				});
				
				videoBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
							Intent intent1 = new Intent(getActivity(),interstitialVideoPreview.class);
							getActivity().startActivity(intent1);
					}
				});
				
				imageBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		
						
							Intent intent1 = new Intent(getActivity(),interstitialClassicPreview.class);
							getActivity().startActivity(intent1);
					}
				});
		
	}

	
	/**
	* Fragment has been detached 
	*/
	@Override
	public void onDetach () {
		super.onDetach();
	
		try {
			// This nulls the private support-library field so that the next
			// getChildFragmentManager call builds a fresh manager, and any failure is rethrown
			// unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			
			
		}catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	
	
	/**
	* Fragment received focus again, display text for current viewPager item
	*/
	@Override
	public void onResume () {
		super.onResume();
		
		// Initially hide all the view specific to other viewPagers 
		previewLayout.setVisibility(View.GONE);
		interstitialPreviewLayout.setVisibility(View.GONE);
		
		// Load animation to show a fade transition on hide/show
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		
		// The text ids are recomputed with the same mapping the listener uses, and the chosen
		// panel fades in.
		if(mViewPager.getCurrentItem() == 0){
			title = R.string.banner_title;
			title_description = R.string.banner_description;
			previewLayout.setVisibility(View.VISIBLE);
			previewLayout.setAnimation(fadeIn);
		}else if(mViewPager.getCurrentItem() == 1){
			title = R.string.interstitial_title;
			title_description = R.string.interstitial_description;
			interstitialPreviewLayout.setVisibility(View.VISIBLE);
			interstitialPreviewLayout.setAnimation(fadeIn);
		}
		
		adTitle.setText(title);
		adDescription.setText(title_description);
	
	}
			
}
