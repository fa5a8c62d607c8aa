/*
 * Shows last-30-days totals and a daily earnings line chart for the dashboard. onCreateView
 * inflates the layout, builds two request URIs from the dashboard's key and login, and starts two
 * background tasks: Task fetches the totals and GraphStatsTask fetches per-day rows. Each task
 * parses its response in onPostExecute and calls back through a static AsyncResponse delegate set
 * to this fragment, which then fills the three totals or redraws the chart. Views and parsed
 * results sit in static fields so the static nested tasks can reach them. The progress bar and dim
 * overlay are hidden only when the graph task reports back.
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

public class Fragment_last30days_graph extends Fragment implements AsyncResponse {
	
	private String mKey, mLogin;
	/**
	 * Static so the static nested tasks can update these views; each onCreateView call replaces
	 * them with the newly inflated ones.
	 */
	private static View view;
	private static ProgressBar bar;
	private static TextView clicks, transactions, earnings,period_text;
	static MyCampaignAdapter myAdapter = null;
	/**
	 * Parsed totals rows, written by Task.onPostExecute and read by processFinish(String) rather
	 * than passed as its argument.
	 */
	private static ArrayList<statsObjects> objs ;
	/**
	 * Parsed per-day rows from the graph request, handed straight to processFinish(ArrayList).
	 */
	private static ArrayList<statsObjects> periodStatsObj;
	private static LinearLayout dimLayout;
	/**
	 * Query values passed to the URI builders: the totals request uses group "1" and total "2",
	 * while the graph request uses group_graph "0" and total_graph "0".
	 */
	private String total = "2",group="1" , group_graph = "0", total_graph = "0", campaign="ALL", sort="0";
	private static final String period = "last30days";
	private  String periodText = "LAST 30 DAYS";
	private LineChartView lineChart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		//request parameters
		mKey    = FragmentDahsboard.mKey;
		mLogin  = FragmentDahsboard.mLogin;
		
		view = inflater.inflate(R.layout.graph_fragment,
				container, false);
		clicks = (TextView) view.findViewById(R.id.clicks_value);
		transactions = (TextView) view.findViewById(R.id.transactions_value);
		earnings = (TextView) view.findViewById(R.id.earnings_value);
		period_text = (TextView) view.findViewById(R.id.period);
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		dimLayout = (LinearLayout) view.findViewById(R.id.dim_layout);
		
		//set period header text
		period_text.setText(periodText);
		//build stats URI
		statsRequestHTTP request = new statsRequestHTTP();
		String uri =  request.buildUri(getActivity(), mKey, mLogin, "ALL", period,group,total,campaign,sort);
		//call stats requests task
		new Task().execute(uri);
		//build stats graph URI
		statsRequestHTTP requestGraph = new statsRequestHTTP();
		String uriGraph =  requestGraph.buildUriGraph(getActivity(), mKey, mLogin, "null", period,group_graph,total_graph,campaign,sort);
		//call graph stats requests task
		new GraphStatsTask().execute(uriGraph);
		
		// retrieve delegate
		GraphStatsTask.delegateGraph = this;
		Task.delegate = this;
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lineChart = (LineChartView) view.findViewById(R.id.linechart);
		// The placeholder line is drawn at once and is replaced when GraphStatsTask calls
		// processFinish(ArrayList).
		lineChart.setChartData(getRandomData());

	}
	
	private float[] getRandomData() {
		// fixed placeholder values shown until the graph stats arrive
		float[] data = new float[]{10,12,7,14,15,19,13,0,10,13,13,10,15,14,10,12,7,14,15,20,13,2,10,13,13,10,15,14};

		return data;
	}

	private static class Task extends AsyncTask<String, Void, String> {
		 
		public static AsyncResponse delegate=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread during execute, so the dashes and progress bar
			// show before the request starts, and they stay if the request fails.
			clicks.setText("--");
			transactions.setText("--");
			earnings.setText("--");
			bar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			HttpURLConnection urlConnection;
			URL url;

			try {
				url = new URL(uri);

				urlConnection = (HttpURLConnection) url.openConnection();
				// Timeout for connection.connect() set to 5000ms.
				urlConnection.setConnectTimeout(5000);
				// Timeout for reading InputStream set to 5000ms.
				urlConnection.setReadTimeout(5000);
				try {
					// Any non-200 status falls through and returns null. The body is read from a
					// second request made by lanneroUtils.getHttpResponse, not from
					// urlConnection.
					if (urlConnection.getResponseCode() == 200) {
						// Request successful.
						return statsFuntions.inputStreamToString(lanneroUtils.getHttpResponse(uri).getEntity().getContent()).toString();
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String no_stats = "No statistics";
			try {
				// A null result throws NullPointerException here, which is caught and ignored, so
				// a failed request leaves the dashes in place; a "No statistics" body also skips
				// parsing.
				if (!result.equals(no_stats)) {
					objs = statsFuntions.getCsvParsed(result,"NA");
					// The argument is unused; processFinish(String) reads the static objs instead.
					delegate.processFinish("");
				
				}
			} catch (NullPointerException nul) {
				
			}
		}
	}
	
	@Override
	public void processFinish(String output) {
		// set stats
		String b_earnings;
		// Only the first parsed row is shown; an empty list leaves the dashes.
		if (objs.size() > 0) {
			b_earnings = objs.get(0).getmEarnings();
			String client_clicks = objs.get(0).getmClicks();
			String client_leads = objs.get(0).getmTransactionValidated();
			earnings.setText("$" + lanneroUtils.setCommaSeparator(b_earnings));
			clicks.setText(lanneroUtils.setCommaSeparator(client_clicks));
			transactions.setText(lanneroUtils.setCommaSeparator(client_leads));
		}
	}
	
	@Override
	public void processFinish( ArrayList<statsObjects> output) {
		int x=0;
		float total=0;
		String [] yrt = null;
		String date;
		if (output != null) {
			float [] yt = new float[output.size()] ;
			yrt = new String[output.size()];
			// An empty list draws no line, so the placeholder values from getRandomData go too.
			if((yt.length != 0) && (yrt.length != 0)) {
				// Walks the rows from last to first, so yt and yrt hold them in reverse: rows A,
				// B, C give yt = [C, B, A]. total sums the earnings to tell whether the period has
				// any value above zero.
				for (int i = output.size() - 1; i >= 0; i--) {
					float client_leads = Float.parseFloat(output.get(i).getmEarnings());
					date = output.get(i).getmDate();

					yt[x] = client_leads;
					yrt[x] = lanneroUtils.simplifyDate(date);
					x++;
					total += client_leads;
				}
				if (total > 0) {
					lineChart.setDateData(yrt);
					lineChart.setChartData(yt);
				}else{
					 //IF NO STATS RETURNED
					yrt = new String[30];
					yt = new float[30];

					for (int i = 29; i >= 0; i--) {
						yrt[i] = lanneroUtils.getDates(i);
						yt[i] = 0;
					}
					lineChart.setDateData(yrt);
					lineChart.setChartData(yt);
				}
			} else {
				lineChart.setChartData(new float[0]);
			}
		}
		// Runs on every callback, including a null list, so the overlay is removed even when no
		// chart data arrived.
		bar.setVisibility(View.GONE);
		dimLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void processFinishAccountBalance(String output) {
		
	}

	private static class GraphStatsTask extends AsyncTask<String, Void, String> {

		public static AsyncResponse  delegateGraph = null;

		@Override
		protected String doInBackground(String... params) {
			//Declare the HttpClient 
			String uri = params[0];
			// Returns the whole response body as a string whatever the status code, or null after
			// a protocol or I/O error.
			HttpClient httpclient = new DefaultHttpClient();
			//Declare the HttpGet
			HttpGet httpget = new HttpGet(uri);
			try {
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
		 
		  if (result != null) {
			  
			   // The period name is passed along with the body to getCsvParsedTotal.
			   periodStatsObj = statsFuntions.getCsvParsedTotal(result, period);
			   delegateGraph.processFinish(periodStatsObj);
		  } else {
			   // a failed request has no rows to draw; the overlay still goes
			   delegateGraph.processFinish(new ArrayList<statsObjects>());
		  }
		 
		 }

	}
	
}
