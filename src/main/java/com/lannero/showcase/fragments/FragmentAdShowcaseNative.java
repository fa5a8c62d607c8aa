/*
 * Shows a horizontal pager of native ad samples, with a title and description panel and a preview
 * button below it. onCreateView builds the pager, sets the first text and reports a screen view to
 * the analytics tracker. onViewCreated makes the button open the preview activity for the current
 * page. onActivityCreated adds a page listener that hides both panels during a drag and restores
 * them with the current page's text once the pager settles or stops. The title fields hold string
 * resource ids shared by these callbacks and onResume, and onDetach clears the library's private
 * child fragment manager by reflection.
 */
package com.lannero.showcase.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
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
import com.lannero.previews.mobSearchPreview;
import com.lannero.previews.mobstreamPreview;
import com.lannero.previews.mobwallPreview;
import com.lannero.previews.mobwidgetPreview;
import com.lannero.utils.lanneroUtils;

import java.lang.reflect.Field;

import lannero.app.R;

/*
 *  Fragment displaying NATIVE ADS - includes viewpager and animations
 * */
public class FragmentAdShowcaseNative extends Fragment{

	/**
	 * mState holds the last state passed to onPageScrollStateChanged so that onPageScrolled can
	 * tell a settle from a drag. title and title_description are string resource ids that start on
	 * the position-0 strings and are reassigned from the current page before each text update.
	 */
	private int mState,screenWidth,title = R.string.mobstream_title,title_description = R.string.mobstream_description;
	public TextView adTitle;
	public TextView adDescription;
	public LinearLayout adTextLayout, previewLayout;
	public ViewPager mViewPager;
	public ViewPagerAdapterNativeAds nativeAdviewPagerAdapter;
	private Button previewBtn;
	private String SCREEN_LABEL = "SHOWCASE_NATIVE";
	public PagerTitleStrip adText;
	public TextView standardAdTab,nativeAdTab;
	
	
	/**
	* Lifecycle override
	*/
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.viewpager_native, container, false);
		adTitle = (TextView)view.findViewById(R.id.title);
		adDescription = (TextView)view.findViewById(R.id.description);
		adTextLayout = (LinearLayout)view.findViewById(R.id.ad_layout);
		nativeAdTab = (TextView)view.findViewById(R.id.native_ads);
		standardAdTab = (TextView)view.findViewById(R.id.standard_ads);
		previewLayout = (LinearLayout)view.findViewById(R.id.preview_layout);
		previewBtn = (Button)view.findViewById(R.id.preview);
		
		
		// Set up viewPager
		mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
		nativeAdviewPagerAdapter = new ViewPagerAdapterNativeAds(getChildFragmentManager()); // get childfragmentManager because nested
		mViewPager.setAdapter(nativeAdviewPagerAdapter);
		screenWidth = lanneroUtils.getScreenWidth(getActivity());
		mViewPager.setOffscreenPageLimit(3); // keep 3 adjacent pages in memory
		// A negative margin of a fifth of the screen width pulls the neighbouring pages into view.
		// If the pager spans the screen, a 1080-pixel width gives a margin of -216 and a page step
		// of 864 pixels, which is the span onPageScrolled tests against.
		mViewPager.setPageMargin(-(screenWidth/5));
		
		// Initialise btn and text
		adTitle.setText(title);
		adDescription.setText(title_description);
		mViewPager.setCurrentItem(0);
		
		// Set the screen label to get GA stats
		MainActivity.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		// The screen name is set on the tracker first so that the app-view hit sent here carries
		// it.
		MainActivity.getGaTracker().send(MapBuilder.createAppView().build());
		
		return view;
	}
	
	
	/**
	* View has been created, set up the preview button
	*/
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		// Preview button
		previewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Show View Pager items condition = > depends on which view pager is seen
				int currentItem = mViewPager.getCurrentItem();
				// Positions 0 to 3 each open their own preview activity, and any other position
				// falls back to the stream preview, the same as position 0.
				switch(currentItem){
				case 0:
					Intent intent = new Intent(getActivity(),mobstreamPreview.class);
					getActivity().startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent(getActivity(),mobSearchPreview.class);
					getActivity().startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(getActivity(),mobwallPreview.class);
					getActivity().startActivity(intent2);
					break;
				case 3:
					Intent intent3 = new Intent(getActivity(),mobwidgetPreview.class);
					getActivity().startActivity(intent3);
					break;
				default:
					Intent default_intent = new Intent(getActivity(),mobstreamPreview.class);
					getActivity().startActivity(default_intent);
			}
				
			}
		});
		
		
	}
	
	
	/**
	* Activity has been created, change text content AND buttons visibility (depending onScroll)
	*/
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// OnPageChangeListerner to get viewPager events, especially onScroll
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// nothing
				
			}

			// Hide the AdLayout & preview while currently scrolling between pages 
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// The panels are hidden only while the offset is more than 3 pixels from either
				// end of a page step and the pager is not settling, which on a 1080-pixel screen
				// means 4 to 860 pixels. Skipping the settling phase keeps the scroll callbacks
				// that follow a settle from hiding the panels that were just faded in.
				if(positionOffsetPixels > 3 && positionOffsetPixels < screenWidth-(screenWidth/5)-3 && mState != ViewPager.SCROLL_STATE_SETTLING){
					adTextLayout.setVisibility(View.GONE);
					previewLayout.setVisibility(View.GONE);
				}
			}
			// Will change values of the views, depending on viewPager state & visibility
			// When settling => show views. When scrolling => hide them
			@Override
			public void onPageScrollStateChanged(int state) {
				// The state is stored before anything else so that later onPageScrolled calls see
				// the new value.
				mState = state;
				if(state == ViewPager.SCROLL_STATE_SETTLING){
					
					Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					
					// Settings on which viewPager is visible, get infos
					if(mViewPager.getCurrentItem() == 0){
						title = R.string.mobstream_title;
						title_description = R.string.mobstream_description;
					}else if(mViewPager.getCurrentItem() == 1){
						title = R.string.mobsearch_title;
						title_description = R.string.mobsearch_description;
					}else if (mViewPager.getCurrentItem() == 2){
						title = R.string.mobwall_title;
						title_description = R.string.mobwall_description;
					}else if (mViewPager.getCurrentItem() == 3){
						title = R.string.mobwidget_title;
						title_description = R.string.mobwidget_description;
					}
					
					// And apply changes
					adTitle.setText(title);
					adDescription.setText(title_description);
					adTextLayout.setVisibility(View.VISIBLE);
					adTextLayout.setAnimation(fadeIn);
					previewLayout.setVisibility(View.VISIBLE);
					previewLayout.setAnimation(fadeIn);
				}
				
				// The idle branch refreshes the text and shows the panels without animation, which
				// covers a scroll that comes to rest without passing through settling.
				if(state == ViewPager.SCROLL_STATE_IDLE){
				
				if(mViewPager.getCurrentItem() == 0){
					title = R.string.mobstream_title;
					title_description = R.string.mobstream_description;
				}else if(mViewPager.getCurrentItem() == 1){
					title = R.string.mobsearch_title;
					title_description = R.string.mobsearch_description;
				}else if (mViewPager.getCurrentItem() == 2){
					title = R.string.mobwall_title;
					title_description = R.string.mobwall_description;
				}else if (mViewPager.getCurrentItem() == 3){
					title = R.string.mobwidget_title;
					title_description = R.string.mobwidget_description;
				}
				
				adTitle.setText(title);
				adDescription.setText(title_description);
				adTextLayout.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.VISIBLE);
				}
				
			}
			
		});
		
		
	}
	
	
	/**
	* Fragment received focus again, display text for current viewPager item
	*/
	@Override
	public void onResume () {
		super.onResume();
		// The text ids are rebuilt from the current page rather than taken from the fields, using
		// the same position mapping as the scroll listener.
		if(mViewPager.getCurrentItem() == 0){
			title = R.string.mobstream_title;
			title_description = R.string.mobstream_description;
		}else if(mViewPager.getCurrentItem() == 1){
			title = R.string.mobsearch_title;
			title_description = R.string.mobsearch_description;
		}else if (mViewPager.getCurrentItem() == 2){
			title = R.string.mobwall_title;
			title_description = R.string.mobwall_description;
		}else if (mViewPager.getCurrentItem() == 3){
			title = R.string.mobwidget_title;
			title_description = R.string.mobwidget_description;
		}
		
		adTitle.setText(title);
		adDescription.setText(title_description);
	
	}
	
	
	
	/**
	* Fragment has been detached 
	*/
	@Override
	public void onDetach () {
		super.onDetach();
	
		try {
			// Setting this private support-library field to null makes a later
			// getChildFragmentManager call create a new manager instead of reusing the one from
			// this attachment.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			
			
		}catch (NoSuchFieldException e) {
			// Reflection failures are rethrown unchecked, so a library without this field makes
			// detach crash.
			throw new RuntimeException(e);
		}catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
