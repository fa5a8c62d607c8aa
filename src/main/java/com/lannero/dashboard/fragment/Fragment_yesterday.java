/*
 * Lists yesterday's per-campaign statistics for one traffic source, under a header that holds
 * campaign/earnings sort controls and a seven-day earnings chart, with account totals alongside.
 * getData copies the service, credentials and display name from static fields of
 * PageSlidingTabStripFragment, then onViewCreated starts three requests. Task fills the campaign
 * list, GeneralGraphStatsTask fills generalCampaignStatsObj and calls processFinish(String) to
 * draw the chart, and totalValueTask fills totalValueObj and calls processFinishAccountBalance to
 * show the totals. Tapping a sort header reruns only Task, while pull-to-refresh reruns Task and
 * the graph request through runTasks. Views and parsed lists are static, so they are shared across
 * instances and reachable from the static nested tasks.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Fragment_yesterday extends ListFragment implements AsyncResponse {

	private TextView campaignSortTitle, earningSortTitle;
	private static TextView trafficSource, loadingView, totalClicksValue, totalEarningsValue, totalTransactionsValue;
	private static LinearLayout earningsLayout, campaignLayout;
	private static View view;
	private LineChartView generalLineChart;	

	private ImageView campaignArrow, earningArrow;
	private static PullToRefreshListView campaignListView;
	private static ArrayList<statsObjects> statsObj;
	private static ArrayList<statsObjects> generalCampaignStatsObj;
	private static ArrayList<statsObjects> totalValueObj;
	
	private String serviceName;
	private String mKey,mLogin;	
	private View header; 

	/**
	 * Fixed period for the list and totals requests and for parsing; the graph request always asks
	 * for "last7days".
	 */
	private static String period = "yesterday";
	/**
	 * Static so that GeneralGraphStatsTask, a static class, can read it to choose its parser.
	 */
	private static  String service;
	
	private String total = "0";
	private String group = "1";
	private String campaign = "ALL";
	/**
	 * "1" while the earnings header is selected, "0" while the campaign header is; it starts at
	 * "1".
	 */
	private String sort = "1";

	// Graph data
	private String group_graph = "0";
	private String total_graph = "0";


	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// getData must run first, because service, mKey and mLogin feed every request started from
		// onViewCreated.
		getData();
		view = inflater.inflate(R.layout.list_fragment, container, false);		
		campaignListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		loadingView = (TextView) view.findViewById(R.id.loading);
		// Inflated without a parent and added as a list header, so the sort controls and chart
		// scroll together with the campaigns.
		header = getActivity().getLayoutInflater().inflate(R.layout.campaign_header, null);

		//Sort fields
		campaignArrow = (ImageView) header.findViewById(R.id.campaign_arrow);		
		earningArrow = (ImageView) header.findViewById(R.id.earning_arrow);

		campaignSortTitle = (TextView) header.findViewById(R.id.campaignTitle);
		earningSortTitle  = (TextView) header.findViewById(R.id.earningTitle);
		campaignLayout = (LinearLayout) header.findViewById(R.id.campaign_sort_layout);
		earningsLayout = (LinearLayout) header.findViewById(R.id.earnings_sort_layout);	

		//General Graph
		GeneralGraphStatsTask.delegateGeneralGraph = this;
		generalLineChart = (LineChartView) header.findViewById(R.id.general_linechart); 
		// A placeholder series from lanneroUtils is shown until processFinish(String) replaces it.
		generalLineChart.setChartData(lanneroUtils.getRandomData());

		header.setOnClickListener(null);
		campaignListView.addHeaderView(header);

		return view;
	}

	/**
	 * Starts the campaign list request with the current sort, then the seven-day graph request;
	 * called on view creation and on each pull-to-refresh, while the totals request is not
	 * repeated.
	 */
	private void runTasks(){
		//Get campaigns data for adapter list
		statsRequestHTTP request = new statsRequestHTTP();
		String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
		new Task().execute(new String[] { uri });

		//Get general graph data
		statsRequestHTTP requestGraph = new statsRequestHTTP();
		String uriGraph = "";

		// For "ALL" the graph request sends "0" in the service slot; the graph sort is fixed at
		// "0" whatever the list sort is.
		if (service.equalsIgnoreCase("ALL")) {
			uriGraph =requestGraph.buildUriGraph(getActivity(), mKey, mLogin, "0", "last7days", group_graph, total_graph, campaign, "0");
		} else {
			uriGraph =requestGraph.buildUriGraph(getActivity(), mKey, mLogin, service, "last7days", group_graph, total_graph, campaign, "0");
		}
		new GeneralGraphStatsTask().execute(new String[] { uriGraph });
	}

	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);
		// Starting the tasks before the totals views are looked up is fine, because their
		// callbacks run on the main thread only after this method returns.
		runTasks();
		
		trafficSource = (TextView) view.findViewById(R.id.traffic_source);
		trafficSource.setText(serviceName);

		totalClicksValue  = (TextView) view.findViewById(R.id.clicks_value);
		totalTransactionsValue  = (TextView) view.findViewById(R.id.transactions_value);
		totalEarningsValue  = (TextView) view.findViewById(R.id.earnings_value);
		totalValueTask.delegateTotalValue = this;
		statsRequestHTTP requestTotalValue = new statsRequestHTTP();
		// Reuses the list parameters except total, which is "2" here instead of the field's "0".
		String uriTotalValue = requestTotalValue.buildUri(getActivity(), mKey, mLogin, service, period, group, "2", campaign, sort);
		new totalValueTask().execute(new String[] { uriTotalValue });		

		// Listeners for the sort fields
		campaignLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the sort is by earnings, so tapping the header that is already
				// selected sends no request.
				if(sort.equalsIgnoreCase("1")){
					sort = "0";
					// Set text style
					campaignSortTitle.setTextColor(Color.parseColor("#333333"));
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					earningSortTitle.setTextColor(Color.parseColor("#888888"));
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange);
					// Make sort actions
					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
					new Task().execute(new String[] { uri });
				}

			}
		});

		earningsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the campaign listener: acts only while the sort is by campaign.
				if(sort.equalsIgnoreCase("0")){
					sort = "1";
					earningSortTitle.setTextColor(Color.parseColor("#333333"));
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					campaignSortTitle.setTextColor(Color.parseColor("#888888"));
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange);	

					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(getActivity(), mKey, mLogin, service, period, group, total, campaign, sort);
					new Task().execute(new String[] { uri });
				}
			}
		});
		
		//Pull to refresh reloads the data
		((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				runTasks();
			}
		});

	} 	

	private void getData(){
		service = PageSlidingTabStripFragment.service;
		mKey = PageSlidingTabStripFragment.mKey;
		mLogin = PageSlidingTabStripFragment.mLogin;
		serviceName = PageSlidingTabStripFragment.serviceName;
	}

	@Override
	public void processFinish(String output) {
		// If the graph list was never set, drawing is skipped but the refresh indicator is still
		// stopped below.
		if (generalCampaignStatsObj != null) {
			int x = 0;
			float[] graphdata = new float [generalCampaignStatsObj.size()];
			float totalEarnings = 0;
			String[] yLabels = new String[generalCampaignStatsObj.size()];

			// The list is walked from its end, so its last row lands at graphdata[0]: rows [A, B,
			// C] chart as C, B, A, and totalEarnings is their sum.
			if (graphdata.length != 0 && yLabels.length != 0) {
				//This is for overall statistics
				for(int i = (generalCampaignStatsObj.size()-1); i >= 0; i--){
					String sEarnings = generalCampaignStatsObj.get(i).getmEarnings();
					// A null or non-numeric earnings value throws here, ending this callback
					// before onRefreshComplete is reached.
					float earnings = Float.parseFloat(sEarnings);
					String date = generalCampaignStatsObj.get(i).getmDate();
					graphdata[x] = earnings;
					yLabels[x] = lanneroUtils.simplifyDate(date);
					x++;
					totalEarnings = totalEarnings + earnings;
				}
				//Only show the data if it is above 0	
				if(totalEarnings > 0){	
					generalLineChart.setDotsYesterday(true);
					generalLineChart.setDateData(yLabels);
					generalLineChart.setChartData(graphdata);
				} else {
					// With a zero or negative sum, the data becomes seven zeros labelled
					// getDates(6) to getDates(0) in slots 6 down to 0.
					yLabels = new String[7];
					graphdata = new float[7];
					for(int y = (7-1); y >= 0; y--){
						yLabels[y] = lanneroUtils.getDates(y);
						graphdata[y] = 0;
					}
					generalLineChart.setDotsYesterday(true);
					generalLineChart.setDateData(yLabels);
					generalLineChart.setChartData(graphdata);
				}

			} else {
				generalLineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
			}
			
		} 
		// This is the only place the refresh indicator is stopped after runTasks; a failed graph
		// request reaches it too.
		campaignListView.onRefreshComplete();
	}
	
	/**
	 * Fetches the seven-day graph rows with a default client and no explicit timeouts; any caught
	 * failure yields null.
	 */
	private static class GeneralGraphStatsTask extends AsyncTask<String, Void, String>{

		public static AsyncResponse delegateGeneralGraph = null;
		
		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];	
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri);
			HttpResponse response;
			try {
				response = httpclient.execute(httpget);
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
			
			if (result != null) {
				// The service picks the parser: the total parser for "ALL", the per-service parser
				// otherwise, both with the yesterday period.
				if (service.equalsIgnoreCase("ALL")) {
					generalCampaignStatsObj = statsFuntions.getCsvParsedTotal(result, period);
					delegateGeneralGraph.processFinish("");
				} else {
					generalCampaignStatsObj = statsFuntions.getCsvParsed(result, period);
					delegateGeneralGraph.processFinish("");
				}
			} else {	// a failed request draws no rows and still ends a refresh
				generalCampaignStatsObj = new ArrayList<statsObjects>();
				delegateGeneralGraph.processFinish("");
			}
		}
		
	}

	@Override
	public void processFinish(ArrayList<statsObjects> output) {}

	@Override
	public void processFinishAccountBalance(String output) {
		// Totals come from the first parsed row only; onRefreshComplete is called afterwards even
		// when the list is empty.
		if(totalValueObj.size() > 0){
			String mEarnings = totalValueObj.get(0).getmEarnings();
			String mClicks = totalValueObj.get(0).getmClicks();
			String mTransactions = totalValueObj.get(0).getmTransactionValidated();
			
			totalEarningsValue.setText("$"+lanneroUtils.setCommaSeparator(mEarnings));
			totalClicksValue.setText(lanneroUtils.setCommaSeparator(mClicks));
			totalTransactionsValue.setText(lanneroUtils.setCommaSeparator(mTransactions));
		}
		campaignListView.onRefreshComplete();
	}
	
	/**
	 * Fetches campaign rows. The status probe waits up to 10 s to connect, and the body is fetched
	 * by a separate client allowing 10 s to connect and 15 s between reads.
	 */
	private class Task extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			try {
				URL url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				try {
					// Any status other than 200, or any caught exception, returns null, which
					// onPostExecute shows as "No connection".
					if (urlConnection.getResponseCode() == 200) {

						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 15000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
						HttpGet request = new HttpGet(uri);
						HttpResponse response = httpClient.execute(request);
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String noStats = "No statistics";
			try {
				// A null result throws NullPointerException here and is caught below to show "No
				// connection"; the exact body "No statistics" shows "No Statistics" instead.
				if (!result.equals(noStats)) {
					statsObj = statsFuntions.getCsvParsed(result, period);
					loadingView.setVisibility(View.GONE);
					// A new adapter is built on every successful fetch, so a re-sort or refresh
					// replaces the whole list.
					MyCampaignAdapter adapter = new MyCampaignAdapter(view.getContext(), R.layout.campaign_item ,statsObj);
					campaignListView.setAdapter(adapter);
				} else {
					loadingView.setText("No Statistics");	
				}

			} catch (NullPointerException e) {
				loadingView.setText("No connection");	
			}

		}
	}
	
	/**
	 * Fetches the account totals, parses them with "NA" into totalValueObj and then calls
	 * processFinishAccountBalance on the delegate set in onViewCreated.
	 */
	private static class totalValueTask extends AsyncTask<String, Void, String>{
		
		public static AsyncResponse delegateTotalValue = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dashes stay until a parsed result arrives; a failed request or a "No statistics"
			// body leaves them and never calls the delegate.
			totalClicksValue.setText("--");
			totalEarningsValue.setText("--");
			totalTransactionsValue.setText("--");	
			
		}


		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			try {
				URL url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				try {
					if (urlConnection.getResponseCode() == 200) {						
						// The 5 s timeouts above cover only the status probe; the body comes from
						// a second request made by lanneroUtils.getHttpResponse.
						HttpResponse response = lanneroUtils.getHttpResponse(uri);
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String noStats = "No statistics";

			try {
				if (!result.equals(noStats)) {
					totalValueObj = statsFuntions.getCsvParsed(result, "NA");
					delegateTotalValue.processFinishAccountBalance("");
					return;
				}
			} catch (NullPointerException e) {
				return;
			}
		}
	}
}
