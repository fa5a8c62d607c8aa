/*
 * Shows the stats totals for one period and a line chart of daily earnings in a dashboard
 * fragment. onCreateView inflates the layout, builds two report URIs with statsRequestHTTP and
 * starts two AsyncTasks: Task fetches the totals and GraphStatsTask fetches the per-day rows. Both
 * tasks are static nested classes, so they reach the views and parsed results through static
 * fields of the outer class. They report back through static AsyncResponse delegates that are set
 * to this fragment. processFinish(String) fills the three total fields from objs, and
 * processFinish(ArrayList) redraws the chart and hides the progress bar and dim overlay.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class Fragment_yesterday_graph extends Fragment implements AsyncResponse {
	/**
	 * These views and result lists are static so the static Task and GraphStatsTask classes can
	 * reach them; each onCreateView overwrites them with the views of the newly inflated layout.
	 */
	private static LinearLayout dimLayout;		
	private static ProgressBar bar;
	private static TextView clicks;
	private static ArrayList<statsObjects> objs;
	private static ArrayList<statsObjects> periodStatsObj;

	private static TextView transactions;
	private static TextView earnings;
	private static View view;
	static MyCampaignAdapter myAdapter = null;
	private static TextView period_text;
	/**
	 * Static period passed to the totals request and to getCsvParsedTotal when GraphStatsTask
	 * parses the graph rows.
	 */
	private static String period = "yesterday";
	/**
	 * Group and total values for the graph request; the totals request uses the fields below,
	 * where total is "2".
	 */
	private String group_graph = "0";
	private String total_graph = "0";
	/**Default request settings**/
	private String total = "2";
	private String group = "0";
	private String campaign = "ALL";
	private String sort = "0";
	private String periodText = "YESTERDAY";
	private String mKey;
	private String mLogin;
	
	private LineChartView lineChart;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		// Key and login are copied from the static fields of FragmentDahsboard when the view is
		// created, so they must be set before this fragment is shown; both go into the two request
		// URIs.
		mKey =  FragmentDahsboard.mKey;
		mLogin = FragmentDahsboard.mLogin;
	/*****Initialize Main the layout, set the view and the text fields*****/
        view =  inflater.inflate(R.layout.graph_fragment, container, false);
		clicks = (TextView) view.findViewById(R.id.clicks_value);
		transactions = (TextView) view.findViewById(R.id.transactions_value);
		earnings = (TextView) view.findViewById(R.id.earnings_value);
		period_text =  (TextView) view.findViewById(R.id.period);
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		dimLayout = (LinearLayout) view.findViewById(R.id.dim_layout);
		period_text.setText(periodText);
	/*****Start both AsyncTasks: the first one retrieves the stats totals, the second one the data for the graph*****/             

		
	/***Build and execute the Statistic request after login**/
		statsRequestHTTP request = new statsRequestHTTP();
		// Report URI for the totals uses service "ALL", the static period and sort "0", which
		// makes buildUri order by date and campaign name.
		String uri = request.buildUri(getActivity(), mKey, mLogin, "ALL", period, group, total, campaign, sort);  
		new Task().execute(new String[] { uri });
		
		statsRequestHTTP graphRequest = new statsRequestHTTP();
		// The graph URI asks for "last7days" of daily rows through buildUriGraph, which merges by
		// campaign instead of by service; the service value is the literal text "null".
		String uriGraph = graphRequest.buildUriGraph(getActivity(), mKey, mLogin, "null", "last7days", group_graph, total_graph, campaign, sort);		
		new GraphStatsTask().execute(new String[] { uriGraph });
		
		// Setting the delegates after execute still comes before any callback, because
		// onPostExecute is posted to the UI thread, which stays busy in this method until it
		// returns. Both delegates are static, so the most recently created fragment receives the
		// results.
		GraphStatsTask.delegateGraph = this;
	/***Let this class to listen**/
		Task.delegate = this;
		 return view;
    }
	@Override
	public void onViewCreated(View view, 
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // lineChart is looked up here, and processFinish(ArrayList) draws into this same view when
        // the graph data arrives.
        lineChart = (LineChartView) view.findViewById(R.id.linechart);
       
        lineChart.setChartData(getRandomData());
    }
	/**
	 * Returns the same fixed 28 values on every call; nothing random is generated.
	 */
	private float[] getRandomData() {
        // fixed placeholder data until the graph request returns
        return new float[]{10, 12, 7,14, 15, 19,13,0,10,13,13,10,15,14,10,12,7,14,15,20,13,2,10,13,13,10,15,14};
    }

	/**POST EXECUTION**/
	@Override
	public void processFinish(String output) {
	/***If the stats request returned at least one row, show its totals**/
		if(objs.size() > 0){
			// Only the first parsed row is shown and any further rows are ignored; earnings get a
			// dollar prefix, and all three values pass through setCommaSeparator.
			String mEarnings = objs.get(0).getmEarnings();
			String mClicks = objs.get(0).getmClicks();
			String mTransactions = objs.get(0).getmTransactionValidated();
			earnings.setText("$" + lanneroUtils.setCommaSeparator(mEarnings));
			clicks.setText(lanneroUtils.setCommaSeparator(mClicks));
			transactions.setText(lanneroUtils.setCommaSeparator(mTransactions));
		}
		
	}
	
	@Override
	public void processFinish(ArrayList<statsObjects> output) {
	
	/***Fill the graph with the earnings per day, oldest first; show an empty week when there are no earnings**/
		if(output != null){
		// Both arrays have one slot per row, so an empty list skips to the else branch that clears
		// the chart.
		float []graphdata = new float[output.size()];
		String []dates = new String[output.size()];
		if((graphdata.length) !=0 && (dates.length) !=0){	
				int x = 0;
				float totalEarnings = 0;
				// Rows are read from last to first while x counts up, which reverses the list: for
				// rows r0, r1, r2 the chart gets r2, r1, r0. Each earnings value must parse as a
				// float, or parseFloat throws NumberFormatException.
				for(int i= (output.size()-1); i >= 0 ; i--){	
					float earnings = Float.parseFloat(output.get(i).getmEarnings());
					String date = output.get(i).getmDate();
					graphdata[x] = earnings;
					dates[x] = lanneroUtils.simplifyDate(date);
					x++;	
				totalEarnings = totalEarnings + earnings;
				}  
				// A positive sum draws the real rows; a zero or negative sum, for example every
				// day at 0, falls through to a flat seven-point line.
				if(totalEarnings > 0){
					lineChart.setDotsYesterday(true);
					lineChart.setDateData(dates);
					lineChart.setChartData(graphdata);
				}else{
					// Seven zero points are labelled from getDates(6) down to getDates(0) and
					// filled from index 6 to 0, so the number of rows from the server doesn't
					// matter in this branch.
					String[] date =new String[7];
					float []data =new float[7];
					for(int y = 6; y >= 0; y--){
						date[y] = lanneroUtils.getDates(y);
						data[y] =0;
					}
					lineChart.setDotsYesterday(true);
					lineChart.setDateData(date);
					lineChart.setChartData(data);
				}
			} else {
				lineChart.setChartData(new float[0]); // no rows: no line, not the placeholder
			}
		}
			// This runs for any result, including an empty list and a failed request.
			bar.setVisibility(View.GONE);
			dimLayout.setVisibility(View.GONE);
	}
	@Override
	public void processFinishAccountBalance(String output) {
		
	}

	/***AsyncTask that fetches the stats totals on a background thread**/
	private static class Task extends AsyncTask<String, Void, String> {
	    
		/**
		 * Static listener shared by every Task; onCreateView sets it to the fragment that started
		 * the request.
		 */
		public static AsyncResponse delegate=null;
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request: it shows the progress bar and puts "--" in
			// the three totals until processFinish(String) replaces them.
			bar.setVisibility(View.VISIBLE);
			clicks.setText("--");
			transactions.setText("--");
			earnings.setText("--");

	    }
	    
	    
		@Override
	    protected String doInBackground(String... params) {
			
	        String uri = params[0];
	        URL url;
	        HttpURLConnection urlConnection;
	        {
	            try {
	                url = new URL(uri);
	                urlConnection = (HttpURLConnection) url.openConnection();
	                // Five-second connect and read timeouts apply to this status check; the body
	                // is then fetched separately through lanneroUtils.getHttpResponse.
	                urlConnection.setConnectTimeout(5000);
	                urlConnection.setReadTimeout(5000);
	                try {
	                    // Only a 200 status leads to the request for the body; any other status, a
	                    // timeout or an I/O error falls through to return null.
	                    if (urlConnection.getResponseCode() == 200) {
	                		HttpResponse	response = lanneroUtils.getHttpResponse(uri);
	                		InputStream instream = response.getEntity().getContent();
	                		StringBuffer sb = statsFuntions.inputStreamToString(instream);
	                		String reponse = sb.toString();
	                		return reponse;
	                    } 
	                } catch (SocketTimeoutException e) {
	                    e.printStackTrace();
	                } catch (ConnectTimeoutException e) {
	                    e.printStackTrace();
	                }catch (IOException ioException) {
	                    ioException.printStackTrace();
	                }
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
					e.printStackTrace();
				}
	        }

			
			return null;
	}
	    @Override
	    protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String noStats = "No statistics";
			// A null result from a failed request makes result.equals throw; the catch absorbs it,
			// so the listener isn't called and the totals keep their "--" placeholders. A reply of
			// exactly "No statistics" is also skipped without calling the listener.
			try{
				/***If the server send any feedback and not equal to "no statistics" the interpret it**/
				if(!result.equals(noStats)){
					/***INSTANTIATE ARRAYLIST of statsObjects to hold the result of the statistic Request**/
					objs = statsFuntions.getCsvParsed(result, "NA");
				/**Notify the listener so it shows the totals**/
					delegate.processFinish("");
				}
			}catch(NullPointerException exception){
			}	
	    
	    }
	    
	}
	private  static class GraphStatsTask extends AsyncTask<String, Void, String> {
		
		/**Listener that receives the parsed graph data**/
		public static AsyncResponse delegateGraph=null;
		
		@Override
	    protected String doInBackground(String... params) {
			// Fetches the graph CSV with a new DefaultHttpClient; any protocol or I/O error
			// returns null.
			String uri = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse response;
			String reponse = null;
			
			try {
				response = httpclient.execute(httpGet);
				InputStream instream = response.getEntity().getContent();
				StringBuffer sb = statsFuntions.inputStreamToString(instream);
				reponse = sb.toString();
				return reponse;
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
			
				// A reply is parsed into per-day rows for the static period and handed to
				// processFinish; null becomes an empty list, so the chart is cleared and the
				// overlay is still hidden.
				if(result !=null) {
					periodStatsObj = statsFuntions.getCsvParsedTotal(result, period);
					delegateGraph.processFinish(periodStatsObj);
				} else {	// a failed request has no rows to draw; the overlay still goes
					delegateGraph.processFinish(new ArrayList<statsObjects>());
				}
			
	    }
	    
	}
}
