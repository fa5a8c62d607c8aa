/*
 * Tests the rules the dashboard depends on by calling the helpers directly rather than through the
 * screens. It covers the logo loader against the test server and the line chart drawn on a
 * native-graphics bitmap. It also covers body joining, CSV parsing by row and by day, number
 * grouping, the password digest and the date helpers. The assertions compare exact strings and
 * pixels, so any change to a helper's output format fails here.
 */
package com.lannero.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lannero.AppTest;
import com.lannero.http.ImgLanneRoLoader;
import com.lannero.objects.statsObjects;
import com.lannero.utils.lanneroUtils;
import com.lannero.utils.statsFuntions;
import com.lannero.views.LineChartView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The parsing, formatting and date rules the dashboard rests on, and the logo loader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends AppTest {

	/**
	 * Three rows over two days with blank campaign columns. Summed per day, 20261214 gives 10 + 5
	 * = 15 clicks, 1 + 2 = 3 transactions and 2.50 + 0.25 = 2.75 earned, while 20261215 keeps its
	 * single row's 7 clicks.
	 */
	private static final String CSV = "date,service_id,service_name,campaign_id,campaign_name,clicks,nb_trx_notrefused,value_trx_notrefused\n"
			+ "20261214,11,Puzzle Games,,,10,1,2.50\n"
			+ "20261214,12,Music Apps,,,5,2,0.25\n"
			+ "20261215,11,Puzzle Games,,,7,0,1.00";

	@Test
	public void loaderDecodesTheLogoOrGivesNull() {
		String base = "http://127.0.0.1:" + server.port() + "/logo/";
		Bitmap logo = new ImgLanneRoLoader().loadImageBitmap(base + "101.png");
		assertNotNull(logo);
		assertEquals(48, logo.getWidth());
		// An address that yields no image gives null rather than throwing.
		assertNull(new ImgLanneRoLoader().loadImageBitmap(base + "999.png"));
	}

	@Test
	public void chartDrawsTheNewestDayAtTheRightEnd() {
		LineChartView chart = new LineChartView(RuntimeEnvironment.getApplication(), null);
		// Two points, the first the higher; setDotsToday marks the first point with a dot.
		chart.setChartData(new float[] {10, 0});
		chart.setDotsToday(true);
		chart.layout(0, 0, 200, 100);
		Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		// index 0, the highest, at the top right with today's dot, 12 px in from the edges;
		// index 1 at the bottom left with none; the line between them through the middle
		assertEquals(255, Color.alpha(drawn.getPixel(188, 12)));
		assertEquals(0, drawn.getPixel(9, 88));
		assertTrue(Color.alpha(drawn.getPixel(100, 50)) > 0);
		assertEquals(0, drawn.getPixel(100, 30));
		assertEquals(0, drawn.getPixel(12, 12));
	}

	@Test
	public void bodyLinesAreJoinedWithoutATrailingNewline() throws Exception {
		// A single line loses its trailing newline; with several lines, only the last newline is
		// dropped and the inner ones stay.
		String body = statsFuntions.inputStreamToString(
				new ByteArrayInputStream("No statistics\n".getBytes(StandardCharsets.UTF_8))).toString();
		assertEquals("No statistics", body);
		assertEquals("a\nb", statsFuntions.inputStreamToString(
				new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8))).toString());
	}

	@Test
	public void csvRowsAreParsedAndDaysSummed() {
		ArrayList<statsObjects> rows = statsFuntions.getCsvParsed(CSV, "last7days");
		assertEquals(3, rows.size());
		// Row 1 is the second data line, since the header line yields no row; blank columns come
		// back as empty strings, and the period argument is copied onto every row.
		assertEquals("20261214", rows.get(1).getmDate());
		assertEquals("12", rows.get(1).getmServiceID());
		assertEquals("Music Apps", rows.get(1).getmServiceName());
		assertEquals("", rows.get(1).getmCID());
		assertEquals("5", rows.get(1).getmClicks());
		assertEquals("2", rows.get(1).getmTransactionValidated());
		assertEquals("0.25", rows.get(1).getmEarnings());
		assertEquals("last7days", rows.get(1).getmPeriod());
		// A plain-text body with no CSV lines parses to an empty list, not an error.
		assertEquals(0, statsFuntions.getCsvParsed("No statistics", "today").size());

		ArrayList<statsObjects> days = statsFuntions.getCsvParsedTotal(CSV, "last7days");
		// One object per distinct date, in the order the dates first appear.
		assertEquals(2, days.size());
		assertEquals("20261214", days.get(0).getmDate());
		assertEquals("15", days.get(0).getmClicks());
		assertEquals("3", days.get(0).getmTransactionValidated());
		assertEquals("2.75", days.get(0).getmEarnings());
		assertEquals("20261215", days.get(1).getmDate());
		assertEquals("7", days.get(1).getmClicks());
	}

	@Test
	public void numbersAreGroupedForDisplay() {
		// Thousands are grouped with commas. A fraction is padded or cut to two decimals, so
		// 12345.6 gives 12,345.60 and 1234567.891 gives 1,234,567.89. A whole number stays without
		// decimals.
		assertEquals("12,345.60", lanneroUtils.setCommaSeparator("12345.6"));
		assertEquals("12,345", lanneroUtils.setCommaSeparator("12345"));
		assertEquals("0.00", lanneroUtils.setCommaSeparator("0.00"));
		assertEquals("1,234,567.89", lanneroUtils.setCommaSeparator("1234567.891"));
		// The space separator groups thousands the same way, and a number under four digits is
		// unchanged.
		assertEquals("12 345", statsFuntions.setSpaceSeparator("12345"));
		assertEquals("999", statsFuntions.setSpaceSeparator("999"));
	}

	@Test
	public void passwordIsSentAsLowerCaseHexMd5() {
		// Digests must come back as 32 lower-case hex characters, including for an empty input.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", lanneroUtils.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", lanneroUtils.md5("abc"));
	}

	@Test
	public void datesCountBackFromToday() {
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// getDates(n) is today minus n days in yyyyMMdd form; 40 days back checks counting across
		// a month boundary.
		assertEquals(format.format(day.getTime()), lanneroUtils.getDates(0));
		day.add(Calendar.DAY_OF_YEAR, -40);
		assertEquals(format.format(day.getTime()), lanneroUtils.getDates(40));
		// simplifyDate keeps only month and day, as MM/dd.
		assertEquals("01/05", lanneroUtils.simplifyDate("20270105"));
	}
}
