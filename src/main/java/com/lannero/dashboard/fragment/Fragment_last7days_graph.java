/*
 * Shows the totals and a daily earnings line chart for the period held in the static period field.
 * onCreateView builds two request URIs with statsRequestHTTP and starts two AsyncTasks. Task
 * fetches the totals and hands them back through processFinish(String), and GraphStatsTask fetches
 * per-day rows and hands them to processFinish(ArrayList). Both task classes are static, so the
 * views and parsed results they touch live in static fields set in onCreateView, and each task
 * reaches the fragment through a static delegate. The progress bar that Task shows stays visible
 * until the graph callback hides it together with the dim overlay.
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

public class Fragment_last7days_graph extends Fragment implements AsyncResponse{

	/**
	 * Copied from the FragmentDahsboard statics on every onCreateView and passed to both URI
	 * builders.
	 */
	private String mKey, mLogin;
	/**
	 * Static so the static task classes can write to them. They point at the views of whichever
	 * instance last ran onCreateView.
	 */
	private static TextView clicks, transactions, earnings, period_text;
	private static View view;
	static MyCampaignAdapter myAdapter = null;
	private static String period = "last7days";
	/**
	 * objs holds the parsed totals rows written by Task and read by processFinish(String).
	 * periodStatsObj holds the graph rows that GraphStatsTask parses.
	 */
	private static ArrayList<statsObjects> objs,periodStatsObj;
	private static ProgressBar bar;
	private static LinearLayout dimLayout;
	/**
	 * Request parameters passed as strings. The totals request uses group "1" and total "2", the
	 * graph request uses "0" and "0", and both share campaign "ALL" and sort "0".
	 */
	private String group_graph = "0", total_graph ="0", total = "2", group="1", campaign = "ALL", sort = "0"; 
	private String periodText = "LAST 7 DAYS";
	private LineChartView lineChart; 

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		mKey = FragmentDahsboard.mKey;
		mLogin = FragmentDahsboard.mLogin;

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.graph_fragment, container, false);

		// These lookups must come before Task.execute, because onPreExecute runs synchronously
		// inside execute and writes to bar and the three value fields.
		clicks = (TextView) view.findViewById(R.id.clicks_value);
		transactions = (TextView) view.findViewById(R.id.transactions_value);
		earnings = (TextView) view.findViewById(R.id.earnings_value);
		period_text = (TextView) view.findViewById(R.id.period);
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		dimLayout = (LinearLayout) view.findViewById(R.id.dim_layout);

		period_text.setText(periodText);

		//Gets the total stats for the period
		statsRequestHTTP request = new statsRequestHTTP();
		String uri = request.buildUri(
				getActivity(),
				mKey,
				mLogin,
				"ALL", //service name
				period, // period name
				group,
				total,
				campaign,
				sort
				);
		new Task().execute(uri);

		//Gets stats for the graph
		statsRequestHTTP requestGraph = new statsRequestHTTP();
		String uriGraph = requestGraph.buildUriGraph(
				getActivity(),
				mKey,
				mLogin,
				"null",  // service name
				period, // period name
				group_graph,
				total_graph,
				campaign,
				sort
				);
		new GraphStatsTask().execute(uriGraph);

		// Assigning the delegates after execute still works. onPostExecute is posted to the main
		// thread, which is busy running this method, so neither callback can fire before it
		// returns.
		GraphStatsTask.delegateGraph = this;
		Task.delegate = this;

		return view;
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The chart is found here, before any task callback can draw on it. The fixed data stays
		// on screen until the graph result replaces it.
		lineChart = (LineChartView) view.findViewById(R.id.linechart);
		lineChart.setChartData(getRandomData());
	}


	/**
	 * Returns a fixed array of 28 values used as the chart's starting line.
	 */
	private float[] getRandomData() {
		return new float []{10.0f, 12.0f, 7.0f, 14.0f, 15.0f, 19.0f, 13.0f,0.0f, 10.0f, 13.0f, 13.0f, 10.0f, 15.0f, 14.0f, 10.0f, 12.0f, 7.0f, 14.0f, 15.0f, 20.0f, 13.0f,2.0f,10.0f, 13.0f, 13.0f, 10.0f, 15.0f, 14.0f};
	}

	/**
	 * Fetches the graph CSV with a DefaultHttpClient that has no timeouts set. On a
	 * ClientProtocolException or IOException it returns null.
	 */
	private static class GraphStatsTask extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegateGraph = null;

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
				// Rows are parsed with getCsvParsedTotal for the period. A null result is turned
				// into an empty list so processFinish still runs and removes the overlay.
				periodStatsObj = statsFuntions.getCsvParsedTotal(result,period);
				delegateGraph.processFinish(periodStatsObj);
			} else {	// a failed request has no rows to draw; the overlay still goes
				delegateGraph.processFinish(new ArrayList<statsObjects>());
			}
		}
	}

	/**
	 * Loads the period totals and fills the three value fields through processFinish(String).
	 */
	private static class Task extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegate = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				HttpURLConnection urlConnection;


				InputStream inputStream = null;

				String result = null;

				// The connection is opened only to read the status code, with 5000 ms connect and
				// read timeouts. A 200 triggers a second request through
				// lanneroUtils.getHttpResponse whose body becomes the result, and any other code
				// leaves result null.
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);

				//If connection can be established
				try{
					if (urlConnection.getResponseCode() == 200) {

						HttpResponse response =lanneroUtils.getHttpResponse(uri);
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
				// A null result throws on equals and is caught, and the exact text "No statistics"
				// is skipped too. In both cases processFinish is never called and the fields keep
				// "--". Any other text is parsed with "NA".
				if (!result.equals(noStats)){ 
					objs = statsFuntions.getCsvParsed(result,"NA");
					delegate.processFinish("");
				}
			} catch (NullPointerException e) {}
		}
	}
	
	/**
	 * The argument is unused; only the first row of objs is shown, with "$" before the earnings.
	 * An empty list leaves the "--" placeholders.
	 */
	@Override
	public void processFinish(String output) {
		if (objs.size()>0){
			String mEarnings = objs.get(0).getmEarnings();
			String mClicks = objs.get(0).getmClicks();
			String mTransactions = objs.get(0).getmTransactionValidated();

			earnings.setText("$" +lanneroUtils.setCommaSeparator(mEarnings));
			clicks.setText(lanneroUtils.setCommaSeparator(mClicks));
			transactions.setText(lanneroUtils.setCommaSeparator(mTransactions));
		}
	}

	/**
	 * Rows are copied in reverse. For example, rows r0, r1, r2 give graphdata [r2, r1, r0], with
	 * labels from simplifyDate, while their earnings are summed.
	 */
	@Override
	public void processFinish(ArrayList<statsObjects> output) {
		float [] graphdata;
		float earnings,totalEarnings = 0;
		String date;
		String[] yLabels;
		int x = 0;

		if (output!=null){
			graphdata = new float [output.size()];
			yLabels = new String[output.size()];
			if (graphdata.length!=0 && yLabels.length!=0){
				for (int i = output.size()-1; i >= 0; i--) {
					// parseFloat throws NumberFormatException if a row's earnings text is not
					// numeric.
					earnings = Float.parseFloat(output.get(i).getmEarnings());
					date = output.get(i).getmDate();
					graphdata[x] = earnings ;
					yLabels[x] = lanneroUtils.simplifyDate(date);
					x++;
					totalEarnings += earnings;
				}
				// Only a positive sum draws the real rows. Otherwise seven zeros labelled by
				// getDates(6) down to getDates(0) replace them; for example, three rows of 0 give
				// a seven-point flat line.
				if(totalEarnings > 0){
					lineChart.setDots(true);
					lineChart.setDateData(yLabels);
					lineChart.setChartData(graphdata);
				} else {
					yLabels = new String[7] ;
					graphdata = new float [7] ;
					for (int j=6; j>=0; j--) {
						yLabels[j] = lanneroUtils.getDates(j);
						graphdata[j] = 0;
					}
					lineChart.setDots(true);
					lineChart.setDateData(yLabels);
					lineChart.setChartData(graphdata);
				}
			} else {
				lineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
			}
		}
		// Reached for null output as well, so the spinner and overlay go once the graph result
		// arrives, whether or not the totals have loaded.
		bar.setVisibility(View.GONE);
		dimLayout.setVisibility(View.GONE);
	}

	@Override
	public void processFinishAccountBalance(String output) {
		
	}
}
