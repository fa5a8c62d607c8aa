/*
 * Holds one statistics record as plain strings: service totals, a period, per-campaign counts and
 * earnings, and a date. Every field is public and has a matching get/set pair, so callers can use
 * either. Only getRealDate does any work: it turns the stored date text into a Date.
 */
package com.lannero.objects;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses the lint warning for building a SimpleDateFormat without an explicit Locale in
 * getRealDate.
 */
@SuppressLint("SimpleDateFormat")
public class statsObjects {

	/**
	 * All values, including counts and earnings, are kept as unparsed text; any arithmetic is left
	 * to callers.
	 */
	public String mServiceID;
	public String mServiceName;
	public String mTotalClicks;
	public String mTotalTransactions;
	public String mTotalEarning;
	public String mPeriod;
	public String mCID;
	public String mCampaignName;
	public String mClicks;
	public String mTransactionValidated;
	public String mEarnings;
	/**
	 * Expected in the compact yyyyMMdd form that getRealDate parses, for example eight digits with
	 * no separators.
	 */
	public String mDate;

	public String getmServiceID() {
		return mServiceID;
	}

	public void setmServiceID(String mServiceID) {
		this.mServiceID = mServiceID;
	}

	public String getmServiceName() {
		return mServiceName;
	}

	public void setmServiceName(String mServiceName) {
		this.mServiceName = mServiceName;
	}

	public String getmTotalClicks() {
		return mTotalClicks;
	}

	public void setmTotalClicks(String mTotalClicks) {
		this.mTotalClicks = mTotalClicks;
	}

	public String getmTotalTransactions() {
		return mTotalTransactions;
	}

	public void setmTotalTransactions(String mTotalTransactions) {
		this.mTotalTransactions = mTotalTransactions;
	}

	public String getmTotalEarning() {
		return mTotalEarning;
	}

	public void setmTotalEarning(String mTotalEarning) {
		this.mTotalEarning = mTotalEarning;
	}

	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmCID() {
		return mCID;
	}

	public void setmCID(String mCID) {
		this.mCID = mCID;
	}

	public String getmCampaignName() {
		return mCampaignName;
	}

	public void setmCampaignName(String mCampaignName) {
		this.mCampaignName = mCampaignName;
	}

	public String getmClicks() {
		return mClicks;
	}

	public void setmClicks(String mClicks) {
		this.mClicks = mClicks;
	}

	public String getmTransactionValidated() {
		return mTransactionValidated;
	}

	public void setmTransactionValidated(String mTransactionValidated) {
		this.mTransactionValidated = mTransactionValidated;
	}

	public String getmEarnings() {
		return mEarnings;
	}

	public void setmEarnings(String mEarnings) {
		this.mEarnings = mEarnings;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	/**
	 * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
	 * calls. The default lenient parsing rolls out-of-range month or day values into the following
	 * period rather than rejecting them.
	 */
	public Date getRealDate() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = f.parse(mDate);
		} catch (ParseException e) {
			// A parse failure is only logged, so the method returns null and callers must check
			// for it.
			e.printStackTrace();
		}
		return d;
	}

}
