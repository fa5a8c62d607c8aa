/*
 * Shows one traffic source's statistics for the last seven days: a pull-to-refresh campaign list,
 * an overall earnings line chart in the list header, three summary totals, and a per-campaign
 * chart that opens under a tapped row. Each view is filled by its own AsyncTask, which fetches
 * text over HTTP, parses it into statsObjects lists held in static fields, and calls back into the
 * fragment through a static AsyncResponse delegate. Widgets and lists are static so the static
 * nested tasks can reach them, which means the most recently created instance's views are the ones
 * updated. getData must run before any request is built, and each delegate must be set before its
 * task finishes.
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
 * List fragment that builds request URIs from the credentials and service read in getData, and is
 * the AsyncResponse callback for the total, per-campaign graph and general graph tasks.
 */
@SuppressLint("InflateParams")
public class Fragment_last7days extends ListFragment implements AsyncResponse{

	/**
	 * Static so the nested tasks can call setAdapter and onRefreshComplete on it; reassigned on
	 * every onCreateView.
	 */
	private static PullToRefreshListView campaignListView;
	private static View view;
	
	/**
	 * Rows of the campaign list as last parsed by Task; the item click handler indexes into it to
	 * find a row's CID and earnings.
	 */
	private static ArrayList<statsObjects> statsObj;
	private static TextView loadingView;
	private static TextView trafficSource;
	private static TextView totalClicksValue;
	private static TextView totalEarningsValue;
	private static TextView totalTransactionsValue;
	
	private LineChartView generalLineChart;
	
	/**
	 * Query parameters passed as strings to statsRequestHTTP; group, total and sort go into the
	 * campaign list request, group_forEachCampaign into a single campaign's graph request, and the
	 * _graph pair into the general graph request.
	 */
	private String group = "1";
	private String group_forEachCampaign = "0";
	private String campaign = "ALL";
	/**
	 * Starts at "1", which the earnings header handler treats as already selected; the campaign
	 * header sets "0" and the earnings header sets it back to "1".
	 */
	private String sort = "1";
	private String group_graph = "0";
	
	private String total = "0";
	private String total_graph = "0";
	
	/**
	 * Copied from PageSlidingTabStripFragment in getData; "ALL" switches the general graph request
	 * and parser.
	 */
	private static String service;
	
	private static String period = "last7days";
	/**
	 * Parsed results handed from each task's onPostExecute to the matching processFinish callback;
	 * totalValueObj feeds the summary figures and generalCampaignStatsObj the header chart.
	 */
	private static ArrayList<statsObjects> campaignStatsObj;
	private static ArrayList<statsObjects> totalValueObj;
	private static ArrayList<statsObjects> generalCampaignStatsObj;
	
	private TextView campaignSortTitle;
	private TextView earningSortTitle;
	private ImageView campaignArrow;
	private ImageView earningArrow;
	
	private static LinearLayout campaignLayout;
	private static LinearLayout earningsLayout;
	private static LinearLayout graphLayout;
	/**
	 * Row, progress bar and icon of the campaign whose graph is being loaded or drawn;
	 * processFinish(ArrayList) reads all three.
	 */
	private static View rowView;
	private static ProgressBar progressBar;
	private static ImageView graphIcon;
	
	private String mLogin;
	private String mKey;
	private String serviceName;
	
	private View header; // campaign header view
	
	
	/**
	 * Inflates the list layout and the campaign header, wires the header's sort controls and
	 * chart, and attaches the header to the list; requests start later in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fills service, mKey, mLogin and serviceName; runTasks calls service.equalsIgnoreCase, so
		// this must run before onViewCreated.
		getData();
		
		view = inflater.inflate(R.layout.list_fragment, container, false);
		campaignListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		loadingView = (TextView) view.findViewById(R.id.loading);

		header = getActivity().getLayoutInflater().inflate(
	            R.layout.campaign_header, null);
		
		campaignArrow = (ImageView) header.findViewById(R.id.campaign_arrow);
		earningArrow = (ImageView) header.findViewById(R.id.earning_arrow);
		campaignSortTitle = (TextView) header.findViewById(R.id.campaignTitle);
		earningSortTitle = (TextView) header.findViewById(R.id.earningTitle);
		campaignLayout = (LinearLayout) header.findViewById(R.id.campaign_sort_layout);
		earningsLayout = (LinearLayout) header.findViewById(R.id.earnings_sort_layout);
		
		// general line chart
		GeneralGraphStatsTask.delegateGeneralGraph = this;
		
		generalLineChart = (LineChartView) header.findViewById(R.id.general_linechart);
		// Placeholder line until processFinish(String) replaces it with fetched data.
		generalLineChart.setChartData(lanneroUtils.getRandomData());
		
		// On Android, setOnClickListener marks the view clickable even when given null.
		header.setOnClickListener(null);
		campaignListView.addHeaderView(header);
		
		return view;
	}

	/**
	 * Starts the two requests that a pull-to-refresh repeats: the campaign list (Task) and the
	 * general chart (GeneralGraphStatsTask).
	 */
	private void runTasks(){
		// get data
		statsRequestHTTP request = new statsRequestHTTP();
		String uri = request.buildUri(getActivity() ,mKey , mLogin , service , period , group , total , campaign , sort);
		new Task().execute(uri);	// CAMPAIGN
		
		statsRequestHTTP requestGraph = new statsRequestHTTP();
		String uriGraph;
		// The graph request receives "0" instead of "ALL" as its service argument.
		if(service.equalsIgnoreCase("ALL")){
			uriGraph = requestGraph.buildUriGraph(getActivity() ,mKey , mLogin , "0" , period , group_graph , total_graph , campaign , "0");
		}else{
			uriGraph = requestGraph.buildUriGraph(getActivity() ,mKey , mLogin , service , period , group_graph , total_graph , campaign , "0");
		}
		
		new GeneralGraphStatsTask().execute(uriGraph);		// GRAPH
	}
	
	
	/**
	 * Runs the initial requests, finds the summary views, starts the totals task and installs the
	 * sort, row and refresh listeners.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// get data
		runTasks();
		
		// view
		trafficSource = (TextView) view.findViewById(R.id.traffic_source);
		trafficSource.setText(serviceName);
		totalClicksValue = (TextView) view.findViewById(R.id.clicks_value);
		totalTransactionsValue = (TextView) view.findViewById(R.id.transactions_value);
		totalEarningsValue = (TextView) view.findViewById(R.id.earnings_value);
		
		// get total values (clicks, transaction, earning)
		totalValueTask.delegateTotalValue = this;
		statsRequestHTTP requestTotalValue = new statsRequestHTTP();
		// Same query as the campaign list except total is "2"; processFinishAccountBalance reads
		// the first parsed row.
		String uriTotalValue = requestTotalValue.buildUri(getActivity(), mKey, mLogin, service, period, group, "2", campaign, sort);
		new totalValueTask().execute(uriTotalValue); // for total values (clicks, transaction, earning)
		
		
		// campaign sort click
		campaignLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Only acts when switching, so a repeated tap on the selected header sends no
				// request; the list reloads with the new sort through Task.
				if(sort.equalsIgnoreCase("1")){
					sort = "0";
					
					// highlight
					campaignSortTitle.setTextColor(Color.parseColor("#333333"));
					
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					
					earningSortTitle.setTextColor(Color.parseColor("#888888"));
					
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange);
					
					// start new request
					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(getActivity(), mKey , mLogin , service , period , group , total , campaign , sort);
					new Task().execute(uri);
				}
			}
		});
		
		// earning sort click
		earningsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the campaign handler: moves sort from "0" to "1", swaps the bold arrow
				// and dark text onto the earnings header and reloads the list.
				if(sort.equalsIgnoreCase("0")){
					sort = "1";
					
					// highlight
					earningSortTitle.setTextColor(Color.parseColor("#333333"));
					
					earningArrow.setImageResource(R.drawable.dashboard_arrow_orange_bold);
					
					campaignSortTitle.setTextColor(Color.parseColor("#888888"));
					
					campaignArrow.setImageResource(R.drawable.dashboard_arrow_orange);
					
					// start new request
					statsRequestHTTP request = new statsRequestHTTP();
					String uri = request.buildUri(getActivity(), mKey , mLogin , service , period , group , total , campaign , sort);
					new Task().execute(uri);
				}
			}
		});
		
		
		GraphStatsTask.delegateGraph = this;	// initialise after View are initialise
		
		// get campaign stats
		campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// These statics point at the last clicked row. GraphStatsTask's onPreExecute draws
				// into it; each task puts back its own row before processFinish(ArrayList) runs.
				rowView = view;
				
				graphLayout = (LinearLayout) rowView.findViewById(R.id.listRowGraph); // graph layout
				progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
				graphIcon = (ImageView) rowView.findViewById(R.id.graphAvailable);
				
				if(graphLayout.getVisibility() == View.GONE){
					// Subtracts two to skip the header rows ahead of the data rows, one of which
					// is the campaign header added in onCreateView; position 2 maps to statsObj
					// index 0.
					String cid = statsObj.get(position-2).getmCID();
					float earning = Float.parseFloat( statsObj.get(position-2).getmEarnings() );
					// Rows with zero earnings never start a graph request, so their graph area
					// stays closed.
					if(earning > 0){
						statsRequestHTTP request = new statsRequestHTTP();
						String uri = request.buildUri(getActivity() , mKey, mLogin , service , period , group_forEachCampaign , total , cid , "0");
						new GraphStatsTask().execute(uri); // progress bar is shown in onPreExecute()
					}
				}else if(graphLayout.getVisibility() == View.VISIBLE){
					graphLayout.setVisibility(View.GONE);
				}
				
			}
		});
		

		
		//SPECIAL PULL TO REFRESH LISTVIEW
        ((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// The summary totals are not re-fetched here; the refresh spinner is stopped by
            	// processFinish(String) when the graph task ends.
            	runTasks();
            	
            }
        });
		
	}
	
	
	/**
	 * Reads the values the fragment needs from static fields of PageSlidingTabStripFragment, so
	 * those must already be set when the fragment is created.
	 */
	private void getData(){
		service = PageSlidingTabStripFragment.service;
		mKey = PageSlidingTabStripFragment.mKey;
		mLogin = PageSlidingTabStripFragment.mLogin;
		
		serviceName = PageSlidingTabStripFragment.serviceName;
	}


	/**
	 * Draws the header chart from generalCampaignStatsObj; the argument is ignored. It always ends
	 * with onRefreshComplete, whatever the data.
	 */
	@Override
	public void processFinish(String m) {
		// populate
		String[] yLabels;
		float[] graphdata;
		float earnings;
		float sum = 0;
		String date;
		int z = 0;
		
		if(generalCampaignStatsObj != null){
			
			graphdata = new float[generalCampaignStatsObj.size()];
			yLabels = new String[generalCampaignStatsObj.size()];
			
			if(graphdata.length != 0 && yLabels.length != 0){
			
				// Walks the list from the end so the chart runs in reverse list order: rows [a, b,
				// c] become points [c, b, a].
				for (int i = generalCampaignStatsObj.size() - 1; i >= 0; i--) {
					earnings = Float.parseFloat(generalCampaignStatsObj.get(i).getmEarnings());
					date = generalCampaignStatsObj.get(i).getmDate();
					
					graphdata[z] = earnings;
					yLabels[z] = lanneroUtils.simplifyDate(date);
					z = z + 1;
					
					sum = sum + earnings;
				}

				// Sum rather than length decides: rows that all earn 0 are replaced by seven zero
				// points labelled with getDates(6) down to getDates(0).
				if(sum > 0){
					generalLineChart.setDots(true);
					generalLineChart.setDateData(yLabels); // set x array
					generalLineChart.setChartData(graphdata); // graph data
				}else{
					// no earnings: show the last 7 days with zero values
					yLabels = new String[7];
					graphdata = new float[7];
					for (int i = 6; i >= 0; i--) {
						yLabels[i] = lanneroUtils.getDates(i);
						graphdata[i] = 0;
					}
					generalLineChart.setDots(true);
					generalLineChart.setDateData(yLabels); // set x array
					generalLineChart.setChartData(graphdata); // graph data
				}
			} else {
				generalLineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
			}
			
		}
		

		campaignListView.onRefreshComplete();
	}


	/**
	 * Draws the chart for the campaign row held in the rowView, progressBar and graphIcon statics,
	 * which GraphStatsTask sets to its own row just before calling this.
	 */
	@Override
	public void processFinish(ArrayList<statsObjects> output) {
		// populate
		String[] yLabels;
		float[] graphdata;
		float earnings;
		float sum = 0;
		String date;
		int z = 0;	

		if(output != null){
			
			graphdata = new float[output.size()];
			yLabels = new String[output.size()];
			
			// Both arrays share output.size(), so this returns only for an empty list, before the
			// progress bar is touched.
			if(!(graphdata.length>0 || yLabels.length>0)){
				return;
			}
			
			for (int i = output.size() - 1; i >= 0; i--) {
				earnings = Float.parseFloat(output.get(i).getmEarnings());
				date = output.get(i).getmDate();
				
				graphdata[z] = earnings;
				yLabels[z] = lanneroUtils.simplifyDate(date);
				z = z + 1;
				
				sum = sum + earnings;
			}

			
			if(sum > 0){
				// A single row is spread over seven days: each day whose getDates label equals the
				// row's raw date gets its earnings, the rest stay 0.
				if(output.size() == 1){		
					yLabels = new String[7];
					graphdata = new float[7];
					
					for (int i = 6; i >= 0; i--) {
						yLabels[i] = lanneroUtils.getDates(i);
						
						date = output.get(0).getmDate();		
						if(date.equals(yLabels[i])){
							graphdata[i] = Float.parseFloat(output.get(0).getmEarnings());
						}else{
							graphdata[i] = 0;
						}	
					}			
				}
				
				// Toggles the graph area; the click handler only starts a task when it is GONE, so
				// this normally opens it.
				graphLayout = (LinearLayout) rowView.findViewById(R.id.listRowGraph); // graph layout
				
				if(graphLayout.getVisibility() == View.GONE){
					graphLayout.setVisibility(View.VISIBLE);
				}else if(graphLayout.getVisibility() == View.VISIBLE){
					graphLayout.setVisibility(View.GONE);
				}
				
				
				LineChartView lineChart = (LineChartView) rowView.findViewById(R.id.linechart);
				lineChart.setDots(true);
				lineChart.setDateData(yLabels); // set x array
				lineChart.setChartData(graphdata); // graph data
			}	

			// Runs whether or not anything was drawn, so a row with zero total earnings shows its
			// icon again and no chart.
			progressBar.setVisibility(View.GONE);	// set invisible
			graphIcon.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Fills the three summary TextViews from the first row of totalValueObj, comma-separated, with
	 * earnings prefixed by "$"; the argument is ignored.
	 */
	@Override
	public void processFinishAccountBalance(String output) {
		
		if(totalValueObj.size() > 0){
			
			String mEarnings = totalValueObj.get(0).getmEarnings();
			String mClicks = totalValueObj.get(0).getmClicks();
			String mTransactions = totalValueObj.get(0).getmTransactionValidated();
			
			totalEarningsValue.setText("$" + lanneroUtils.setCommaSeparator(mEarnings));
			totalClicksValue.setText(lanneroUtils.setCommaSeparator(mClicks));
			totalTransactionsValue.setText(lanneroUtils.setCommaSeparator(mTransactions));

		}
		
		campaignListView.onRefreshComplete();
		
	}
	
	
	
	
	/**
	 * Loads the campaign list; a null result, from any failure or a non-200 response, ends up as
	 * "No connection" text.
	 */
	private class Task extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			
			URL url;
			try {
				url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// The first connection only checks for HTTP 200; the body then comes from a second
				// request via DefaultHttpClient, with 10 s to connect and 15 s to wait for data.
				urlConnection.setConnectTimeout(10000);
				try {
					if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				        // Do http request with httpClient
						HttpParams httpParameters = new BasicHttpParams();
						// Set the timeout in milliseconds until a connection is established.
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						// Set the default socket timeout (SO_TIMEOUT) 
						// in milliseconds which is the timeout for waiting for data.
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
			
			try{
				// The server's text "No statistics" is shown as a message instead of being parsed.
				if(!result.equals("No statistics")){
					statsObj = statsFuntions.getCsvParsed(result , period);
					loadingView.setVisibility(View.GONE);
					
					MyCampaignAdapter adapter = new MyCampaignAdapter(view.getContext(), R.layout.campaign_item, statsObj);
					campaignListView.setAdapter(adapter);
				}else{
					loadingView.setText("No Statistics");
				}

			}catch(NullPointerException e){
				loadingView.setText("No connection");
			}
			
		}
		
	}
	
	
	
	

	
	// Tasks
	private static class totalValueTask extends AsyncTask<String, Void, String>{

		/**
		 * Set by onViewCreated just before the task starts; onPostExecute calls
		 * processFinishAccountBalance on it.
		 */
		public static AsyncResponse delegateTotalValue = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Dashes stand in for the totals until a successful response replaces them; on failure
			// they remain.
			totalClicksValue.setText("--");
			totalEarningsValue.setText("--");
			totalTransactionsValue.setText("--");
			
		}

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			
			URL url;
			try {
				url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Status probe with 5 s connect and read limits; the body is then fetched through
				// lanneroUtils.getHttpResponse.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				try {
					if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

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
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			
			try{
				if(!str.equals("No statistics")){
					// Parsed with "NA" instead of period; a null str throws at str.equals and is
					// swallowed, leaving the dashes.
					totalValueObj = statsFuntions.getCsvParsed(str , "NA");
					delegateTotalValue.processFinishAccountBalance("");
				}
			}catch(NullPointerException e){
				// no conn
			}
			
		}
		
	}
	
	


	// graph for each campaign
	private static class GraphStatsTask extends AsyncTask<String, Void, String>{

		/**
		 * Set in onViewCreated before item clicks can start this task.
		 */
		public static AsyncResponse delegateGraph = null;
		/** The row tapped when this task began; another row may be tapped before it ends. */
		private final View row = rowView;
		
		@Override
		protected void onPreExecute() {
			// Uses the static progressBar and graphIcon, which onItemClick set to the tapped row
			// immediately before execute.
			super.onPreExecute();
			
			progressBar.setVisibility(View.VISIBLE);
			graphIcon.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			
			// Do http request with httpClient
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
			// The statics are reset to this task's row before either branch below touches them.
			rowView = row;
			progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
			graphIcon = (ImageView) row.findViewById(R.id.graphAvailable);

			if(result != null){
				campaignStatsObj = statsFuntions.getCsvParsed(result , period);
				// A parsed list, even an empty one, goes to processFinish(ArrayList), which draws
				// only when its earnings sum above 0.
				delegateGraph.processFinish(campaignStatsObj);
			} else {	// failed: the row's icon comes back
				progressBar.setVisibility(View.GONE);
				graphIcon.setVisibility(View.VISIBLE);
			}
	
		}
		
	}
	
	
	
	// general graph
	private static class GeneralGraphStatsTask extends AsyncTask<String, Void, String>{

		/**
		 * Set in onCreateView; every outcome of onPostExecute calls processFinish("") on it, which
		 * is what ends a pull-to-refresh.
		 */
		public static AsyncResponse delegateGeneralGraph = null;

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			// Do http request with httpClient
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
	
			if(result != null){
				// "ALL" responses are parsed with getCsvParsedTotal, any other service with
				// getCsvParsed; both replace generalCampaignStatsObj before the callback reads it.
				if(service.equalsIgnoreCase("ALL")){
					generalCampaignStatsObj = statsFuntions.getCsvParsedTotal(result , period);
					delegateGeneralGraph.processFinish("");
				}else{
					generalCampaignStatsObj = statsFuntions.getCsvParsed(result , period);
					delegateGeneralGraph.processFinish("");
				}
			} else {	// a failed request draws no rows and still ends a refresh
				generalCampaignStatsObj = new ArrayList<statsObjects>();
				delegateGeneralGraph.processFinish("");
			}
	
		}
		
	}
	
	
}
