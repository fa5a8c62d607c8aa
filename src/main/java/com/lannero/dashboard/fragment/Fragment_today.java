/*
 * Lists today's per-campaign stats for the service picked in PageSlidingTabStripFragment, with the
 * totals and a seven-day earnings chart in a list header. Three AsyncTasks fill it. Task binds the
 * campaign rows to a new MyCampaignAdapter, GeneralGraphStatsTask parses the chart rows into a
 * static list and calls processFinish(String), and totalValueTask parses the totals and calls
 * processFinishAccountBalance. Views and results sit in static fields because the static task
 * classes write to them, reaching the fragment through static delegates. onCreateView reads the
 * shared service and credentials and finds the views; onViewCreated then starts the requests and
 * wires up sorting and pull-to-refresh.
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import lannero.app.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("InflateParams")
public class Fragment_today extends ListFragment implements AsyncResponse{

	/**
	 * statsObj holds the campaign rows bound to the list, totalValueObj holds the totals row, and
	 * generalCampaignStatsObj holds the chart rows read by processFinish(String).
	 */
	private static ArrayList<statsObjects> statsObj, totalValueObj, generalCampaignStatsObj;
	private String mKey, mLogin;
	/**
	 * According to the click handlers, sort "1" orders by earnings and "0" by campaign. List
	 * requests send total "0", and the totals request sends "2" instead.
	 */
	private String total="0", group="1", campaign="ALL", sort="1";
	private String group_graph = "0", total_graph ="0";
	private static View view;
	private static PullToRefreshListView campaignListView;
	private static TextView loadingView;
	private static TextView totalClicksValue, totalTransactionsValue, totalEarningsValue;
	/**
	 * service is static because GeneralGraphStatsTask.onPostExecute reads it to choose a parser.
	 * period "today" applies to the list and totals, while the chart always asks for last7days.
	 */
	private static String service, period = "today"; 
	private LineChartView generalLineChart; 
	private static TextView trafficSource;
	private TextView campaignSortTitle, earningSortTitle;
	private ImageView campaignArrow, earningArrow;
	private static LinearLayout campaignLayout, earningsLayout;
	private View header;
	private String serviceName;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before any URI is built, since runTasks and the totals request read service,
		// mKey and mLogin.
		getData();

		view = inflater.inflate(R.layout.list_fragment, container, false);

		campaignListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		loadingView = (TextView) view.findViewById(R.id.loading);

		// The sort controls and the chart live in this header row, which addHeaderView puts at the
		// top of the list.
		header = getActivity().getLayoutInflater().inflate(R.layout.campaign_header, null);

		campaignArrow = (ImageView) header.findViewById(R.id.campaign_arrow);
		earningArrow = (ImageView) header.findViewById(R.id.earning_arrow);
		campaignSortTitle = (TextView) header.findViewById(R.id.campaignTitle);
		earningSortTitle = (TextView) header.findViewById(R.id.earningTitle);
		campaignLayout = (LinearLayout) header.findViewById(R.id.campaign_sort_layout);
		earningsLayout = (LinearLayout) header.findViewById(R.id.earnings_sort_layout);

		//Graph
		GeneralGraphStatsTask.delegateGeneralGraph = this; 
		generalLineChart = (LineChartView) header.findViewById(R.id.general_linechart);
		// Placeholder data shown until the graph result arrives.
		generalLineChart.setChartData(lanneroUtils.getRandomData());

		header.setOnClickListener(null);
		campaignListView.addHeaderView(header);

		return view;
	}

	/**
	 * Re-requests the campaign list with the current sort and the chart data. It does not refetch
	 * the totals. It runs on first display and on every pull-to-refresh.
	 */
	private void runTasks(){
		//Gets stats for the campaign list
		statsRequestHTTP request = new statsRequestHTTP();
		String uri = request.buildUri(
				getActivity(),
				mKey,
				mLogin,
				service,
				period,
				group,
				total,
				campaign,
				sort
				);
		new Task().execute(uri);

		//Gets stats for the graph
		statsRequestHTTP requestGraph = new statsRequestHTTP();
		String uriGraph;
		// For "ALL" the graph request sends service "0" rather than the name. The graph period is
		// always "last7days" and its sort is always "0".
		if (service.equalsIgnoreCase("ALL")){
			uriGraph = requestGraph.buildUriGraph(
					getActivity(),
					mKey,
					mLogin,
					"0",
					"last7days",
					group_graph,
					total_graph,
					campaign,
					"0"
					);
		}

		else {
			uriGraph = requestGraph.buildUriGraph(
					getActivity(),
					mKey,
					mLogin,
					service,
					"last7days",
					group_graph,
					total_graph,
					campaign,
					"0"
					);
		}
		new GeneralGraphStatsTask().execute(uriGraph);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This can start before the total TextViews are found, because Task and
		// GeneralGraphStatsTask never touch them and their callbacks run on the main thread after
		// this method returns.
		runTasks();
		
		trafficSource = (TextView) view.findViewById(R.id.traffic_source);
		trafficSource.setText(serviceName);
		//Initializing textView
		totalClicksValue = (TextView) view.findViewById(R.id.clicks_value); 
		totalTransactionsValue = (TextView) view.findViewById(R.id.transactions_value); 
		totalEarningsValue = (TextView) view.findViewById(R.id.earnings_value); 

		//Gets total stats
		totalValueTask.delegateTotalValue = this;
		statsRequestHTTP requestTotalValue = new statsRequestHTTP();
		// Differs from the list request only by sending "2" as total. The delegate and the three
		// TextViews above must be set first, because onPreExecute runs inside execute and writes
		// "--" into them.
		String uriTotalValue = requestTotalValue.buildUri(
				getActivity(),
				mKey,
				mLogin,
				service,
				period,
				group,
				"2",
				campaign,
				sort
				);
		new totalValueTask().execute(uriTotalValue);

		//Click on campaign, sort campaigns by campaign
		campaignLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This acts only when switching. With sort "1", a tap sets "0", bolds the campaign
				// header, dims the earnings header and re-requests the list; a tap while already
				// "0" does nothing.
				if (sort.equalsIgnoreCase("1")){
					sort = "0";
					campaignSortTitle.setTextColor(Color.parseColor("#333333"));//Colors it dark grey, rather than lighter
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					earningSortTitle.setTextColor(Color.parseColor("#888888")); //Sets earningSortTitle to its previous colour
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange);

					//Gets stats according to sort param
					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(
							getActivity(),
							mKey,
							mLogin,
							service,
							period,
							group,
							total,
							campaign,
							sort
							);
					new Task().execute(uri);
				}
			}
		});

		//Click on earnings, sort campaigns by earnings
		earningsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the campaign handler. A tap only acts when sort is "0": it switches to
				// "1", swaps the header styles and re-requests the list.
				if (sort.equalsIgnoreCase("0")){
					sort = "1";
					earningSortTitle.setTextColor(Color.parseColor("#333333"));//Colors it dark grey, rather than lighter
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					campaignSortTitle.setTextColor(Color.parseColor("#888888"));
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange);

					//Gets stats according to sort param
					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(
							getActivity(),
							mKey,
							mLogin,
							service,
							period,
							group,
							total,
							campaign,
							sort
							);
					new Task().execute(uri);
				}
			}
		});

		((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh re-requests the list and the chart only. The spinner is stopped by
				// the graph callback, since no totals request is made.
				runTasks();
			}
		});
	}

	private void getData() {
		service = PageSlidingTabStripFragment.service;
		mKey = PageSlidingTabStripFragment.mKey;
		mLogin = PageSlidingTabStripFragment.mLogin;
		serviceName = PageSlidingTabStripFragment.serviceName;
	}

	@Override
	public void processFinish(ArrayList<statsObjects> output) {
		
	}
	
	/**
	 * The argument is ignored. The chart is drawn from generalCampaignStatsObj in reverse row
	 * order, so rows r0 to r6 are drawn from r6 first. A zero or negative sum becomes seven zeros
	 * with getDates labels, and an empty list draws nothing.
	 */
	@Override
	public void processFinish(String mString) {
		float[] graphdata;
		int x=0;
		float earnings, totalEarnings = 0;

		//Small graph
		if (generalCampaignStatsObj!=null){
			String date;
			String[] yLabels;

			graphdata = new float [generalCampaignStatsObj.size()];
			yLabels = new String[generalCampaignStatsObj.size()];
			if (graphdata.length!=0 && yLabels.length!=0){
				for (int i = generalCampaignStatsObj.size()-1; i >= 0; i--) {
					// parseFloat throws NumberFormatException on non-numeric earnings text.
					earnings = Float.parseFloat(generalCampaignStatsObj.get(i).getmEarnings());
					date = generalCampaignStatsObj.get(i).getmDate();
					graphdata[x] = earnings ;
					yLabels[x] = lanneroUtils.simplifyDate(date);
					x++;
					totalEarnings += earnings;
				}

				if(totalEarnings > 0){
					generalLineChart.setDotsToday(true);
					generalLineChart.setDateData(yLabels);
					generalLineChart.setChartData(graphdata);
				} else {
					yLabels = new String[7] ;
					graphdata = new float [7] ;
					for (int j=6; j>=0; j--) {
						yLabels[j] = lanneroUtils.getDates(j);
						graphdata[j] = 0;
					}
					generalLineChart.setDotsToday(true);
					generalLineChart.setDateData(yLabels);
					generalLineChart.setChartData(graphdata);
				}
			} else {
				generalLineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
			}
		}
		// This is called even when no graph rows were parsed or the graph request failed, so a
		// pull-to-refresh spinner stops on the graph result.
		campaignListView.onRefreshComplete();	
	}

	/**
	 * Shows only the first totals row, with "$" before the earnings; an empty list leaves "--". It
	 * also ends any refresh spinner.
	 */
	@Override
	public void processFinishAccountBalance(String output) {
		if (totalValueObj.size()>0){
			String mEarnings = totalValueObj.get(0).getmEarnings();
			String mClicks = totalValueObj.get(0).getmClicks();
			String mTransactions = totalValueObj.get(0).getmTransactionValidated();

			totalEarningsValue.setText("$" +lanneroUtils.setCommaSeparator(mEarnings));
			totalClicksValue.setText(lanneroUtils.setCommaSeparator(mClicks));
			totalTransactionsValue.setText(lanneroUtils.setCommaSeparator(mTransactions));
		}
		campaignListView.onRefreshComplete();
	}


	/**
	 * Fetches the chart CSV with a DefaultHttpClient that has no timeouts set, and returns null on
	 * a ClientProtocolException or IOException.
	 */
	private static class GeneralGraphStatsTask extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegateGeneralGraph = null;

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri);

			InputStream inputStream = null;
			String result = null;
			try {
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

				result = statsFuntions.inputStreamToString(inputStream).toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);	

			if (result!=null){
				// "ALL" responses are parsed with getCsvParsedTotal and single-service responses
				// with getCsvParsed. Both receive the static period "today", although the request
				// asked for last7days.
				if (service.equalsIgnoreCase("ALL")){
					generalCampaignStatsObj = statsFuntions.getCsvParsedTotal(result,period);
					delegateGeneralGraph.processFinish("");
				}
				else{
					generalCampaignStatsObj = statsFuntions.getCsvParsed(result,period);
					delegateGeneralGraph.processFinish("");
				}
			} else {	// a failed request draws no rows and still ends a refresh
				generalCampaignStatsObj = new ArrayList<statsObjects>();
				delegateGeneralGraph.processFinish("");
			}
		}
	}

	/**
	 * Loads the campaign rows and replaces the list adapter.
	 */
	private class Task extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			URL url; 
			HttpURLConnection urlConnection;

			InputStream inputStream = null;
			String result = null;

			try {
				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				// The probe connection gets a 10 s connect timeout and no read timeout. On a 200,
				// a second request through an Apache client with a 10 s connect and 15 s socket
				// timeout supplies the body; any other code leaves result null.
				urlConnection.setConnectTimeout(10000);

				//If connection can be established
				try{
					if (urlConnection.getResponseCode() == 200) {
						HttpParams httpParameters = new BasicHttpParams();
						// time for the connection
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 15000; 
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						HttpClient httpClient = new DefaultHttpClient(httpParameters);
						HttpGet request = new HttpGet(uri);
						HttpResponse response = httpClient.execute(request);
						HttpEntity entity = response.getEntity();
						inputStream = entity.getContent();

						result = statsFuntions.inputStreamToString(inputStream).toString();
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String noStats = "No statistics";
			//Checks if null, or whether got data or "No Statistics" from server
			try {
				// There are three outcomes. A null result throws on equals and shows "No
				// connection", the exact text "No statistics" keeps the loading label with "No
				// Statistics", and anything else is parsed and bound through a fresh adapter, so
				// each sort or refresh rebuilds the list.
				if (!result.equals(noStats)){ 
					statsObj = statsFuntions.getCsvParsed(result,period);
					loadingView.setVisibility(View.GONE);
					
					MyCampaignAdapter adapter = new MyCampaignAdapter(view.getContext(),R.layout.campaign_item,statsObj);
					 campaignListView.setAdapter(adapter);
				}
				else 
					loadingView.setText("No Statistics");
				//If null, displays No connection
			} catch (NullPointerException e) {
				loadingView.setText("No connection");}
		}
	}

	/**
	 * Loads the totals row. It first checks the status code with 5000 ms connect and read
	 * timeouts, then reads the body through lanneroUtils.getHttpResponse.
	 */
	private static class totalValueTask extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegateTotalValue = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Updates the three TextViews to loading, rather than instantly updating
			totalClicksValue.setText("--");
			totalEarningsValue.setText("--");
			totalTransactionsValue.setText("--");

		}

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			URL url; 
			HttpURLConnection urlConnection;


			InputStream inputStream = null;
			String result = null;

			try {
				url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);

				//If connection can be established
				try{
					if (urlConnection.getResponseCode() == 200) {

						HttpResponse response = lanneroUtils.getHttpResponse(uri);
						HttpEntity entity = response.getEntity();
						inputStream = entity.getContent();

						result = statsFuntions.inputStreamToString(inputStream).toString();

					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return result;

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String noStats = "No statistics";
			//Checks if null, or whether got data or "No Statistics" from server
			try {
				// A null result or "No statistics" leaves the "--" placeholders in place. Other
				// text is parsed with "NA" and shown through processFinishAccountBalance.
				if (!result.equals(noStats)){ 
					totalValueObj = statsFuntions.getCsvParsed(result,"NA");
					delegateTotalValue.processFinishAccountBalance("");

				}
			} catch (NullPointerException e) {	}

		}
	}
}
