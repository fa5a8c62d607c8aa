/*
 * Builds query URIs for the report API and the login API by appending encoded parameters to a base
 * URL with Uri.Builder. buildUri and buildUriGraph first copy their arguments into instance
 * fields, so one instance holds the values of its last call. They then write the same parameter
 * list, except for merge. The two login builders add the credentials, the requested extras and
 * optional action entries. No request is sent here; callers pass the returned string to an HTTP
 * client.
 */
package com.lannero.http;

import android.content.Context;
import android.net.Uri;

/**
 * Implements the basic functionality of building URIs to access
 * the lannero AdService.
 */
public final class statsRequestHTTP {
	/**Stats requests**/
	private final String API_URL = System.getProperty("api.report.url", "https://reportapiv2.lannero.mobi/report2.php?");
	/**
	 * Both base URLs can be replaced through the api.report.url and api.login.url system
	 * properties; System.getProperty returns the written default when a property is unset.
	 */
	private final String login_URL = System.getProperty("api.login.url", "https://www.lannero.com/en/api?");
	private final String LOGIN = "login";
	private final String KEY = "key";
	private final String PERIOD = "period";
	private final String DATE_TYPE = "date_type";
	private final String CLICKS = "clicks";
	private final String TRANSACTIONS_VALID = "nb_trx_notrefused";
	private final String CAMPAIGN = "campaign";
	private final String EARNINGS = "value_trx_notrefused";
	private final String DEFAULT = "default_values";
	private final String ORDER = "order";
	private final String TOTAL = "total";
	private final String FORMAT = "format";
	private final String COMMA = "comma";
	private final String GROUP = "group";
	private final String DISPLAY_ID = "display_id";
	private final String DISPLAY_NAME = "display_name";
	private final String SERVICE = "service";
	private final String MERGE = "merge";
	private final String DESC = "desc";
	/**
	 * Request state set by the constructor and overwritten by each build call; mFormat, mExtras,
	 * mAction, mMerge and mHasCampaign keep their constructor values, because no method here
	 * assigns them.
	 */
	private String mKey;
	private String mLogin;
	private String mService;
	private String mPeriod;
	private String mFormat ;
	private String mGroup;
	private String mOrder;
	private String mTotal;
	private String mCampaign;
	
	private final String byCampaignName = "date campaign_name";
	private final String PASSWORD = "_action[0][password]";
	private final String EXTRA = "_action[0][_extra]";
	private final String LOGINNAME = "_action[0][_name]";
	private final String LOGINT = "_action[0][login]";
	private final String ACTION = "_action[1][_name]";
	private final String ACTION_CAMPAIGN = "_action[2][_name]";
	private final String HASCAMPAIGN_STATUS = "_action[2][serviceHasCampaignStatus]";
	private final String STATUS = "_action[2][status]";
	private String mExtras;
	private String mAction;
	private String mMerge;
	private String mDesc;
	private String mHasCampaign;

 	/**
 	 * Defaults are CSV output, all services and campaigns, period "today" and ordering by date and
 	 * campaign name ascending.
 	 */
 	public statsRequestHTTP() {
 		mService = "ALL";
		mPeriod="today";
		mFormat = "csv" ;
		mGroup = "0";
		mOrder = byCampaignName;//sort data by name and date
		mTotal = "0";
		mCampaign = "ALL";
		mExtras = "firstName,lastName,accountBalance";
		mAction = "service";//Bring feedback about those services
		mMerge = "service";
		mDesc = "0";
		mHasCampaign = "campaign";
	}
	public String buildUri(Context context, String key, String login, String service, String period, String group, String total, String campaign, String sortByEarnings) {
	/**Set the time period for the Campaign stats request**/
		mPeriod = period;
		mGroup = group;
		mTotal = total;
		mCampaign = campaign;
		mService = service;
		mKey = key;
		mLogin = login;
		// Only the exact string "1" sorts by earnings descending; "0", null or any other value
		// orders by date and campaign name with desc 0. The space in that order value is
		// percent-encoded, giving order=date%20campaign_name in the URI.
		if("1".equals(sortByEarnings)){
			mDesc = "1";
			mOrder = EARNINGS;
		}else{
			mOrder = byCampaignName;
			mDesc = "0";
		}
		// Parameters are appended in this fixed order; for example, with login "u1" and key "k1"
		// the added query begins login=u1&key=k1&total=...
		Uri uri = Uri.parse(API_URL);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(LOGIN, mLogin);//login
		builder.appendQueryParameter(KEY, mKey);//key
		builder.appendQueryParameter(TOTAL, mTotal);//totals
		builder.appendQueryParameter(FORMAT, mFormat);//format
		builder.appendQueryParameter(PERIOD, mPeriod);//period
		builder.appendQueryParameter(TRANSACTIONS_VALID, "1");//transactions
		builder.appendQueryParameter(EARNINGS, "1");//earnings
		builder.appendQueryParameter(CLICKS, "1");//clicks
		builder.appendQueryParameter(DEFAULT, "0");//default value
		builder.appendQueryParameter(CAMPAIGN, mCampaign);//campaign
		builder.appendQueryParameter(DISPLAY_ID, "1");//display ID
		builder.appendQueryParameter(DISPLAY_NAME, "1");//display name
		builder.appendQueryParameter(DATE_TYPE, "daily");
		builder.appendQueryParameter(COMMA, "0");//comma separator 
		builder.appendQueryParameter(GROUP, mGroup);//group by
		builder.appendQueryParameter(ORDER, mOrder);//sort
		builder.appendQueryParameter(SERVICE, mService);//service ID
		// The totals request merges by service, which is the constructor value of mMerge.
		builder.appendQueryParameter(MERGE,mMerge);
		builder.appendQueryParameter(DESC, mDesc);
		return builder.build().toString();
}
/**
 * Same steps and parameters as buildUri, except that merge is always "campaign"; the sort rule and
 * the field updates match buildUri.
 */
public String buildUriGraph(Context context, String key, String login, String service, String period, String group, String total, String campaign, String sortByEarnings) {
	/**Set the time period for the Campaign stats request**/
		mPeriod = period;
		mGroup = group;
		mTotal = total;
		mCampaign = campaign;
		mService = service;
		mKey = key;
		mLogin = login;
		if("1".equals(sortByEarnings)){
			mDesc = "1";
			mOrder = EARNINGS;
		}else{
			mOrder = byCampaignName;
			mDesc = "0";
		}
		Uri uri = Uri.parse(API_URL);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(LOGIN, mLogin);//login
		builder.appendQueryParameter(KEY, mKey);//key
		builder.appendQueryParameter(TOTAL, mTotal);//totals
		builder.appendQueryParameter(FORMAT, mFormat);//format
		builder.appendQueryParameter(PERIOD, mPeriod);//period
		builder.appendQueryParameter(TRANSACTIONS_VALID, "1");//transactions
		builder.appendQueryParameter(EARNINGS, "1");//earnings
		builder.appendQueryParameter(CLICKS, "1");//clicks
		builder.appendQueryParameter(DEFAULT, "0");//default value
		builder.appendQueryParameter(CAMPAIGN, mCampaign);//campaign
		builder.appendQueryParameter(DISPLAY_ID, "1");//display ID
		builder.appendQueryParameter(DISPLAY_NAME, "1");//display name
		builder.appendQueryParameter(DATE_TYPE, "daily");
		builder.appendQueryParameter(COMMA, "0");//comma separator 
		builder.appendQueryParameter(GROUP, mGroup);//group by
		builder.appendQueryParameter(ORDER, mOrder);//sort
		builder.appendQueryParameter(SERVICE, mService);//service ID
		builder.appendQueryParameter(MERGE,"campaign");
		builder.appendQueryParameter(DESC, mDesc);
		return builder.build().toString();
}
/**
 * Only mLogin is stored; the password goes straight into the query and isn't kept in a field.
 */
public String buildLoginUri(Context context, String login, String password, boolean action, boolean hasCampaign) {
	/**Set the login, pass, status and campaign for the login request**/
		mLogin = login;
		Uri uri = Uri.parse(login_URL);
		Uri.Builder builder = uri.buildUpon();
		// The constant LOGIN serves here as the value "login" of _action[0][_name]; Uri.Builder
		// percent-encodes the brackets in these keys, for example _action%5B0%5D%5B_name%5D=login.
		builder.appendQueryParameter(LOGINNAME,LOGIN);
		builder.appendQueryParameter(LOGINT, mLogin);
		builder.appendQueryParameter(PASSWORD, password);
		builder.appendQueryParameter(EXTRA, mExtras);
		// With action true, _action[1][_name]=service is added; with hasCampaign true, three
		// _action[2] entries name the campaign action and set serviceHasCampaignStatus and status
		// to 1.
		if(action)
		builder.appendQueryParameter(ACTION,mAction);
		if(hasCampaign){
		builder.appendQueryParameter(ACTION_CAMPAIGN,mHasCampaign);
		builder.appendQueryParameter(HASCAMPAIGN_STATUS, "1");
		builder.appendQueryParameter(STATUS, "1");
		}	
		return builder.build().toString();
}
/**
 * Unlike buildLoginUri, this method always adds the three _action[2] campaign entries and places
 * them before the optional _action[1] entry, so the query order differs.
 */
public String buildLoginWithCampaignUri(Context context, String login, String password, boolean action, boolean hasCampaign) {
	/**Set the login, pass, status and campaign for the login request**/
		mLogin = login;
		Uri uri = Uri.parse(login_URL);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(LOGINNAME,LOGIN);
		builder.appendQueryParameter(LOGINT, mLogin);
		builder.appendQueryParameter(PASSWORD, password);
		builder.appendQueryParameter(EXTRA, mExtras);
		builder.appendQueryParameter(ACTION_CAMPAIGN,mHasCampaign);
		builder.appendQueryParameter(HASCAMPAIGN_STATUS, "1");
		builder.appendQueryParameter(STATUS, "1");
		if(action)
		builder.appendQueryParameter(ACTION,mAction);
		return builder.build().toString();
}
	

}
