/*
 * Runs the ad showcase screen, where one ViewPager switches between a native-ads adapter and a
 * standard-ads adapter, and the title, description and preview buttons follow the selected tab and
 * page. onCreateView only binds views and seeds the title ids, and onViewCreated then builds the
 * native pager and wires the two tabs. Each tab switch saves the outgoing tab's page, flips
 * isNative, rebuilds the pager with a fresh adapter and page listener, rewires the preview
 * buttons, and restores the incoming tab's saved page and text. The shared fields title and
 * title_description hold string resource ids, and each step rewrites them before they are shown.
 */
package com.lannero.navigationdrawer;

import android.content.Intent;
import android.graphics.Color;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.lannero.previews.bannerPreview;
import com.lannero.previews.interstitialClassicPreview;
import com.lannero.previews.interstitialInteractivePreview;
import com.lannero.previews.interstitialVideoPreview;
import com.lannero.previews.mobSearchPreview;
import com.lannero.previews.mobstreamPreview;
import com.lannero.previews.mobwallPreview;
import com.lannero.previews.mobwidgetPreview;
import com.lannero.showcase.fragments.ViewPagerAdapterNativeAds;
import com.lannero.showcase.fragments.ViewPagerAdapterStandardAds;
import com.lannero.utils.lanneroUtils;

import java.lang.reflect.Field;

import lannero.app.R;

public class FragmentShowcaseButton extends SherlockFragment {
	// Ad Title
	public TextView adTitle;
	// Ad Description
	public TextView adDescription;
	// Ad Text Layout
	public LinearLayout adTextLayout;
	// Standard Ads Tab
	public TextView standardAdTab;
	//Native Ads Tab
	public TextView nativeAdTab;
	// preview layout
	public LinearLayout previewLayout;
	// preview button
	private Button previewBtn;
	// interstitial preview layout
	private Button interactiveBtn;
	// video button
	private Button videoBtn;
	// image button
	private Button imageBtn;
	// interstitial preview layout
	public LinearLayout interstitialPreviewLayout;
	// true while the native ads tab is shown
	private Boolean isNative=true;
	//ad title
	private int title;
	//ad description
	private int title_description=0;
	/**
	 * Both adapters are attached to this single pager in turn; the listeners and preview buttons
	 * read its current item to decide which strings and preview screen apply.
	 */
	public ViewPager mViewPager;
	//screen width
	private int screenWidth;
	// page shown in each tab when switching tabs
	private int tempNativeItem;
	/**
	 * Both saved pages start at 0 and each is written only when leaving its tab, so the first
	 * switch to the standard tab opens page 0.
	 */
	private int tempStandardItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are only bound here; adapters and listeners are set up in onViewCreated, which
		// runs after this returns, so the fields it uses are already assigned.
		View v = inflater.inflate(R.layout.viewpager_main, container, false);
		
		nativeAdTab = (TextView) v.findViewById(R.id.native_ads);
		standardAdTab = (TextView) v.findViewById(R.id.standard_ads);
		adTitle = (TextView) v.findViewById(R.id.title);
		adDescription = (TextView) v.findViewById(R.id.description);
		adTextLayout = (LinearLayout) v.findViewById(R.id.ad_layout);
		
		//button for preview in native ads
		previewLayout = (LinearLayout) v.findViewById(R.id.preview_layout);
		previewBtn = (Button) v.findViewById(R.id.preview);
		
		//button for preview in standard ads
		interstitialPreviewLayout = (LinearLayout) v.findViewById(R.id.preview_layout_interstitial);
		interactiveBtn = (Button) v.findViewById(R.id.preview_interactive);
		videoBtn = (Button) v.findViewById(R.id.preview_video);
		imageBtn = (Button) v.findViewById(R.id.preview_image);
		
		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		
		screenWidth = lanneroUtils.getScreenWidth(getActivity());
		
		//initialize ViewPager Ad Title & Description
		title= R.string.mobstream_title;
		// These seed the text that viewNativeAd shows for the first page before any scroll event
		// updates it.
		title_description = R.string.mobstream_description;
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The native tab is built first because isNative starts true, so the setButton call inside
		// it wires the native preview button.
		viewNativeAd();
		
		standardAdTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isNative){
					// The guard ignores taps on the tab already shown. The outgoing page is saved
					// before the flag flips, and the flag flips before viewStandardAd because
					// setButton reads isNative to choose which buttons to wire.
					tempNativeItem = mViewPager.getCurrentItem();
					isNative=false;
					viewStandardAd();
					standardAdTab.setTextColor(Color.parseColor("#ffffff"));
					standardAdTab.setBackgroundColor(Color.parseColor("#505050"));
					nativeAdTab.setTextColor(Color.parseColor("#929292"));
					nativeAdTab.setBackgroundColor(Color.parseColor("#484848"));
					// standardResume runs after the new adapter is in place, so setCurrentItem
					// restores the saved page and its text replaces whatever title viewStandardAd
					// displayed.
					standardResume();
				}
			}
		});
		
		nativeAdTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isNative){
					// This mirrors the standard tab: the standard page is saved, and nativeResume
					// then restores the native page and shows the native preview row.
					tempStandardItem = mViewPager.getCurrentItem();
					isNative=true;
					viewNativeAd();
					nativeAdTab.setTextColor(Color.parseColor("#ffffff"));
					nativeAdTab.setBackgroundColor(Color.parseColor("#505050"));
					standardAdTab.setTextColor(Color.parseColor("#929292"));
					standardAdTab.setBackgroundColor(Color.parseColor("#484848"));
					nativeResume();
				}
				
			}
		});
		
		
	}

	/**
	 * Resets the pager to a new native adapter on page 0; it is called once at start and on each
	 * switch back from the standard tab.
	 */
	private void viewNativeAd() {
		mViewPager.destroyDrawingCache();
		setButton();
		
		// A new adapter is made on each call, on the same child fragment manager.
		final ViewPagerAdapterNativeAds nativeAdviewPagerAdapter = new ViewPagerAdapterNativeAds(
				getChildFragmentManager());

		mViewPager.setAdapter(nativeAdviewPagerAdapter);
		screenWidth = lanneroUtils.getScreenWidth(getActivity());

		// Change your off screen limit depending on the number of views you
		// have
		mViewPager.setOffscreenPageLimit(3);

		// The negative margin makes neighbouring pages overlap the current one; for a 1080 px
		// screen the margin is -(1080 / 5) = -216 px.
		mViewPager.setPageMargin(-(screenWidth / 5));

		adTitle.setText(title);
		
		adDescription.setText(title_description);
		
		mViewPager.setCurrentItem(0);
		
		// Whenever a new main view is selected change the title and description
		// using animations
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentFragment) {}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Hides the text and preview row once a drag passes a few pixels but before the
				// page is almost settled: with a width of 1080 the window is 4 to 860 px, because
				// 1080 - (216 + 3) = 861 is excluded.
				if (positionOffsetPixels > 3
						&& positionOffsetPixels < screenWidth
								- (screenWidth / 5 + 3)) {
					adTextLayout.setVisibility(View.GONE);
					previewLayout.setVisibility(View.GONE);
					
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// load the animation
					Animation fadeIn = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_in);

					// Pages past index 3 match no branch, so the previous title and description
					// ids stay on screen.
					if (mViewPager.getCurrentItem() == 0) {
						title = R.string.mobstream_title;
						title_description = R.string.mobstream_description;
						
					} else if (mViewPager.getCurrentItem() == 1) {
						title = R.string.mobsearch_title;
						title_description = R.string.mobsearch_description;
					} else if (mViewPager.getCurrentItem() == 2) {
						title = R.string.mobwall_title;
						title_description = R.string.mobwall_description;
					} else if (mViewPager.getCurrentItem() == 3) {
						title = R.string.mobwidget_title;
						title_description = R.string.mobwidget_description;
					}
					
					// set the new title and description and load visibility and
											// animation
					adTitle.setText(title);
					adDescription.setText(title_description);
					adTextLayout.setVisibility(View.VISIBLE);
					adTextLayout.setAnimation(fadeIn);
					previewLayout.setVisibility(View.VISIBLE);
					previewLayout.setAnimation(fadeIn);
				}
			}
		});

	}

	private void viewStandardAd() {
		mViewPager.destroyDrawingCache();
		// isNative is already false when this runs, so setButton wires the standard preview
		// buttons.
		setButton();
		
		final ViewPagerAdapterStandardAds standardAdviewPagerAdapter = new ViewPagerAdapterStandardAds(
				getChildFragmentManager());

		mViewPager.setAdapter(standardAdviewPagerAdapter);
		screenWidth = lanneroUtils.getScreenWidth(getActivity());

		// Change your off screen limit depending on the number of views you
		// have
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setPageMargin(-(screenWidth / 5));

		adTitle.setText(title);
		
		adDescription.setText(title_description);
		
		mViewPager.setCurrentItem(0);
		
		// Whenever a new main view is selected change the title and description
		// using animations
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (positionOffsetPixels > 3
						&& positionOffsetPixels < screenWidth
								- (screenWidth / 5 + 3)) {
					adTextLayout.setVisibility(View.GONE);
					previewLayout.setVisibility(View.GONE);
					// The standard listener also hides the interstitial row, because on this tab
					// either preview row may be visible.
					interstitialPreviewLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// load the animation
					Animation fadeIn = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_in);

					// Only pages 0 and 1 have text here: page 0 shows the single preview button
					// and page 1 shows the three-button interstitial row, each fading in.
					if (mViewPager.getCurrentItem() == 0) {
						//preview button
						title = R.string.banner_title;
						title_description = R.string.banner_description;
						previewLayout.setVisibility(View.VISIBLE);
						previewLayout.setAnimation(fadeIn);
						
					} else if (mViewPager.getCurrentItem() == 1) {
						//preview layout
						title = R.string.interstitial_title;
						title_description = R.string.interstitial_description;
						interstitialPreviewLayout.setVisibility(View.VISIBLE);
						interstitialPreviewLayout.setAnimation(fadeIn);
					}
					
					// set the new title and description and load visibility and
											// animation
					adTitle.setText(title);
					adDescription.setText(title_description);
					adTextLayout.setVisibility(View.VISIBLE);
					adTextLayout.setAnimation(fadeIn);
				}
			}
		});

	}
	
	/**
	 * Rewires the preview buttons for the tab that isNative names. setOnClickListener replaces any
	 * earlier listener, so each button keeps only the latest one; in the native branch the
	 * interstitial buttons keep whatever listener they had.
	 */
	private void setButton(){
		if(isNative){
			previewBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The page index picks the preview activity: page 2 opens mobwallPreview, and
					// any index outside 0 to 3 falls back to mobstreamPreview, the same as page 0.
					int currentFragment = mViewPager.getCurrentItem();
					switch(currentFragment){
					case 0:
						Intent intent = new Intent(getActivity(), mobstreamPreview.class);
						getActivity().startActivity(intent);
						break;
					case 1:
						Intent intent1 = new Intent(getActivity(), mobSearchPreview.class);
						getActivity().startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(getActivity(), mobwallPreview.class);
						getActivity().startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(getActivity(), mobwidgetPreview.class);
						getActivity().startActivity(intent3);
						break;
					default:
						Intent intent4 = new Intent(getActivity(), mobstreamPreview.class);
						getActivity().startActivity(intent4);
					}
					
				}
			});
		} else{
			// in the standard tab the preview button is only shown on the banner page
			previewBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), bannerPreview.class);
					getActivity().startActivity(intent);
				}
			});
			
			interactiveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), interstitialInteractivePreview.class);
					getActivity().startActivity(intent);
				}
			});
			
			videoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), interstitialVideoPreview.class);
					getActivity().startActivity(intent);
				}
			});
			
			imageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), interstitialClassicPreview.class);
					getActivity().startActivity(intent);
				}
			});
			
		}
	}
	
	/**
	 * This runs after viewNativeAd has set page 0, so a saved page of 2 moves the pager to page 2
	 * and the branches below pick its texts. The interstitial row is hidden because it belongs to
	 * the standard tab.
	 */
	private void nativeResume(){
		mViewPager.setCurrentItem(tempNativeItem);
		previewLayout.setVisibility(View.VISIBLE);
		interstitialPreviewLayout.setVisibility(View.GONE);
		
		if (mViewPager.getCurrentItem() == 0) {
			title = R.string.mobstream_title;
			title_description = R.string.mobstream_description;
			
		} else if (mViewPager.getCurrentItem() == 1) {
			title = R.string.mobsearch_title;
			title_description = R.string.mobsearch_description;
		} else if (mViewPager.getCurrentItem() == 2) {
			title = R.string.mobwall_title;
			title_description = R.string.mobwall_description;
		} else if (mViewPager.getCurrentItem() == 3) {
			title = R.string.mobwidget_title;
			title_description = R.string.mobwidget_description;
		}
		
		adTitle.setText(title);
		adDescription.setText(title_description);
	}
	
	/**
	 * Both preview rows are hidden first, and only the one matching the restored page is shown
	 * with a fade. A saved page outside 0 and 1 leaves both hidden and keeps the previous title
	 * ids.
	 */
	private void standardResume(){
		mViewPager.setCurrentItem(tempStandardItem);
		previewLayout.setVisibility(View.GONE);
		interstitialPreviewLayout.setVisibility(View.GONE);
		
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		
		if (mViewPager.getCurrentItem() == 0) {
			title = R.string.banner_title;
			title_description = R.string.banner_description;
			previewLayout.setVisibility(View.VISIBLE);
			previewLayout.setAnimation(fadeIn);
			
		} else if (mViewPager.getCurrentItem() == 1) {
			title = R.string.interstitial_title;
			title_description = R.string.interstitial_description;
			interstitialPreviewLayout.setVisibility(View.VISIBLE);
			interstitialPreviewLayout.setAnimation(fadeIn);
		}
		
		adTitle.setText(title);
		adDescription.setText(title_description);
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// reset the nested fragment manager so it is not reused after detaching
		try {
			// The field is found by name on the support Fragment class; a missing field or denied
			// access is rethrown from onDetach as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
