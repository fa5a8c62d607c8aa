/*
 * Runs a mock search screen that changes which ad images, panels and an animated "matching" frame
 * strip are visible as the user types. onCreate binds the views from preview_mobsearch and wires
 * the ad, scroll and close listeners. onQueryTextChange then routes each edit to showAd,
 * showRandomAd or pauseAfterAppMatching, based on the text's length and two exact phrases. Two
 * shared flags link these paths: ScrolledClicked makes the scroll fade-out run at most once, and
 * searchBarEmpty is read by runnables that fire two seconds after a phrase match. Pausing, going
 * back or tapping the close image finishes the activity.
 */
package com.lannero.previews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import lannero.app.R;

@SuppressLint("NewApi")
public class mobSearchPreview extends Activity implements SearchView.OnQueryTextListener{

	
	/**
	 * Holds this activity; used to load the fade animation and to start the ad intents.
	 */
	private Context context;
	
	/**
	 * Each market: URI is opened with ACTION_VIEW by exactly one of the three ad images' click
	 * listeners.
	 */
	private static final String URL = "market://details?id=com.protrade.sportacular";
	private static final String URL_FOOTBALL = "market://details?id=com.espn.fantasy.lm.football";
	private static final String URL_BRAZIL = "market://details?id=com.fifa.fifaapp.android";
	
	private SearchView searchview;
	private ImageView mobsearch_ad;
	private ImageView mobsearch_ad_football;
	private ImageView mobsearch_ad_brazil;
	private ImageView ad1;
	private ImageView ad2;
	private ImageView ad3;
	private LinearLayout whiteTextLayout;
	private ScrollView scrollView;
	private LinearLayout noResultLayout;
	private RelativeLayout matchingAppLayout;
	private ImageView matchingFrame;
	private ImageView matchingFrame1;
	private ImageView matchingFrame2;
	private ImageView matchingFrame3;
	private ImageView matchingFrame4;
	private ImageView matchingFrame5;
	private ImageView matchingFrame6;
	private ImageView matchingFrame7;
	private ImageView matchingFrame8;
	private ImageView matchingFrame9;
	private ImageView matchingFrame10;
	private ImageView cross;
	private ImageView ad_line;
	
	/**
	 * Set true by the first scroll change and by any text edit that is empty or 1 to 3 characters
	 * long; once true, scrolling no longer triggers fadeout.
	 */
	private Boolean ScrolledClicked = false;
	/**
	 * Updated on every text change and read later by the delayed runnables in
	 * pauseAfterAppMatching, so they act on the field's state when they fire, not when they were
	 * scheduled.
	 */
	private Boolean searchBarEmpty = true; 



	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (savedInstanceState == null) {
			
			setContentView(R.layout.preview_mobsearch);
		}

		this.context = this;

		// Every lookup below depends on preview_mobsearch having been set as the content view.
		searchview = (SearchView) findViewById(R.id.search_view);
		mobsearch_ad = (ImageView) findViewById(R.id.mobsearch_ad);
		mobsearch_ad_football = (ImageView) findViewById(R.id.mobsearch_ad_espn);
		mobsearch_ad_brazil = (ImageView) findViewById(R.id.mobsearch_ad_fifa);
		ad1 = (ImageView) findViewById(R.id.ad1);
		ad2 = (ImageView) findViewById(R.id.ad2);
		ad3 = (ImageView) findViewById(R.id.ad3);
		ad_line = (ImageView) findViewById(R.id.mobsearch_ad_line);
		whiteTextLayout = (LinearLayout) findViewById(R.id.white_text_list);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		matchingFrame = (ImageView) findViewById(R.id.matching);
		matchingFrame1 = (ImageView) findViewById(R.id.matching1);
		matchingFrame2 = (ImageView) findViewById(R.id.matching2);
		matchingFrame3 = (ImageView) findViewById(R.id.matching3);
		matchingFrame4 = (ImageView) findViewById(R.id.matching4);
		matchingFrame5 = (ImageView) findViewById(R.id.matching5);
		matchingFrame6 = (ImageView) findViewById(R.id.matching6);
		matchingFrame7 = (ImageView) findViewById(R.id.matching7);
		matchingFrame8 = (ImageView) findViewById(R.id.matching8);
		matchingFrame9 = (ImageView) findViewById(R.id.matching9);
		matchingFrame10 = (ImageView) findViewById(R.id.matching10);
		matchingAppLayout = (RelativeLayout) findViewById(R.id.matchingapp_layout);
		cross = (ImageView) findViewById(R.id.cross);


		setupSearchView();

		// startActivity throws ActivityNotFoundException if nothing on the device handles the
		// market: scheme.
		mobsearch_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(URL));
				context.startActivity(intent);
			}
		});

		mobsearch_ad_football.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(URL_FOOTBALL));
				context.startActivity(intent);
			}
		});

		mobsearch_ad_brazil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(URL_BRAZIL));
				context.startActivity(intent);
			}
		});

		// onScrollChanged fires for every scroll step; the flag check limits the fade-out to the
		// first one.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (ScrolledClicked == false) {

							fadeout();
							ScrolledClicked = true;

						}
					}
				});
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Style the SearchView's internal text field and plate, looked up by their framework ids
		int searchPlateId = this.searchview.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchPlate = (TextView) findViewById(searchPlateId);
		searchPlate.setTextColor(Color.parseColor("#333333"));
		searchPlate.setHintTextColor(Color.parseColor("#999999"));


		// Unlike the text field, the plate lookup is null-checked, so its background is left as is
		// when the id is not found.
		int searchViewID = this.searchview.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchViewBackgroundColor = findViewById(searchViewID);
		if (searchViewBackgroundColor != null) {
			searchViewBackgroundColor.setBackgroundColor(Color.WHITE);
		}


	}


	private void setupSearchView() {
		// Keeping the field expanded and registering this activity sends every keystroke to
		// onQueryTextChange.
		searchview.setIconifiedByDefault(false);
		searchview.setOnQueryTextListener(this);
		searchview.setQueryHint("Search Here");
		
	}

	/**
	 * Picks the screen state from the current text. Typing "foot" shows ad1 to ad3, "footb" hides
	 * ad1, "footba" hides ad2, and "football" matches the first phrase; lengths 7 and above change
	 * nothing unless a phrase matches. Always returns true, marking the change as handled.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			searchBarEmpty = true;
			mobsearch_ad_football.setVisibility(View.GONE);
			mobsearch_ad_brazil.setVisibility(View.GONE);
			matchingAppLayout.setVisibility(View.GONE);


			// Both branches call showAd, so the flag only decides whether it is set here.
			if (ScrolledClicked == false) {
				
				
				showAd();
				ScrolledClicked = true;



			} else { showAd();

				
				
			}
		} else 
            
		{
			searchBarEmpty = false;
			if (newText.length() > 0 && newText.length()<4) {
			
				if (ScrolledClicked == false) {
				
					
					showAd();
					ScrolledClicked = true;



				} else { showAd();
				ScrolledClicked = true;
					
					
				}
			}
			// Hides the matching strip, but runnables already posted by pauseAfterAppMatching
			// still fire on schedule.
			if (newText.length() < 4) {
				matchingAppLayout.setVisibility(View.GONE);
				mobsearch_ad_football.setVisibility(View.GONE);
				mobsearch_ad_brazil.setVisibility(View.GONE);



			}
			// showRandomAd hides the no-result panel and text list first; the ad images are then
			// set per length.
			if (newText.length() == 4) {



				showRandomAd();
				ad1.setVisibility(View.VISIBLE);
				ad2.setVisibility(View.VISIBLE);
				ad3.setVisibility(View.VISIBLE);


			}
			if (newText.length() == 5) {



				showRandomAd();
				ad1.setVisibility(View.GONE);


			}
			if (newText.length() == 6) {



				showRandomAd();
				ad2.setVisibility(View.GONE);


			}

			// equalsIgnoreCase lets "FOOTBALL" match too. Typing "football brazil" passes through
			// "football" at length 8, so the football sequence is scheduled before the brazil one.
			if (newText.equalsIgnoreCase("football")) {


				mobsearch_ad.setVisibility(View.GONE);
				mobsearch_ad_brazil.setVisibility(View.GONE);
				pauseAfterAppMatching("football");               

			}
			if (newText.equalsIgnoreCase("football brazil")) {


				mobsearch_ad.setVisibility(View.GONE);
				mobsearch_ad_football.setVisibility(View.GONE);
				pauseAfterAppMatching("brazil");           



			}
		}
		return true;
	}

	/**
	 * Returning false leaves submission to SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}



	/**
	 * Fades out the text list and shows the main ad, its divider line and the no-result panel,
	 * hiding every other ad image.
	 */
	public void showAd() {
		Animation fadeOut = AnimationUtils.loadAnimation(context,
				R.anim.fade_out);
		whiteTextLayout.setVisibility(View.GONE);
		whiteTextLayout.setAnimation(fadeOut);


		mobsearch_ad.setVisibility(View.VISIBLE);
		ad_line.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.VISIBLE);
		mobsearch_ad_football.setVisibility(View.GONE);
		mobsearch_ad_brazil.setVisibility(View.GONE);
		ad1.setVisibility(View.GONE);
		ad2.setVisibility(View.GONE);
		ad3.setVisibility(View.GONE);


	}



	/**
	 * Does the same fade as the first steps of showAd without changing any ad; the scroll listener
	 * calls it.
	 */
	public void fadeout() {
		Animation fadeOut = AnimationUtils.loadAnimation(context,
				R.anim.fade_out);
		whiteTextLayout.setVisibility(View.GONE);
		whiteTextLayout.setAnimation(fadeOut);
	}



	/**
	 * Only hides the no-result panel and the text list; the callers set ad1 to ad3 themselves
	 * afterwards.
	 */
	public void showRandomAd() {
		noResultLayout.setVisibility(View.GONE);
		whiteTextLayout.setVisibility(View.GONE);
	



	}

	/**
	 * Timeline from the call: at 0 ms the strip appears and the frames start; at 1000 ms they run
	 * a second time; at 2000 ms the strip is hidden and the matched ad is shown. For a name other
	 * than "football" or "brazil", nothing is scheduled to hide the strip.
	 */
	private void pauseAfterAppMatching(String name)
	{

		matchingAppLayout.setVisibility(View.VISIBLE);
		mobsearch_ad_football.setVisibility(View.GONE);
		mobsearch_ad_brazil.setVisibility(View.GONE);
		matchingAppAnimation();
		// The first run's last step is at 900 ms, so the second run starting at 1000 ms does not
		// overlap it and ends at 1900 ms, just before the cleanup.
		Handler mHandler8 = new Handler();
		mHandler8.postDelayed(new Runnable() {
			@Override
			public void run() {

				matchingAppAnimation();
			}
		}, 1000);

		Handler mHandler9 = new Handler();

		if (name.contentEquals("football")){
			mHandler9.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					
					setAllMatchingFrameGone();
					matchingAppLayout.setVisibility(View.GONE);
					mobsearch_ad_brazil.setVisibility(View.GONE);
					// Clearing the field within the two seconds keeps the ad hidden, but any
					// non-empty text at that moment, even a different query, reveals it.
					if(searchBarEmpty == true){
						mobsearch_ad_football.setVisibility(View.GONE);
					}
					else{
					mobsearch_ad_football.setVisibility(View.VISIBLE);
					}
					


				}
			}, 2000);
		}

		if (name.contentEquals("brazil")){
			mHandler9.postDelayed(new Runnable() {
				@Override
				public void run() {

					setAllMatchingFrameGone();
					matchingAppLayout.setVisibility(View.GONE);
					mobsearch_ad_football.setVisibility(View.GONE);
					// Same rule as the football branch, applied to the other ad.
					if(searchBarEmpty == true){
						mobsearch_ad_brazil.setVisibility(View.GONE);
					}
					else{
						mobsearch_ad_brazil.setVisibility(View.VISIBLE);
					}
					

				}
			}, 2000);
		} 
	}


	/**
	 * Hides all eleven frame images; used before each animation run and in the cleanup.
	 */
	private void setAllMatchingFrameGone()
	{
		matchingFrame.setVisibility(View.GONE);
		matchingFrame1.setVisibility(View.GONE);
		matchingFrame2.setVisibility(View.GONE);
		matchingFrame3.setVisibility(View.GONE);
		matchingFrame4.setVisibility(View.GONE);
		matchingFrame5.setVisibility(View.GONE);
		matchingFrame6.setVisibility(View.GONE);
		matchingFrame7.setVisibility(View.GONE);
		matchingFrame8.setVisibility(View.GONE);
		matchingFrame9.setVisibility(View.GONE);
		matchingFrame10.setVisibility(View.GONE);
	}

	// Steps through the matching frames, one every 100 ms
	private void matchingAppAnimation()
	{
		// Starts from a blank strip with only the first frame showing.
		setAllMatchingFrameGone();	
		matchingFrame.setVisibility(View.VISIBLE);

		// Every step is posted from this call at a fixed offset rather than chained, so the steps
		// keep 100 ms spacing even if one runs late.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame.setVisibility(View.GONE);
				matchingFrame1.setVisibility(View.VISIBLE);


			}
		}, 100);

		Handler mHandler1 = new Handler();
		mHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame1.setVisibility(View.GONE);
				matchingFrame2.setVisibility(View.VISIBLE);


			}
		}, 200);


		Handler mHandler2 = new Handler();
		mHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame2.setVisibility(View.GONE);
				matchingFrame3.setVisibility(View.VISIBLE);


			}
		}, 300);

		Handler mHandler3 = new Handler();
		mHandler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame3.setVisibility(View.GONE);
				matchingFrame4.setVisibility(View.VISIBLE);


			}
		}, 400);

		Handler mHandler4 = new Handler();
		mHandler4.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame4.setVisibility(View.GONE);
				matchingFrame5.setVisibility(View.VISIBLE);


			}
		}, 500);


		Handler mHandler5 = new Handler();
		mHandler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame5.setVisibility(View.GONE);
				matchingFrame6.setVisibility(View.VISIBLE);


			}
		}, 600);

		Handler mHandler6 = new Handler();
		mHandler6.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame6.setVisibility(View.GONE);
				matchingFrame7.setVisibility(View.VISIBLE);


			}
		}, 700);

		Handler mHandler7 = new Handler();
		mHandler7.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame7.setVisibility(View.GONE);
				matchingFrame8.setVisibility(View.VISIBLE);


			}
		}, 800);

		// The last step shows matchingFrame10 and leaves it visible until the next run or the
		// cleanup hides it.
		Handler mHandler8 = new Handler();
		mHandler8.postDelayed(new Runnable() {
			@Override
			public void run() {
				matchingFrame8.setVisibility(View.GONE);
				matchingFrame10.setVisibility(View.VISIBLE);

			}
		}, 900);      

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		// Finishing on pause closes the preview whenever another screen takes over, including the
		// store page an ad opens, so returning does not come back here.
		super.onPause();
		finish();
	}


}
