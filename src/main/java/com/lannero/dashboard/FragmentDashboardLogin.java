/*
 * Shows a login form, restores remembered credentials from the "userdetails" preferences, and on
 * sign-in hashes the password, builds a login URI and runs it on the nested Task. Task fetches one
 * line of JSON in the background and hands it to processFinish(String) through its static
 * delegate, which this fragment sets to itself in onViewCreated. processFinish stores the login,
 * service and campaign parts in the same preferences, marks the user logged in and replaces this
 * fragment with the dashboard fragment. The context, progress dialog and preferences are static so
 * that the static Task can reach them.
 */
package com.lannero.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lannero.http.statsRequestHTTP;
import com.lannero.navigationdrawer.MainActivity;
import com.lannero.objects.statsObjects;
import com.lannero.ui.AsyncResponse;
import com.lannero.utils.lanneroUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import lannero.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDashboardLogin extends Fragment implements AsyncResponse {

	private EditText username;
	private EditText password;
	private CheckBox remember;
	private Button signIn;
	public static Task loginTask;
	private TextView errorText;
	private Fragment fragmentDashboard;
	private FragmentTransaction ft;
	/**
	 * Static so Task can use them; they are assigned in onViewCreated, so no Task may run before
	 * that method has run.
	 */
	private static SharedPreferences userDetails;
	private static ProgressDialog mProgress;
	private static Context context;
	private static final int toastTIME = 3000;
	private static String md5Pass = null;
	private final String title = "Dashboard";
	private String SCREEN_LABEL = "DASHBOARD_LOGIN";
	

	public FragmentDashboardLogin() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login, container, false);
		getActivity().getActionBar().setTitle(title);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		// Checks drawer item 1 and records the title in MainActivity, so the drawer and action bar
		// match this screen.
		ListView mDrawerList = ((MainActivity) getActivity()).mDrawerList;
		mDrawerList.setItemChecked(1, true);
		MainActivity.currentTitle = title;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		context = getActivity();
		mProgress = new ProgressDialog(context);
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
		signIn = (Button) view.findViewById(R.id.signIn);
		remember = (CheckBox) view.findViewById(R.id.rememberMe);
		errorText = (TextView) view.findViewById(R.id.error);
		userDetails = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);

		// Task calls this in onPostExecute with the response, so it must be set before the first
		// sign-in click.
		Task.delegate = this;
		// The defaults "" and false mean nothing was remembered; username and password are stored
		// only when Remember me was checked, because the unchecked path clears the preferences.
		String Uname = userDetails.getString("username", "");
		String pass = userDetails.getString("password", "");
		Boolean loggedIn = userDetails.getBoolean("loggedin", false);
		
		if (Uname != "" && pass != "") {
			username.setText(Uname);
			password.setText(pass);
			remember.setChecked(true);
			if (loggedIn) {
				// already logged in with remembered details: go straight to
				// the dashboard
				fragmentDashboard = new FragmentDahsboard();
				ft = getFragmentManager().beginTransaction();
				ft.replace(((ViewGroup) (getView().getParent())).getId(),
						fragmentDashboard);
				ft.commit();
			} else {
				// The screen view is sent to analytics only on this branch, not when the user is
				// forwarded to the dashboard and not when nothing was remembered.
				MainActivity.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
	            MainActivity.getGaTracker().send(MapBuilder.createAppView().build());
			}
		}

		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = null;
				// With no connection only a toast is shown, and neither the preferences nor the
				// form are touched.
				if (!lanneroUtils.isOnline(getActivity())) {
					toast = Toast.makeText(context, "No Internet connection detected", toastTIME);
					toast.show();
				} else {

				String user = username.getText().toString();
				String passw = password.getText().toString();
				// Both fields are required; if either is empty the error text is shown and no
				// request is made.
				if (!user.equals("") && !passw.equals("")) {
					errorText.setVisibility(View.GONE);
					// a remembered password is kept, and shown in the form, as its MD5
					md5Pass = passw.equals(userDetails.getString("password", "")) ? passw
							: lanneroUtils.md5(passw);
					if (remember.isChecked()) {
						SharedPreferences.Editor edit = userDetails.edit();
						// Clearing first also drops the old loggedin flag and cached JSON, so a
						// stale session can't be restored from an earlier user.
						edit.clear();
						edit.putString("username", user);
						edit.putString("password", md5Pass);
						edit.commit();
					} else {
						// keep the login details only while the application
						// is open
						userDetails.edit().clear().commit();

					}
					// build the login uri
					statsRequestHTTP requestURL = new statsRequestHTTP();
					// Only the hashed password goes into the URI, never the typed text.
					String uri = requestURL.buildLoginUri(getActivity(), user,
							md5Pass, true, true);
					// A new Task is made on each click because an AsyncTask instance can be
					// executed only once.
					loginTask = new Task();
					loginTask.execute(uri);
					
				} else
					errorText.setVisibility(View.VISIBLE);
			}
			}
		});

	}

	@Override
	public void processFinish(ArrayList<statsObjects> output) {
		// required but not needed
	}

	@Override
	public void processFinishAccountBalance(String output) {
		// required but not needed
	}

	@Override
	public void processFinish(String result) {
		try {
			// Expects an array shaped like [{"login":{..}},{"service":[..]},{"campaign":[..]}]; a
			// wrong order, a missing key or fewer than three elements throws JSONException, so the
			// error text shows and the form stays.
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonLogObj = jsonArray.getJSONObject(0).getJSONObject(
					"login");
			JSONArray jsonServiceObj = jsonArray.getJSONObject(1).getJSONArray(
					"service");
			JSONArray jsonCampaignObj = jsonArray.getJSONObject(2).getJSONArray(
					"campaign");

			// No clear here, so the credentials written at sign-in are kept next to the cached
			// JSON.
			SharedPreferences.Editor edit = userDetails.edit();
			edit.putString("jsonLogObj", jsonLogObj.toString());
			edit.putString("jsonServiceObj", jsonServiceObj.toString());
			edit.putString("jsonCampaign", jsonCampaignObj.toString());
			edit.putBoolean("loggedin", true);
			edit.commit();

			fragmentDashboard = new FragmentDahsboard();
			ft = getFragmentManager().beginTransaction();
			ft.replace(((ViewGroup) (getView().getParent())).getId(),
					fragmentDashboard);
			ft.commit();

		} catch (JSONException e) {
			errorText.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
		
	}

	/**
	 * Static nested task, so it holds no reference to the fragment and reaches it only through
	 * delegate and the static fields.
	 */
	private static class Task extends AsyncTask<String, Void, String> {
		public static AsyncResponse delegate = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = ProgressDialog.show(context, "",
					"Connecting...  ");
			mProgress.show();
			mProgress.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used; it is the full login URI.
			String uri = params[0];
			// request data here
			try {
				URL url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				int timeoutConnection = 10 * 1000;
				urlConnection.setConnectTimeout(timeoutConnection);
				try {
					// This first connection is used only to read the status code; the body is
					// fetched by a second request, and only when the code is 200.
					int code = urlConnection.getResponseCode();
					if (code == 200) {

						try {
							HttpParams httpParameters = new BasicHttpParams();

							// Both the connect and read timeouts are 10 seconds, in milliseconds.
							int timeoutConnection_http = 10 * 1000;
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection_http);
							int timeoutSocket_http = 10 * 1000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket_http);

							DefaultHttpClient httpClient = new DefaultHttpClient(
									httpParameters);
							HttpGet request = new HttpGet(uri);
							HttpResponse httpResponse = httpClient
									.execute(request);
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(httpResponse
											.getEntity().getContent(), "UTF-8"));
							// Only the first line of the body is returned, so the whole JSON reply
							// must be on a single line.
							return reader.readLine();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
							mProgress.dismiss();
							// Calls onProgressUpdate on the main thread to show the
							// connection-error toast; the plain IOException branch below shows no
							// toast.
							publishProgress();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							mProgress.dismiss();
							publishProgress();
						} catch (IOException e) {
							e.printStackTrace();
							mProgress.dismiss();
						}
					} // something else went wrong, like a 404
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} // return nothing
			// Reached on any failure or non-200 status, and onPostExecute passes the null on to
			// the delegate.
			return null;
		}

		/** A timeout, told on the main thread: a worker thread can't show a toast. */
		@Override
		protected void onProgressUpdate(Void... values) {
			Toast toast = Toast.makeText(context,
					"Connection error, please try later.", toastTIME);
			toast.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed only after the delegate has run, so it stays up while
				// the dashboard is opened.
				delegate.processFinish(result);
				mProgress.dismiss();
			} catch (NullPointerException e) {
				mProgress.dismiss();
				Toast toast = Toast.makeText(context, "No network coverage",
						toastTIME);
				toast.show();
			}
		}
	}
	
	/**
	 * After detaching, sets the support Fragment's private mChildFragmentManager field to null by
	 * reflection; if that field is missing or not writable, a RuntimeException is thrown.
	 */
	@Override
    public void onDetach() {
	  super.onDetach();

	    try {
	        Field childFragmentManagerField = Fragment.class
	          .getDeclaredField("mChildFragmentManager");
	        childFragmentManagerField.setAccessible(true);
	        childFragmentManagerField.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
