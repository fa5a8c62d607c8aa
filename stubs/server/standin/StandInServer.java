/*
 * Stand-in for the two outside servers the app talks to, the sign-in API and the report API,
 * which can't be had here. JDK only, bound to 127.0.0.1; every answer is computed from the
 * request and the data file (stubs/server/data.txt). Run alone, from the project's root:
 *   java stubs/server/standin/StandInServer.java 8080
 * then point the app at it: -Dapi.login.url=http://127.0.0.1:8080/login?
 * -Dapi.report.url=http://127.0.0.1:8080/report?
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {

	public static final Path DATA = Path.of("stubs", "server", "data.txt");

	record Account(String login, String md5, String key, String balance, String firstName, String lastName) {}
	record Service(String login, String id, String name) {}
	record Campaign(String serviceId, String id, String name) {}
	/** One report row; a null dimension has been summed together. */
	record Row(String date, Service service, Campaign campaign, long clicks, long trx, BigDecimal earnings) {}

	private final Map<String, Account> accounts = new HashMap<>();
	private final List<Service> services = new ArrayList<>();
	private final List<Campaign> campaigns = new ArrayList<>();
	/** figures.get(metric + " " + campaign id)[days ago], null where there is no data */
	private final Map<String, String[]> figures = new HashMap<>();
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, DATA);
		System.out.println("stand-in server on http://127.0.0.1:" + s.port());
	}

	public static StandInServer start(int port, Path data) throws IOException {
		return new StandInServer(port, data);
	}

	private StandInServer(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (line.startsWith("#") || f.length < 3) {
				continue;
			}
			String rest = String.join(" ", List.of(f).subList(3, f.length));
			switch (f[0]) {
			case "account" -> accounts.put(f[1], new Account(f[1], md5(f[2]), f[3], f[4], f[5], f[6]));
			case "service" -> services.add(new Service(f[1], f[2], rest));
			case "campaign" -> campaigns.add(new Campaign(f[1], f[2], rest));
			default -> figures.put(f[0] + " " + f[1], List.of(f).subList(2, f.length).toArray(new String[0]));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", ex -> answer(ex, 200, "application/json", login(query(ex)).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/report", ex -> report(ex, query(ex)));
		server.createContext("/logo/", ex -> logo(ex));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String login(Map<String, String> q) {
		Account a = accounts.get(q.get("_action[0][login]"));
		if (a == null || !a.md5().equals(q.get("_action[0][password]"))) {
			return "[{\"login\":{\"error\":\"Wrong login or password\"}}]";
		}
		StringBuilder json = new StringBuilder("[{\"login\":{\"login\":\"" + a.login() + "\",\"key\":\"" + a.key()
				+ "\",\"firstName\":\"" + a.firstName() + "\",\"lastName\":\"" + a.lastName()
				+ "\",\"accountBalance\":\"" + a.balance() + "\"}}");
		if ("service".equals(q.get("_action[1][_name]"))) {
			List<String> items = new ArrayList<>();
			for (Service s : servicesOf(a)) {
				items.add("{\"id\":\"" + s.id() + "\",\"name\":\"" + s.name() + "\"}");
			}
			json.append(",{\"service\":[").append(String.join(",", items)).append("]}");
		}
		if ("campaign".equals(q.get("_action[2][_name]"))) {
			List<String> items = new ArrayList<>();
			for (Service s : servicesOf(a)) {
				for (Campaign c : campaignsOf(s)) {
					items.add("{\"id\":\"" + c.id() + "\",\"name\":\"" + c.name() + "\",\"logo\":\"http://127.0.0.1:"
							+ port() + "/logo/" + c.id() + ".png\"}");
				}
			}
			json.append(",{\"campaign\":[").append(String.join(",", items)).append("]}");
		}
		return json.append("]").toString();
	}

	private void report(HttpExchange ex, Map<String, String> q) throws IOException {
		Account a = accounts.get(String.valueOf(q.get("login")));
		if (a == null || !a.key().equals(q.get("key"))) {
			answer(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String period = String.valueOf(q.get("period"));
		int from = "yesterday".equals(period) ? 1 : 0;
		int to = switch (period) {
		case "yesterday" -> 1;
		case "last7days" -> 6;
		case "last30days" -> 29;
		default -> 0;
		};
		String service = String.valueOf(q.get("service"));
		boolean everyService = List.of("ALL", "0", "null").contains(service);
		String campaign = String.valueOf(q.get("campaign"));
		boolean byDay = "0".equals(q.get("group"));
		boolean mergeServices = "service".equals(q.get("merge"));
		boolean mergeCampaigns = "campaign".equals(q.get("merge"));
		boolean total = "2".equals(q.get("total"));

		Map<String, Row> rows = new LinkedHashMap<>();
		for (Service s : servicesOf(a)) {
			if (!everyService && !s.id().equals(service)) {
				continue;
			}
			for (Campaign c : campaignsOf(s)) {
				if (!"ALL".equals(campaign) && !c.id().equals(campaign)) {
					continue;
				}
				for (int day = from; day <= to; day++) {
					String clicks = figure("clicks", c, day);
					if (clicks == null) {
						continue;
					}
					Row r = new Row(byDay && !total ? date(day) : "", total || mergeServices ? null : s,
							total || mergeCampaigns ? null : c, Long.parseLong(clicks),
							Long.parseLong(figure("trx", c, day)), new BigDecimal(figure("earnings", c, day)));
					String key = r.date() + "|" + r.service() + "|" + r.campaign();
					Row old = rows.get(key);
					rows.put(key, old == null ? r : new Row(r.date(), r.service(), r.campaign(), old.clicks() + r.clicks(),
							old.trx() + r.trx(), old.earnings().add(r.earnings())));
				}
			}
		}
		if (rows.isEmpty()) {
			answer(ex, 200, "text/plain", "No statistics".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Row> list = new ArrayList<>(rows.values());
		if ("value_trx_notrefused".equals(q.get("order")) && "1".equals(q.get("desc"))) {
			list.sort(Comparator.comparing(Row::earnings).reversed());
		} else {
			list.sort(Comparator.comparing(Row::date).thenComparing(r -> r.campaign() == null ? "" : r.campaign().name()));
		}
		StringBuilder csv = new StringBuilder(
				"date,service_id,service_name,campaign_id,campaign_name,clicks,nb_trx_notrefused,value_trx_notrefused");
		for (Row r : list) {
			csv.append('\n').append(String.join(",", r.date(), r.service() == null ? "" : r.service().id(),
					r.service() == null ? "" : r.service().name(), r.campaign() == null ? "" : r.campaign().id(),
					r.campaign() == null ? "" : r.campaign().name(), String.valueOf(r.clicks()), String.valueOf(r.trx()),
					r.earnings().setScale(2).toPlainString()));
		}
		answer(ex, 200, "text/csv", csv.append('\n').toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A small solid square in a colour of the campaign's own, or 404 for an unknown campaign. */
	private void logo(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().replaceAll("^/logo/|\\.png$", "");
		if (campaigns.stream().noneMatch(c -> c.id().equals(id))) {
			answer(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((id.hashCode() % 12) / 12f, 0.6f, 0.8f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		answer(ex, 200, "image/png", png.toByteArray());
	}

	private List<Service> servicesOf(Account a) {
		return services.stream().filter(s -> s.login().equals(a.login())).toList();
	}

	private List<Campaign> campaignsOf(Service s) {
		return campaigns.stream().filter(c -> c.serviceId().equals(s.id())).toList();
	}

	private String figure(String metric, Campaign c, int daysAgo) {
		String[] values = figures.get(metric + " " + c.id());
		return values == null || daysAgo >= values.length || "-".equals(values[daysAgo]) ? null : values[daysAgo];
	}

	private static String date(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
