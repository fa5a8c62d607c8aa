/*
 * Builds the dashboard shown after login, from login and service JSON cached in the "userdetails"
 * preferences. onCreateView parses that cache and stores the key and login statically. It fills
 * the service list, headed by an "All Traffic Sources" entry, and shows it under a header row. If
 * the cache can't be read, it records a logged-out state and swaps in FragmentDashboardLogin. When
 * parsing worked, onViewCreated shows the cached balance, sets up a pager of four graph fragments
 * and starts Task to fetch a fresh login response, which refreshes the cache, balance and list.
 * Tapping a service saves its id and name and opens PageSlidingTabStripFragment.
 */
package com.lannero.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lannero.adapters.PageSlidingTabStripFragment;
import com.lannero.adapters.ServiceAdapter;
import com.lannero.adapters.TabsPagerAdapter;
import com.lannero.dashboard.fragment.Fragment_last30days_graph;
import com.lannero.dashboard.fragment.Fragment_last7days_graph;
import com.lannero.dashboard.fragment.Fragment_today_graph;
import com.lannero.dashboard.fragment.Fragment_yesterday_graph;
import com.lannero.http.statsRequestHTTP;
import com.lannero.navigationdrawer.MainActivity;
import com.lannero.objects.serviceObject;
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
import java.util.List;
import java.util.Vector;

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

public class FragmentDahsboard extends SherlockFragment {
	private final String title = "Dashboard";
	private Task loginTask;
	private ListView lv;
	private TextView mAccountBalance;
	private ViewPager pager;
	/**
	 * Static, so the balance is shared by all instances; it is first taken from the cached login
	 * object, then replaced by the server's answer in Task.
	 */
	private static String mAccountB;
	private String md5Pass;
	/**
	 * Set each time onCreateView parses the cached login object and also written to preferences
	 * under "key" and "login".
	 */
	public static String mKey;
	public static String mLogin;
	private SharedPreferences userDetails;
	private SharedPreferences.Editor edit;
	private View view;
	private String jsonLog, jsonService;
	private String service, serviceName;
	private Fragment fragmentContainer;
	private FragmentTransaction ft;
	/**
	 * Passed by reference to ServiceAdapter, so clearing and refilling it changes what the list
	 * shows once the adapter is set again.
	 */
	private ArrayList<serviceObject> serviceList = new ArrayList<serviceObject>();
	/**
	 * True only when every parsing step in onCreateView succeeded; it gates all of onViewCreated.
	 */
	private Boolean logInSuccessfull = false;
	private String SCREEN_LABEL = "DASHBOARD";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().getActionBar().show();

		MainActivity.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		MainActivity.getGaTracker().send(MapBuilder.createAppView().build());

		userDetails = getActivity().getSharedPreferences("userdetails",
				Context.MODE_PRIVATE);
		// One editor serves every preference write in this fragment, including those from Task's
		// onPostExecute.
		edit = userDetails.edit();
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewpager_dashboard, container, false);

		getActivity().getActionBar().setTitle(title);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).mDrawerList.setItemChecked(1, true);
		MainActivity.currentTitle = title;

		jsonLog = userDetails.getString("jsonLogObj", "");
		jsonService = userDetails.getString("jsonServiceObj", "");
		setHasOptionsMenu(true);
		serviceList.clear();

		// Any missing or malformed cached value, or a missing key, login or accountBalance field,
		// throws JSONException and goes to the login path below.
		try {
			JSONObject objLog = new JSONObject(jsonLog); // ONLY WANT THE LOGIN PARAMETERS, I.E. KEY, ACCOUNT BALANCE, ETC...
			JSONArray objService = new JSONArray(jsonService); // ONLY WANT THE SERVICES THAT THE USER BELONGS TO

			mKey = objLog.getString("key");
			mLogin = objLog.getString("login");
			mAccountB = objLog.getString("accountBalance");

			edit.putString("key", mKey);
			edit.putString("login", mLogin);
			edit.commit();

			// Runs before the flag is set, so logInSuccessfull and "loggedin" are true only when
			// the service list was built too.
			setUpServiceList(objService);
			logInSuccessfull = true;

			edit.putBoolean("loggedin", true);
			edit.commit();

		} catch (JSONException e) {
			e.printStackTrace();
			// On failure the fragment records logged-out and replaces itself in the container
			// passed to onCreateView with the login screen. The code after the catch still runs,
			// so the list is set up over the empty serviceList.
			edit.putBoolean("loggedin", false);
			edit.commit();
			Fragment fragmentDashboardLogin = new FragmentDashboardLogin();
			FragmentTransaction f;
			f = getFragmentManager().beginTransaction();
			f.replace(container.getId(), fragmentDashboardLogin);
			f.commit();
		}

		View header = getActivity().getLayoutInflater().inflate(
				R.layout.service_header, null);
		header.setOnClickListener(null);

		lv = (ListView) view.findViewById(R.id.listView);
		// The header is added before the adapter, so list positions are one past serviceList
		// indices, which the click handler accounts for.
		lv.addHeaderView(header);
		setUpServiceListView();
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (logInSuccessfull) {
			mAccountBalance = (TextView) view
					.findViewById(R.id.account_balance_value);
			pager = (ViewPager) view.findViewById(R.id.pager);

			// loginTask.execute calls onPreExecute on this thread at once, so this cached balance
			// is replaced by "--" until the request finishes.
			mAccountBalance.setText("$"
					+ lanneroUtils.setCommaSeparator(mAccountB));

			String username = userDetails.getString("username", "");
			md5Pass = userDetails.getString("password", ""); // kept as its MD5
			statsRequestHTTP requestURL = new statsRequestHTTP();
			// The login request URI is built from the stored username and password hash.
			String uri = requestURL.buildLoginUri(getActivity(), username,
					md5Pass, true, true);
			// The task must be created after mAccountBalance is looked up, because both
			// onPreExecute and onPostExecute write to it.
			loginTask = new Task();
			loginTask.execute(uri);

			// The order of this list gives the pager's page order: today, yesterday, last 7 days,
			// last 30 days.
			List<Fragment> fragments = new Vector<Fragment>();
			fragments.add(Fragment.instantiate(getActivity(),
					Fragment_today_graph.class.getName()));
			fragments.add(Fragment.instantiate(getActivity(),
					Fragment_yesterday_graph.class.getName()));
			fragments.add(Fragment.instantiate(getActivity(),
					Fragment_last7days_graph.class.getName()));
			fragments.add(Fragment.instantiate(getActivity(),
					Fragment_last30days_graph.class.getName()));

			// The child fragment manager is used because these pages are nested inside this
			// fragment.
			TabsPagerAdapter adapter = new TabsPagerAdapter(
					getChildFragmentManager(), fragments);

			pager.setAdapter(adapter);
		}
	}

	/**
	 * Rebuilds serviceList from the JSON array: the "ALL" entry always comes first, then one entry
	 * per element with an id and name. For example [{"id":"5","name":"Web"}] yields ALL, then
	 * 5/Web. An element that isn't an object, or lacks id or name, is skipped silently.
	 */
	private void setUpServiceList(JSONArray objService) {
		serviceList.clear(); 		// IN CASE OF RE-LOGIN
		JSONObject s;
		serviceObject sObj;
		serviceObject firstObj = new serviceObject();
		firstObj.setId("ALL");
		firstObj.setService("All Traffic Sources");
		serviceList.add(firstObj);
		String id;
		String service;

		for (int i = 0; i < objService.length(); i++) {
			try {
				sObj = new serviceObject();
				s = objService.getJSONObject(i);

				id = s.getString("id");
				service = s.getString("name");

				sObj.setId(id);
				sObj.setService(service);
				serviceList.add(sObj);
			} catch (JSONException e) {
			}
		}
	}

	private void setUpServiceListView() {
		// The old adapter is detached before a new one is built over the same serviceList, so a
		// refreshed list is redrawn in full.
		lv.setAdapter(null);
		ServiceAdapter serviceAdapter = new ServiceAdapter(getActivity(), 0,
				serviceList);

		lv.setAdapter(serviceAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				// position is shifted by one because of the list header
				service = serviceList.get(position - 1).getId();
				serviceName = serviceList.get(position - 1).getService()
						.toUpperCase();
				// Id and upper-cased name are committed to preferences before the tab fragment is
				// opened.
				edit.putString("service", service);
				edit.putString("serviceName", serviceName);
				edit.commit();

				if (position >= 0) {
					fragmentContainer = new PageSlidingTabStripFragment();
					ft = getFragmentManager().beginTransaction();
					// Replaces whatever container holds this fragment's view and adds the change
					// to the back stack, so Back returns to the dashboard.
					ft.replace(((ViewGroup) getView().getParent()).getId(),
							fragmentContainer);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only activity_main's items in the menu, whatever was added before.
		menu.clear();
		inflater.inflate(R.menu.activity_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A login fragment and transaction are created for every selection but committed only for
		// logout; returning true marks every item as handled here.
		Fragment fragmentContainer = new FragmentDashboardLogin();
		FragmentTransaction f = getFragmentManager().beginTransaction();

		switch (item.getItemId()) {
		case R.id.logout:
			SharedPreferences.Editor edit = userDetails.edit();
			// Logout only clears the "loggedin" flag; the cached JSON, key and credentials stay in
			// preferences.
			edit.putBoolean("loggedin", false);
			edit.commit();
			f.replace(((ViewGroup) getView().getParent()).getId(),
					fragmentContainer);
			f.commit();
			break;
		default:
		}
		return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the support library's child fragment manager so a re-attached fragment starts clean
		try {
			// Works by reflection on the support Fragment's private field; if it is absent or
			// can't be set, detaching crashes with a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fetches a fresh login response off the main thread. onPreExecute and onPostExecute run on
	 * the UI thread and update the balance view and service list.
	 */
	private class Task extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAccountBalance.setText("--");
		}

		@Override
		protected String doInBackground(String... params) {
			String uri;
			String responseString = null;
			uri = params[0];

			URL url;
			try {
				url = new URL(uri);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// This first connection, with a 3-second connect timeout, only checks for status
				// 200. The URI is then requested again through DefaultHttpClient with 3-second
				// connect and socket timeouts. A non-200 status or any I/O error leaves the result
				// null.
				urlConnection.setConnectTimeout(3000);
				try {
					if (urlConnection.getResponseCode() == 200) {
						try {
							HttpParams httpParameters = new BasicHttpParams();
							int timeoutConnection = 3000;
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection);
							int timeoutSocket = 3000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket);
							DefaultHttpClient httpClient = new DefaultHttpClient(
									httpParameters);
							HttpGet request = new HttpGet(uri);
							HttpResponse httpResponse = httpClient
									.execute(request);

							BufferedReader reader = new BufferedReader(
									new InputStreamReader(httpResponse
											.getEntity().getContent(), "UTF-8"));
							// Only the first line of the body is read, so the whole JSON answer
							// must arrive on one line.
							responseString = reader.readLine();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Expects an array whose element 0 holds a "login" object and element 1 a
				// "service" array. A null result from a failed request throws NullPointerException
				// here, and the catch below handles it.
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonLogObj = jsonArray.getJSONObject(0)
						.getJSONObject("login");
				JSONArray jsonServiceObj = jsonArray.getJSONObject(1)
						.getJSONArray("service");

				// The fresh JSON overwrites the cache, so the next onCreateView parses the
				// server's latest answer.
				edit.putString("jsonLogObj", jsonLogObj.toString());
				edit.putString("jsonServiceObj", jsonServiceObj.toString());
				edit.commit();

				mAccountB = jsonLogObj.getString("accountBalance");
				// The list is rebuilt and a new adapter attached, so services added or removed on
				// the server show at once.
				setUpServiceList(jsonServiceObj);
				setUpServiceListView();
			} catch (NullPointerException e) {		// No internet connection
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {		// the last balance read stays when the answer can't be read
				mAccountBalance.setText("$"
						+ lanneroUtils.setCommaSeparator(mAccountB));
			}
		}
	}
}
