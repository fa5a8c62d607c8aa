/*
 * Shows a dashboard card with today's click, transaction and earnings totals above a seven-day
 * earnings line chart. onCreateView starts two background requests. Task fetches the totals and
 * hands its parsed rows to processFinish(String). GraphStatsTask fetches last-seven-days rows and
 * hands them to processFinish(ArrayList). Views and parsed lists are static fields so the static
 * nested tasks can reach them, which makes them shared by every instance of the fragment, and each
 * task reports back through a static delegate that onCreateView points at the current fragment.
 */
package com.lannero.dashboard.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannero.adapters.MyCampaignAdapter;
import com.lannero.dashboard.FragmentDahsboard;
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

public class Fragment_today_graph extends Fragment implements AsyncResponse {

	private static TextView clicks;
	private static TextView earnings;
	private static TextView transactions;
	private static TextView period_text;
	private static View view;
	private LineChartView lineChart;
	private static LinearLayout dimLayout;

	/**
	 * Filled by Task.onPostExecute; processFinish(String) reads only its first row.
	 */
	private static ArrayList<statsObjects> objs;
	private static ArrayList<statsObjects> periodStatsObj;

	private String mKey, mLogin;
	/**
	 * Group and total values sent with the graph request; the totals request uses group and total
	 * below instead.
	 */
	private String group_graph = "0";
	private String total_graph = "0";

	static MyCampaignAdapter myAdapter = null;
	private static ProgressBar bar;
	/**
	 * Never reassigned here, so the totals request and the graph parser both use "today".
	 */
	private static String period = "today";
	
	private String total = "2";
	private String group = "0";
	private String campaign = "ALL";
	private String sort = "0";
	private String periodText = "TODAY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		// Credentials come from static fields of FragmentDahsboard, so those must be set before
		// this view is created.
		mKey = FragmentDahsboard.mKey;
		mLogin = FragmentDahsboard.mLogin;
		view = inflater.inflate(R.layout.graph_fragment, container, false);
		clicks = (TextView) view.findViewById(R.id.clicks_value);
		transactions = (TextView) view.findViewById(R.id.transactions_value);
		earnings = (TextView) view.findViewById(R.id.earnings_value);
		period_text=(TextView)view.findViewById(R.id.period);
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		dimLayout=(LinearLayout)view.findViewById(R.id.dim_layout);
		period_text.setText(periodText);
		
		//Request the totals from the network
		statsRequestHTTP request = new statsRequestHTTP();
		String uri = request.buildUri(getActivity(), mKey, mLogin, "ALL", period, group, total, campaign, sort);
		new Task().execute(new String[] { uri });
		
		//Extract graph data
		statsRequestHTTP requestGraph = new statsRequestHTTP();			
		String uriGraph = requestGraph.buildUriGraph(getActivity(), mKey, mLogin, "null", "last7days", group_graph, total_graph, campaign, sort);		
		new GraphStatsTask().execute(new String[] { uriGraph });

		
		// The delegates are assigned after execute() but still in time, because onPostExecute is
		// delivered on the main thread, which cannot run it until onCreateView returns.
		GraphStatsTask.delegateGraph = this;
		Task.delegate = this;
		return view;
	} 

	
	/**
	 * lineChart is looked up here rather than in onCreateView; this runs right after onCreateView
	 * on the main thread, so it is set before the graph result can arrive.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);		
		lineChart = (LineChartView) view.findViewById(R.id.linechart);
	    lineChart.setChartData(getRandomData());
	  }
	  
	  /**
	   * Returns a fixed 28-value series that is drawn until the graph request replaces it.
	   */
	  private float[] getRandomData() {
	    return new float[] {10, 12, 7, 14, 15, 19, 13, 0, 10, 13, 13, 10, 15, 14, 10, 12, 7, 14, 15, 20, 13, 2, 10, 13, 13, 10, 15, 14};
	  }

	private static class Task extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegate = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request: shows the spinner and blanks the three
			// totals to "--" until processFinish(String) fills them.
			bar.setVisibility(View.VISIBLE);		
			clicks.setText("--");
			transactions.setText("--");
			earnings.setText("--");
			
		}

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			try {
				URL url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// These timeouts apply only to this status check. The body comes from a second
				// request made through lanneroUtils.getHttpResponse.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				try {
					// Only HTTP 200 leads to the body fetch; any other status or any caught
					// exception falls through to return null.
					if (urlConnection.getResponseCode() == 200) {						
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
				// A null result throws here and is swallowed, and a "No statistics" body is
				// skipped, so in both cases the totals keep their "--" and the delegate is not
				// called.
				if (!result.equals(noStats)) {
					objs = statsFuntions.getCsvParsed(result, "NA");
					delegate.processFinish("");
					return;
				}
			} catch (NullPointerException e) {
				return;
			}
		}
	}
	
	private static class GraphStatsTask extends AsyncTask<String, Void, String>{

		public static AsyncResponse delegateGraph = null;
		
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
				// Rows are parsed with the "today" period and passed straight to
				// processFinish(ArrayList).
				periodStatsObj = statsFuntions.getCsvParsedTotal(result, period);
				delegateGraph.processFinish(periodStatsObj);				
			} else {	// a failed request has no rows to draw; the overlay still goes
				delegateGraph.processFinish(new ArrayList<statsObjects>());
			}
		}
		
	}


	@Override
	public void processFinish(String output) {
		// Only the first parsed row is displayed, with earnings prefixed by "$" before the
		// comma-separated value.
		if(objs.size() > 0){
			String mEarnings = objs.get(0).getmEarnings();
			String mClicks = objs.get(0).getmClicks();
			String mTransactions = objs.get(0).getmTransactionValidated();

			earnings.setText("$"+lanneroUtils.setCommaSeparator(mEarnings));
			clicks.setText(lanneroUtils.setCommaSeparator(mClicks));
			transactions.setText(lanneroUtils.setCommaSeparator(mTransactions));
		}

	}

	@Override
	public void processFinishAccountBalance(String output) {}
	
	@Override
	public void processFinish(ArrayList<statsObjects> output) {
		// Rows are copied in reverse, so the last row is drawn first: rows [A, B, C] give
		// graphdata [C, B, A] with matching date labels, and totalEarnings is the sum of all
		// three.
		if (output != null) {
			int x = 0;
			float[] graphdata = new float [output.size()];
			float totalEarnings = 0;
			String[] yLabels = new String[output.size()];
			// Both arrays have output.size() elements, so this check is simply whether any rows
			// came back.
			if (graphdata.length != 0 && yLabels.length != 0) {
					for(int i = (output.size()-1); i >= 0; i--){
						String sEarnings = output.get(i).getmEarnings();
						// A non-numeric or null earnings string throws out of this callback.
						float earnings = Float.parseFloat(sEarnings);
						String date = output.get(i).getmDate();
						graphdata[x] = earnings;
						yLabels[x] = lanneroUtils.simplifyDate(date);
						x++;
						totalEarnings = totalEarnings + earnings;
					}
					//Only show the data if it is above 0
					if(totalEarnings > 0){				 
						lineChart.setDotsToday(true);
						lineChart.setDateData(yLabels);
						lineChart.setChartData(graphdata);
					} else {
						yLabels = new String[7];
						graphdata = new float[7];
						for(int y = (7-1); y >= 0; y--){
							yLabels[y] = lanneroUtils.getDates(y);
							graphdata[y] = 0;
						}
						lineChart.setDotsToday(true);
						lineChart.setDateData(yLabels);
						lineChart.setChartData(graphdata);
					}			
		} else {
			lineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
		}
		}
		// The spinner and dim overlay are hidden on every path through this method, including an
		// empty or null list.
		bar.setVisibility(View.GONE);
		dimLayout.setVisibility(View.GONE);
	}
	
	
}
