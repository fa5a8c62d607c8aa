/*
 * Turns a report body into statsObjects. inputStreamToString reads the stream into text,
 * getCsvParsed splits it into one object per row, and getCsvParsedTotal merges those rows into one
 * per date. Values stay strings throughout; only the totals step parses them as numbers.
 */
package com.lannero.utils;

import com.lannero.objects.statsObjects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the report API's CSV: a header line, then
 * date,service_id,service_name,campaign_id,campaign_name,clicks,nb_trx_notrefused,value_trx_notrefused
 */
public class statsFuntions {

	/** The body's lines joined with "\n", with none added at the end. */
	public static StringBuffer inputStreamToString(InputStream is) throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		// readLine strips both "\n" and "\r\n" endings, so either line style ends up joined with
		// "\n" only.
		while ((line = reader.readLine()) != null) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		reader.close();
		return sb;
	}

	/** One object a row, the header skipped, each with mPeriod set to period. */
	public static ArrayList<statsObjects> getCsvParsed(String csv, String period) {
		ArrayList<statsObjects> list = new ArrayList<statsObjects>();
		// An empty body gives a single empty line and a header-only body gives nothing after index
		// 0, so both produce an empty list.
		String[] lines = csv.split("\n");
		for (int i = 1; i < lines.length; i++) {
			// The -1 limit keeps trailing empty fields, so a row with a blank last column still
			// has eight entries; a row with fewer fields throws ArrayIndexOutOfBoundsException.
			String[] f = lines[i].split(",", -1);
			statsObjects obj = new statsObjects();
			obj.setmDate(f[0]);
			obj.setmServiceID(f[1]);
			obj.setmServiceName(f[2]);
			obj.setmCID(f[3]);
			obj.setmCampaignName(f[4]);
			obj.setmClicks(f[5]);
			obj.setmTransactionValidated(f[6]);
			obj.setmEarnings(f[7]);
			obj.setmPeriod(period);
			list.add(obj);
		}
		return list;
	}

	/** Rows that share a date summed into one object, in the order the dates first come. */
	public static ArrayList<statsObjects> getCsvParsedTotal(String csv, String period) {
		Map<String, statsObjects> byDate = new LinkedHashMap<String, statsObjects>();
		for (statsObjects row : getCsvParsed(csv, period)) {
			statsObjects sum = byDate.get(row.getmDate());
			if (sum == null) {
				// The first row seen for a date becomes the running total and is changed in place;
				// its service and campaign fields stay those of that first row.
				byDate.put(row.getmDate(), row);
			} else {
				// Example: two rows on one date with clicks 3 and 5 and earnings "1.20" and "0.5"
				// give clicks 8 and earnings "1.70". An empty or non-integer count throws
				// NumberFormatException.
				sum.setmClicks(String.valueOf(Long.parseLong(sum.getmClicks()) + Long.parseLong(row.getmClicks())));
				sum.setmTransactionValidated(String.valueOf(Long.parseLong(sum.getmTransactionValidated())
						+ Long.parseLong(row.getmTransactionValidated())));
				sum.setmEarnings(new BigDecimal(sum.getmEarnings()).add(new BigDecimal(row.getmEarnings())).toPlainString());
			}
		}
		return new ArrayList<statsObjects>(byDate.values());
	}

	/** "12345" gives "12 345". */
	public static String setSpaceSeparator(String number) {
		// Decimal input keeps two places: "12345.6" gives "12 345.60".
		return lanneroUtils.setCommaSeparator(number).replace(',', ' ');
	}
}
