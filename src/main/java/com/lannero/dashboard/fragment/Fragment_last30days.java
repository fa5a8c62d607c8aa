/*
 * Shows the last-30-days statistics screen: a pull-to-refresh list of campaigns, a header with two
 * sort toggles and an overall earnings line chart, and totals for clicks, transactions and
 * earnings. Key, login and service are copied from PageSlidingTabStripFragment before the view is
 * built, and each part of the screen is loaded by its own AsyncTask with a URL built by
 * statsRequestHTTP. Each task parses the CSV reply into a static list and then calls back into the
 * fragment through a static AsyncResponse delegate, so the fragment must register itself before
 * the task finishes. Tapping a campaign row fetches that campaign's own series and toggles a chart
 * inside the row.
 */
package com.lannero.dashboard.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.lannero.adapters.MyCampaignAdapter;
import com.lannero.adapters.PageSlidingTabStripFragment;
import com.lannero.http.statsRequestHTTP;
import com.lannero.objects.statsObjects;
import com.lannero.ui.AsyncResponse;
import com.lannero.utils.lanneroUtils;
import com.lannero.utils.statsFuntions;
import com.lannero.views.LineChartView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import lannero.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ListFragment whose widgets and data lists are mostly static so that the static nested tasks can
 * reach them; those fields always refer to the views of the instance that last ran onCreateView,
 * onViewCreated or a row click.
 */
@SuppressLint("InflateParams")
public class Fragment_last30days extends ListFragment implements AsyncResponse{
	
	private ImageView campaignArrow;
	private ImageView earningArrow;
	private TextView campaignSortTitle;
	private TextView earningSortTitle;
	private View header;
	
	private static View view;
	private static TextView loadingView;
	private static View rowView;
	private static PullToRefreshListView campaignListView;
	
	/**
	 * Rows currently shown in the list, in adapter order; the row click handler indexes it by list
	 * position, so it is replaced together with the adapter in Task.onPostExecute.
	 */
	private ArrayList<statsObjects> statsObj;
	/**
	 * Each of these three lists is assigned by its task just before that task calls the matching
	 * delegate method, which then reads it.
	 */
	private static ArrayList<statsObjects> campaignStatsObj;
	private static ArrayList<statsObjects> generalCampaignStatsObj;
	private static ArrayList<statsObjects> totalValueObj;
	
	private static LinearLayout graphLayout;
	private static LinearLayout earningsLayout;
	private static LinearLayout campaignLayout;
	
	private static ProgressBar progressBar;
	private static ImageView graphIcon;
	private static TextView trafficSource;
	private static TextView totalClicksValue;
	private static TextView totalEarningsValue;
	private static TextView totalTransactionsValue;
	
	private LineChartView generalLineChart;
	
	private static String service;
	/**
	 * Request parameters are passed to buildUri as strings; sort is "1" while the list is sorted
	 * by earnings and "0" while sorted by campaign, as set by the two header click handlers.
	 */
	private static String period = "last30days";
	private String serviceName;
	private String mKey;
	private String mLogin;
	/**
	 * total is "0" for the list request; the totals request in onViewCreated passes "2" in its
	 * place.
	 */
	private String total = "0"; 
    private String group = "1";
    private String group_graph = "0";
    private String group_forEachCampaign = "0";
    private String total_graph = "0";
    private String campaign = "ALL";
    private String sort = "1";
    
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			// getData has to run first because the title in onViewCreated and every URL built in
			// runTasks use the copied key, login and service.
			getData();
			view = inflater.inflate(R.layout.list_fragment, container, false);
			campaignListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
			loadingView = (TextView) view.findViewById(R.id.loading);

			
			//Header
			header = getActivity().getLayoutInflater().inflate(R.layout.campaign_header, null);
			campaignArrow = (ImageView) header.findViewById(R.id.campaign_arrow);
			earningArrow = (ImageView) header.findViewById(R.id.earning_arrow);
			campaignSortTitle = (TextView) header.findViewById(R.id.campaignTitle);
			earningSortTitle = (TextView) header.findViewById(R.id.earningTitle);
			campaignLayout = (LinearLayout) header.findViewById(R.id.campaign_sort_layout);
			earningsLayout = (LinearLayout) header.findViewById(R.id.earnings_sort_layout);
			
			//General Linechart
			GeneralGraphStatsTask.delegateGeneralGraph = this;
		    generalLineChart = (LineChartView) header.findViewById(R.id.general_linechart);
		    // Random placeholder data is drawn until GeneralGraphStatsTask delivers the real
		    // series through processFinish(String).
		    generalLineChart.setChartData(lanneroUtils.getRandomData());
		    header.setOnClickListener(null);
		    
		    
		    // The header is added here, while the adapter is set only later in Task.onPostExecute;
		    // older Android versions require addHeaderView to come before setAdapter.
		    campaignListView.addHeaderView(header);

			return view;
			
		}
		
		
		/**
		 * Starts the list request and the overall graph request; it runs when the view is created
		 * and again on pull to refresh, whose spinner is stopped from processFinish(String). The
		 * totals task is started only from onViewCreated.
		 */
		private void runTasks()
	    {
			//Load stats
			statsRequestHTTP request = new statsRequestHTTP();
	    	String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
			new Task().execute(uri);
			

			//Get csv for graph
	    	statsRequestHTTP requestGraph = new statsRequestHTTP();
	    	String uriGraph;
	    	// For the ALL service the graph URI is built with "0" in place of the service, and the
	    	// graph request always uses "0" for sort.
	    	if(service.equalsIgnoreCase("ALL"))
			{
				 uriGraph = requestGraph.buildUriGraph(getActivity(), mKey, mLogin, "0", period, group_graph, total_graph, campaign, "0");
			}else
			{
				 uriGraph = requestGraph.buildUriGraph(getActivity(), mKey, mLogin, service, period, group_graph, total_graph, campaign, "0");				 
			}
	    	new GeneralGraphStatsTask().execute(new String[]{uriGraph});
		
			
	    }
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) 
		{
			super.onViewCreated(view, savedInstanceState);
			
			// Starting the tasks before the total TextViews are looked up below is fine, because
			// AsyncTask callbacks are posted to the UI thread and run only after this method
			// returns.
			runTasks();
			
		
			//Traffic Source
			trafficSource = (TextView) view.findViewById(R.id.traffic_source);
			trafficSource.setText(serviceName);
			
			//Total for Clicks, Transactions, Earnings
			totalClicksValue = (TextView) view.findViewById(R.id.clicks_value);
			totalTransactionsValue = (TextView) view.findViewById(R.id.transactions_value);
			totalEarningsValue = (TextView) view.findViewById(R.id.earnings_value);
			totalValueTask.delegateTotalValue = this;  
			statsRequestHTTP requestTotalValue = new statsRequestHTTP();
	    	// Same parameters as the list request except that total is "2".
	    	String uriTotalValue = requestTotalValue.buildUri(getActivity(), mKey, mLogin, service, period, group, "2", campaign, sort);	
	    	new totalValueTask().execute(uriTotalValue);
								
			
	    	//Sort by Campaign
	    	campaignLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Acts only while the list is sorted by earnings: it switches sort to "0",
					// bolds the campaign title and arrow, greys the earnings ones and reloads the
					// list; tapping it again does nothing.
					if(sort.equalsIgnoreCase("1"))
					{
						
						sort = "0";
						campaignSortTitle.setTextColor(Color.parseColor("#333333"));
						campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
						earningSortTitle.setTextColor(Color.parseColor("#888888"));
						earningArrow.setImageResource(R.drawable.dashboard_arrow_orange);
						
				    	statsRequestHTTP request = new statsRequestHTTP();
				    	String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
						// The new Task replaces statsObj and the adapter when it finishes, so the
						// list redraws in the new order.
						new Task().execute(uri);
						
					}
					
				}
	    	});
	    	
	    	//Sort by Earnings
	    	earningsLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Mirror of the campaign handler: acts only while sort is "0", sets it back to
					// "1" and reloads the list.
					if(sort.equalsIgnoreCase("0"))
					{
						
						sort = "1";
						earningSortTitle.setTextColor(Color.parseColor("#333333"));
						earningArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
						campaignSortTitle.setTextColor(Color.parseColor("#888888"));
						campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange);
						
						statsRequestHTTP request = new statsRequestHTTP();
				    	String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
						new Task().execute(uri);						
					}
					
				}
	    	});
			
			
	
			//Stats for each campaign
			GraphStatsTask.delegateGraph = this;
			campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{			
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			    {		 
			    	//selected item 
					rowView = view;
					graphLayout = (LinearLayout) rowView.findViewById(R.id.listRowGraph);
					progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
					graphIcon = (ImageView) rowView.findViewById(R.id.graphAvailable);
					
					//Graph hidden: load stats for the selected campaign
					if(graphLayout.getVisibility()==8)
					{
						//Get campaignID from selected item (two header rows precede the items)
			    		String cid = statsObj.get(position-2).getmCID();
			    		
			    		// Only campaigns whose earnings parse above zero are fetched; for an
			    		// earnings value of "0.00" the tap does nothing.
			    		if(Float.parseFloat(statsObj.get(position-2).getmEarnings())>0)
			    		{
			    									
							statsRequestHTTP request = new statsRequestHTTP();
					    	// The campaign ID goes into the campaign slot, with
					    	// group_forEachCampaign and sort "0".
					    	String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group_forEachCampaign, total, cid, "0");
					    	new GraphStatsTask().execute(uri);				    	
						}
						
					}else if(graphLayout.getVisibility()==0)
			    	{
						graphLayout.setVisibility(View.GONE);
			    	}														
			    }
			});		

	    	//Pull to refresh
	    	((PullToRefreshListView)getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {        
	        @Override
	        public void onRefresh() {
	        	// A refresh reloads the list and the overall graph with the current sort order.
	        	runTasks();
	        }
	      });
						
		}
		
		//---------------------- Get info from PageSlidingTabStripFragment ----------------------
		private void getData()
		{			
			
			// These are static fields of PageSlidingTabStripFragment read once per view creation;
			// later changes there are seen only on the next getData call.
			service = PageSlidingTabStripFragment.service;
			mKey = PageSlidingTabStripFragment.mKey;
			mLogin = PageSlidingTabStripFragment.mLogin;
			serviceName = PageSlidingTabStripFragment.serviceName;
			
		}
		
		//---------------------- Delegate general graph ----------------------
		@Override
		public void processFinish(String output) {
			// x is the write index into the chart arrays while the source list is read backwards.
			int x = 0;
			
			// After any finished GeneralGraphStatsTask this is non-null, because a failed request
			// stores an empty list.
			if(generalCampaignStatsObj!=null)
			{
				//Create array for graph values
				float[] graphdata = new float[generalCampaignStatsObj.size()]; 
				float earningsPerDay;
				float totalEarnings = 0;
				String[] yLabels = new String[generalCampaignStatsObj.size()];
				
				if((graphdata.length == 0)||(yLabels.length == 0))
				{
					//do not draw graph because there is no data
					generalLineChart.setChartData(new float[0]);
				}
				else
				{
					// Reads the rows from last to first, so the last parsed row becomes the first
					// point; rows r0, r1, r2 give graphdata {r2, r1, r0} with matching simplified
					// date labels.
					for(int i=generalCampaignStatsObj.size()-1; i>=0;i--)
					{
						earningsPerDay = Float.parseFloat(generalCampaignStatsObj.get(i).getmEarnings());
						String date = generalCampaignStatsObj.get(i).getmDate();
						graphdata[x] = earningsPerDay;
						yLabels[x] = lanneroUtils.simplifyDate(date);
						x++;
						totalEarnings = totalEarnings + earningsPerDay;
					}	
					
					// If the earnings sum is zero or less, the real series is replaced by 30 zero
					// points, where slot y (29 down to 0) is labelled lanneroUtils.getDates(y).
					if(totalEarnings>0)
					{
						generalLineChart.setDateData(yLabels);
						generalLineChart.setChartData(graphdata);
						
					}else
					{
						yLabels = new String[30];
						graphdata = new float[30];
						for(int y=29; y>=0; y--)
						{
							yLabels[y] = lanneroUtils.getDates(y);
							graphdata[y] = 0;
						}
						generalLineChart.setDateData(yLabels);
						generalLineChart.setChartData(graphdata);
					}

					
				}
					
			}
				
				// This stops the pull-to-refresh indicator even when there was no data or the
				// graph request failed. processFinishAccountBalance does the same.
				campaignListView.onRefreshComplete();
			
		}
		//---------------------- Delegate individual graph ----------------------
		@Override
		public void processFinish(ArrayList<statsObjects> output) {

			// Output is the parsed series for the row stored in rowView when the fetch began;
			// GraphStatsTask puts that row back before calling here.
			int x = 0;
			
			// Receives campaignStatsObj from GraphStatsTask; graph, progress and icon fields point
			// at the row that started the task.
			if(output!=null)
			{
				//Create array for graph values
				float[] graphdata = new float[output.size()]; 
				float earningsPerDay;
				float totalEarnings = 0;
				String[] yLabels = new String[output.size()];

				// With an empty series nothing is drawn and the progress and icon views keep their
				// loading state.
				if((graphdata.length == 0)||(yLabels.length == 0))
				{
					//do not draw graph because there is no data
				}
				else
				{
					// Same backwards fill as the overall graph: the last parsed row becomes the
					// first point.
					for(int i=output.size()-1; i>=0;i--)
					{
						earningsPerDay = Float.parseFloat(output.get(i).getmEarnings());
						String date = output.get(i).getmDate();
						graphdata[x] = earningsPerDay;
						yLabels[x] = lanneroUtils.simplifyDate(date);
						x++;
						totalEarnings = totalEarnings + earningsPerDay;
					}	
					
					if(totalEarnings>0)
					{
						
						// A single row is spread over a 30-slot series: slot y gets its earnings
						// only where the row's raw date equals getDates(y), every other slot gets
						// 0, and the labels become the getDates values.
						if(output.size() == 1)
						{
							yLabels = new String[30];
							graphdata = new float[30];
							for(int y=29; y>=0; y--)
							{
								yLabels[y] = lanneroUtils.getDates(y);
								String date = output.get(0).getmDate();
								if(date.equals(yLabels[y]))
								{
									graphdata[y] = Float.parseFloat(output.get(0).getmEarnings());
								}else
								{
									graphdata[y] = 0;
								}
								
								
							}
							
						}
						
						
						// visible or gone and get linechart view
						graphLayout = (LinearLayout) rowView.findViewById(R.id.listRowGraph);
				    	// Toggles the row chart; since the click handler only fetches for a
				    	// collapsed row, this normally expands it.
				    	if(graphLayout.getVisibility() == 8)
				    	{
				    		graphLayout.setVisibility(View.VISIBLE);
					    			
				    	}else if(graphLayout.getVisibility() == 0)
				    	{
				    		graphLayout.setVisibility(View.GONE);
				    	}
						// The chart is filled after its visibility changes, using either the
						// reversed series or the 30-slot series built above.
						LineChartView lineChart = (LineChartView) rowView.findViewById(R.id.linechart);
						//set the data
						lineChart.setDateData(yLabels);
						lineChart.setChartData(graphdata);
					}
					
					// Runs for any non-empty series, including one whose earnings sum to zero, in
					// which case the chart stays hidden.
					progressBar.setVisibility(View.GONE);
					graphIcon.setVisibility(View.VISIBLE);
				}
			}
		    
		}
		
		
		//---------------------- Delegate Total Value ----------------------
		@Override
		public void processFinishAccountBalance(String output) 
		{
			// Totals come from the first parsed row only; with an empty list the "--" placeholders
			// stay.
			if(totalValueObj.size()>0)		
			{
				String mEarnings = totalValueObj.get(0).getmEarnings();
				String mClicks = totalValueObj.get(0).getmClicks();
				String mTransactions = totalValueObj.get(0).getmTransactionValidated();
				// Earnings get a dollar prefix, and each value is passed through
				// lanneroUtils.setCommaSeparator.
				totalEarningsValue.setText("$"+lanneroUtils.setCommaSeparator(mEarnings));
				totalClicksValue.setText(lanneroUtils.setCommaSeparator(mClicks));
				totalTransactionsValue.setText(lanneroUtils.setCommaSeparator(mTransactions));	
				
			}
			// Also stops the pull-to-refresh indicator, like processFinish(String).
			campaignListView.onRefreshComplete();
			
		}
		
		//---------------------- Task to populate the list ----------------------
		private class Task extends AsyncTask<String, Void, String>
		{		
			

			@Override
			protected String doInBackground(String... params) {  
				String uri = params[0];
				HttpClient httpclient;
				HttpGet httpget;

				try
				{
					URL url = new URL(uri);
					// A first connection only checks for HTTP 200, with a 10 s connect timeout;
					// the body then comes from a second GET through DefaultHttpClient with 10 s
					// connect and 15 s socket timeouts.
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(10000);
					try {
						if(urlConnection.getResponseCode() == 200)
						{
							HttpParams httpParameters = new BasicHttpParams();
					
							//Set Timeouts
							int timeoutConnection = 10000;
							HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
							int timeoutSocket = 15000;
							HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

							httpclient = new DefaultHttpClient(httpParameters);
							httpget = new HttpGet(uri);
							// Execute HTTP GET request
							HttpResponse response = httpclient.execute(httpget);
						
							return statsFuntions.inputStreamToString(response.getEntity().getContent()).toString();

						}
						
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Any non-200 status, malformed URL or I/O failure ends here with null.
				return null;
				
		    }

			@Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	           
	            String noStats = "No statistics";
	           
	            //General
	            try
	            {
	            	// A null result throws NullPointerException at this comparison, which the
	            	// catch below turns into "No connection"; only an exact "No statistics" reply
	            	// shows the no-data text.
	            	if(!result.equals(noStats))
	    			{
			            // statsObj is replaced before the adapter so that row click positions
			            // match the new rows.
			            statsObj = statsFuntions.getCsvParsed(result, period);
			            loadingView.setVisibility(View.GONE);
						// Uses the context of the static view, which is the view of the instance
						// that last ran onCreateView.
						MyCampaignAdapter adapter = new MyCampaignAdapter(view.getContext(), R.layout.campaign_item, statsObj);
						campaignListView.setAdapter(adapter); 
	    			}
	    			else
	    			{
	    				loadingView.setText("No Statistics");
	    			}
	            }catch(NullPointerException e)
	            {
	            	loadingView.setText("No connection");
	            }
	            
	           
			}			
			
		}
		
		//---------------------- Task to get Total Value from campaigns ----------------------
		private static class totalValueTask extends AsyncTask<String, Void, String>
		{
			public static AsyncResponse delegateTotalValue = null;
			
			@Override
		    protected void onPreExecute() 
		    {
		        super.onPreExecute();
		        // Placeholders stay visible until processFinishAccountBalance writes the real
		        // values.
		        totalClicksValue.setText("--");
		        totalEarningsValue.setText("--");
		        totalTransactionsValue.setText("--");
		    }
								
			@Override
			protected String doInBackground(String... params) {  
				String uri = params[0];

				try
				{
					URL url = new URL(uri);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Here the probe uses 5 s connect and read timeouts. The body itself comes
					// from lanneroUtils.getHttpResponse.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					try {
						if(urlConnection.getResponseCode() == 200)
						{
							// The body comes from lanneroUtils.getHttpResponse only after the
							// probe above returns 200; otherwise null is returned.
							return statsFuntions.inputStreamToString(lanneroUtils.getHttpResponse(uri).getEntity().getContent()).toString();

						}
						
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
				
		    }

			@Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	           
	            String noStats = "No statistics";
	           
	            //General
	            try
	            {
	            	// On a null result the NullPointerException is swallowed, and on a "No
	            	// statistics" reply nothing happens, so in both cases the placeholders remain
	            	// and the delegate is not called.
	            	if(!result.equals(noStats))
	    			{
			            // "NA" is passed as the period when parsing the totals reply.
			            totalValueObj = statsFuntions.getCsvParsed(result, "NA");
			            delegateTotalValue.processFinishAccountBalance("");
	    			}
	    			
	            }catch(NullPointerException e)
	            {
	            }
	        }
			

		}
		
		//---------------------- Task to Graph Stats for each campaigns ----------------------
		private static class GraphStatsTask extends AsyncTask<String, Void, String>
		{
			public static AsyncResponse delegateGraph = null;
			/** The row tapped when this task began; another row may be tapped before it ends. */
			private final View row = rowView;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();		    
				// These static views belong to the tapped row, because the click handler sets them
				// just before calling execute.
				progressBar.setVisibility(View.VISIBLE);
				graphIcon.setVisibility(View.GONE);
			}
				

			
			@Override
			protected String doInBackground(String... params) {  
				String uri = params[0];
				// Unlike Task, this request sets no timeouts of its own and returns null on any
				// failure.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri);
				
				try {
					// Execute HTTP GET request
					HttpResponse response = httpclient.execute(httpget);
				
					return statsFuntions.inputStreamToString(response.getEntity().getContent()).toString();
					
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
		    }

			@Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            // Restoring the row fields here makes the delegate update the row that started
	            // this task even if another row was tapped meanwhile.
	            rowView = row;
	            progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
	            graphIcon = (ImageView) row.findViewById(R.id.graphAvailable);
	            
	            // On failure the delegate is not called; the row's icon comes back.
	            if(result!=null)
	            {
	            	// Parsed with the same period as the list before the delegate reads
	            	// campaignStatsObj.
	            	campaignStatsObj = statsFuntions.getCsvParsed(result, period);	    			
		            delegateGraph.processFinish(campaignStatsObj);
	            }else
	            {
	            	progressBar.setVisibility(View.GONE);
	            	graphIcon.setVisibility(View.VISIBLE);
	            }
	            
	       
			}
		}		
		
		//---------------------- Task to Graph Stats for general campaigns ----------------------
		private static class GeneralGraphStatsTask extends AsyncTask<String, Void, String>
		{
			public static AsyncResponse delegateGeneralGraph = null;

			
			@Override
			protected String doInBackground(String... params) {  
				String uri = params[0];
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri);
				
				try {
					// Execute HTTP GET request
					HttpResponse response = httpclient.execute(httpget);
				
					return statsFuntions.inputStreamToString(response.getEntity().getContent()).toString();
					
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
		    }

			@Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            
	            if(result!=null)
	            {
	            	// For the ALL service the reply goes through getCsvParsedTotal, and otherwise
	            	// through getCsvParsed; both then call the same delegate method.
	            	if(service.equalsIgnoreCase("ALL"))
	    			{
		    			generalCampaignStatsObj = statsFuntions.getCsvParsedTotal(result, period);	    			
		    			delegateGeneralGraph.processFinish("");
	    			}else
	    			{
		    			generalCampaignStatsObj = statsFuntions.getCsvParsed(result, period);	    			
		    			delegateGeneralGraph.processFinish("");
	    			} 
	            }else
	            {
	            	// a failed request draws no rows and still ends a refresh
	            	generalCampaignStatsObj = new ArrayList<statsObjects>();
	            	delegateGeneralGraph.processFinish("");
	            }
	       
			}
		}		
}
