// Stand-in for the app's web services (ads, diagnosis records, follows, stock lists, finance daily,
// FAQ) and for the market-data services it calls (Sina suggest, quotes and charts, Tencent quotes and
// day lines, Hexun quotes). One HTTP server on 127.0.0.1: the app reaches it unchanged through the
// JVM's http.proxyHost / http.proxyPort, and it answers by host and path. Every answer is computed
// from its data files (stubs/server/data), a seeded daily price walk per code, and the diagnosis
// records and follows it has been sent. Text is written as GBK, images as PNG.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StockServer implements HttpHandler {

	public static final String MARKET_INDEX = "sh000001";

	public static class Stock {
		public String code, name, initials;
		public boolean margin, suspended;
		public double base;
		public int days;
	}

	/** One trading day: date, open, close, high, low, volume */
	public static class Day {
		public LocalDate date;
		public double open, close, high, low;
		public long volume;
	}

	public final List<Stock> stocks = new ArrayList<>();
	public final List<String[]> finance = read("finance.txt");
	public final List<String[]> faq = read("faq.txt");
	public final List<String[]> ads = read("ads.txt");
	/** follows by code */
	public final Map<String, Integer> follows = new HashMap<>();
	/** diagnosis scores by code, in the order received */
	public final Map<String, List<Integer>> diagnoses = new LinkedHashMap<>();

	private HttpServer server;

	public StockServer() {
		for (String[] f : read("stocks.txt")) {
			Stock s = new Stock();
			s.code = f[0];
			s.name = f[1];
			s.initials = f[2];
			s.margin = "1".equals(f[3]);
			s.base = Double.parseDouble(f[4]);
			s.days = Integer.parseInt(f[5]);
			s.suspended = "1".equals(f[6]);
			stocks.add(s);
		}
	}

	/** Starts a server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static StockServer start() throws IOException {
		StockServer s = new StockServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StockServer.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isEmpty() && !line.startsWith("#"))
					rows.add(line.split(name.equals("stocks.txt") ? "," : "\\|", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	public Stock stock(String code) {
		for (Stock s : stocks)
			if (s.code.equalsIgnoreCase(code))
				return s;
		return null;
	}

	static boolean isIndex(String code) {
		return code.startsWith("sh000") || code.startsWith("sz399");
	}

	/** The daily series of a stock, oldest first, ending on the last weekday up to today. */
	public static List<Day> series(Stock s) {
		// Prices are not market data. Each code gets a random walk from its base price with a
		// fixed seed, so a code yields the same series for the whole day. Only Saturdays and
		// Sundays are skipped, so exchange holidays still get a trading day, unlike the real
		// market.
		List<LocalDate> dates = new ArrayList<>();
		for (LocalDate d = LocalDate.now(); dates.size() < s.days; d = d.minusDays(1))
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
				dates.add(0, d);
		Random random = new Random(s.code.hashCode());
		List<Day> days = new ArrayList<>();
		double price = s.base;
		for (LocalDate date : dates) {
			Day d = new Day();
			d.date = date;
			d.open = round(price * (1 + (random.nextDouble() - 0.5) * 0.02));
			d.close = round(d.open * (1 + (random.nextDouble() - 0.5) * 0.06));
			d.high = round(Math.max(d.open, d.close) * (1 + random.nextDouble() * 0.01));
			d.low = round(Math.min(d.open, d.close) * (1 - random.nextDouble() * 0.01));
			d.volume = 100000 + random.nextInt(9900000);
			days.add(d);
			price = d.close;
		}
		return days;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** Turnover rate in percent, from the day's volume */
	public static String turnover(Day d) {
		return money(d.volume / 2000000.0);
	}

	/** The close before the last day, or the base price for a stock of one day */
	static double prevClose(Stock s, List<Day> days) {
		return days.size() > 1 ? days.get(days.size() - 2).close : s.base;
	}

	static Day last(Stock s) {
		List<Day> days = series(s);
		return days.get(days.size() - 1);
	}

	static String q(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> map = new HashMap<>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		Object body;
		try {
			body = answer(host, uri.getPath(), query(uri));
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		byte[] bytes;
		if (body instanceof BufferedImage) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write((BufferedImage) body, "png", png);
			bytes = png.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			bytes = body == null ? "Not Found".getBytes() : body.toString().getBytes("GBK");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	Object answer(String host, String path, Map<String, String> query) {
		switch (host + path) {
		case "ifzq.gtimg.cn/stock/kline/kline/kline":
			return kline(query.get("param").split(","));
		case "flashquote.stock.hexun.com/Stock_Combo.ASPX":
			return hexun(query.get("mc"));
		case "www.vendor.example/loading_ad.php":
			return adList("loading", false);
		case "www.vendor.example/androidad.php":
			return adList("android", true);
		case "www.vendor.example/indexgailv.php":
			return "{\"gailv\":\"" + upShare() + "\"}";
		case "www.vendor.example/indexvar.php":
			return "{\"bianliang\":\"" + money(upShare() / 50.0) + "\"}";
		case "vendor.example/indexvar2.php": {
			List<Day> days = series(stock(MARKET_INDEX));
			double now = days.get(days.size() - 1).close, before = days.get(days.size() - 6).close;
			return "{\"bianliang2\":" + Math.round((now / before - 1) * 100) + "}";
		}
		case "www.vendor.example/writestock.php":
			diagnoses.computeIfAbsent(query.get("code"), k -> new ArrayList<>()).add(Integer.parseInt(query.get("gailv")));
			return "1";
		case "www.stock-service.example/cishu.php": {
			List<Integer> records = diagnoses.get(query.get("code"));
			return records == null ? "false" : "{\"cishu\":\"" + records.size() + "\"}";
		}
		case "www.stock-service.example/zixuan1.php":
			follows.merge(query.get("code"), 1, Integer::sum);
			return "1";
		case "www.stock-service.example/zixuan2.php":
			follows.computeIfPresent(query.get("code"), (k, v) -> Math.max(0, v - 1));
			return "1";
		case "www.stockdata.example/renqi.php":
			return stockList("renqi", Comparator.comparing((Stock s) -> -follows.getOrDefault(s.code, 0)));
		case "www.stockdata.example/huoyue.php":
			return stockList("huanshou", Comparator.comparing((Stock s) -> -last(s).volume));
		case "www.stockdata.example/qianli.php":
			return diagnosedList(-1);
		case "www.stockdata.example/fengxian.php":
			return diagnosedList(1);
		case "www.stockapp.example/ribao_api.php":
			return rows(finance, "title", "time", "content");
		case "www.faqhost.example/question.php":
			return rows(faq, "question", "answer");
		}
		if (host.equals("suggest3.sinajs.cn") && path.startsWith("/suggest/"))
			return suggest(path.substring(path.indexOf("key=") + 4, path.indexOf("&name=")));
		if (host.equals("hq.sinajs.cn") && path.startsWith("/list="))
			return hq(path.substring(6).split(","));
		if (host.equals("qt.gtimg.cn") && path.startsWith("/q="))
			return qt(stock(path.substring(3)));
		if (host.equals("image.sinajs.cn") && path.startsWith("/newchart/") && path.endsWith(".gif")) {
			String[] parts = path.split("/"); // "", newchart, kind, n, CODE.gif
			return chart(parts[2], stock(parts[4].substring(0, parts[4].length() - 4)));
		}
		if (host.equals("www.vendor.example") && path.startsWith("/ad/") && path.endsWith(".png"))
			return placeholder(path.substring(4, path.length() - 4));
		return null;
	}

	String suggest(String key) {
		StringBuilder sb = new StringBuilder();
		for (Stock s : stocks) {
			if (s.code.contains(key.toLowerCase()) || s.name.contains(key) || s.initials.contains(key.toUpperCase())) {
				if (sb.length() > 0)
					sb.append(';');
				sb.append(key).append(',').append(isIndex(s.code) ? "12" : "11").append(',')
						.append(s.code.substring(2)).append(',').append(s.code).append(',').append(s.name);
			}
		}
		return "var suggestvalue=\"" + sb + "\";";
	}

	String hq(String[] codes) {
		StringBuilder sb = new StringBuilder();
		LocalDateTime now = LocalDateTime.now();
		for (String code : codes) {
			Stock s = stock(code);
			sb.append("var hq_str_").append(code).append("=\"");
			if (s != null) {
				List<Day> days = series(s);
				Day d = days.get(days.size() - 1);
				// Sina's quote line carries five levels of bids and asks; this one leaves them
				// out, so the date follows directly after the turnover amount. Bid and ask are
				// both given as the close, and the time is the server clock at the request rather
				// than the time of the last trade.
				sb.append(String.join(",", s.name, money(d.open), money(prevClose(s, days)), money(d.close), money(d.high),
						money(d.low), money(d.close), money(d.close), String.valueOf(d.volume),
						money(d.volume * d.close), d.date.toString(),
						now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "00"));
			}
			sb.append("\";\n");
		}
		return sb.toString();
	}

	String qt(Stock s) {
		if (s == null)
			return null;
		List<Day> days = series(s);
		Day d = days.get(days.size() - 1);
		// Tencent's quote line fills most of its fields. Here only the market, name, short code,
		// prices, volume and turnover are set, and every other field is an empty string.
		String[] f = new String[50];
		java.util.Arrays.fill(f, "");
		f[0] = s.code.startsWith("sh") ? "1" : "51";
		f[1] = s.name;
		f[2] = s.code.substring(2);
		f[3] = money(d.close);
		f[4] = money(prevClose(s, days));
		f[5] = money(d.open);
		f[6] = String.valueOf(d.volume / 100);
		f[33] = money(d.high);
		f[34] = money(d.low);
		f[38] = turnover(d);
		return "v_" + s.code + "=\"" + String.join("~", f) + "\";";
	}

	String kline(String[] param) {
		Stock s = stock(param[0]);
		if (s == null)
			return null;
		List<Day> days = series(s);
		int n = Math.min(Integer.parseInt(param[4]), days.size());
		StringBuilder sb = new StringBuilder();
		for (int i = days.size() - 1; i >= days.size() - n; i--) {
			Day d = days.get(i);
			if (sb.length() > 0)
				sb.append(',');
			sb.append('[').append(String.join(",", q(d.date.toString()), q(money(d.open)), q(money(d.close)),
					q(money(d.high)), q(money(d.low)), q(String.valueOf(d.volume)))).append(']');
		}
		return "{\"data\":{" + q(s.code) + ":{\"day\":[" + sb + "]}}}";
	}

	String hexun(String mc) {
		String market = mc.substring(0, 1), shortCode = mc.substring(2, mc.indexOf('@'));
		Stock s = stock(("1".equals(market) ? "sh" : "sz") + shortCode);
		if (s == null)
			return null;
		List<Day> days = series(s);
		Day d = days.get(days.size() - 1);
		String id = market + "_" + shortCode;
		String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
		String prices = s.suspended ? "'--','--','--','--','--'"
				: "'" + String.join("','", money(prevClose(s, days)), money(d.open), money(d.high),
						money(d.low), money(d.close)) + "'";
		return "refreshData('" + id + "','" + s.name + "','',['" + id + time + "'," + prices + "])";
	}

	/** Share of up days of the market index over its last 20 days, in percent */
	int upShare() {
		List<Day> days = series(stock(MARKET_INDEX));
		int up = 0;
		for (int i = days.size() - 20; i < days.size(); i++)
			if (days.get(i).close > days.get(i - 1).close)
				up++;
		return up * 100 / 20;
	}

	String adList(String kind, boolean withLink) {
		StringBuilder sb = new StringBuilder();
		for (String[] ad : ads) {
			if (!ad[0].equals(kind))
				continue;
			sb.append(sb.length() == 0 ? "" : ",").append("{\"imgurl\":")
					.append(q("http://www.vendor.example/ad/" + ad[1] + ".png"));
			if (withLink)
				sb.append(",\"linkurl\":").append(q(ad[2]));
			sb.append('}');
		}
		return "[" + sb + "]";
	}

	String stockList(String valueKey, Comparator<Stock> order) {
		List<Stock> list = new ArrayList<>();
		for (Stock s : stocks)
			if (!isIndex(s.code))
				list.add(s);
		list.sort(order);
		StringBuilder sb = new StringBuilder();
		for (Stock s : list) {
			String value = valueKey.equals("renqi") ? String.valueOf(follows.getOrDefault(s.code, 0)) : turnover(last(s));
			sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(q(s.name)).append(",\"code\":")
					.append(q(s.code)).append(",\"").append(valueKey).append("\":").append(q(value))
					.append(",\"rongzi\":").append(q(s.margin ? "1" : "0")).append('}');
		}
		return "[" + sb + "]";
	}

	/** The diagnosed stocks by their last score: sign -1 highest first, 1 lowest first */
	String diagnosedList(int sign) {
		List<Stock> list = new ArrayList<>();
		for (String code : diagnoses.keySet())
			if (stock(code) != null && !isIndex(code))
				list.add(stock(code));
		list.sort(Comparator.comparing((Stock s) -> sign * lastScore(s)));
		StringBuilder sb = new StringBuilder();
		for (Stock s : list)
			sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(q(s.name)).append(",\"code\":")
					.append(q(s.code)).append(",\"gailv\":").append(q(lastScore(s) + "%")).append('}');
		return "[" + sb + "]";
	}

	int lastScore(Stock s) {
		List<Integer> scores = diagnoses.get(s.code);
		return scores.get(scores.size() - 1);
	}

	static String rows(List<String[]> rows, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) {
			sb.append(sb.length() == 0 ? "{" : ",{");
			for (int i = 0; i < keys.length; i++)
				sb.append(i == 0 ? "" : ",").append(q(keys[i])).append(':').append(q(row[i]));
			sb.append('}');
		}
		return "[" + sb + "]";
	}

	/** A line chart of the stock's series: min (today), daily, weekly or monthly closes */
	BufferedImage chart(String kind, Stock s) {
		// Sina serves these charts as GIF images with axes and labels. This answers the .gif path
		// with a bare 400 by 200 PNG line chart sent as image/png. An unknown kind gives 404. The
		// min chart is a straight open-to-close line with seeded noise, not the day's trades.
		if (s == null)
			return null;
		List<Day> days = series(s);
		List<Double> points = new ArrayList<>();
		Day today = days.get(days.size() - 1);
		if (kind.equals("min")) {
			Random random = new Random(s.code.hashCode() ^ today.date.hashCode());
			for (int i = 0; i < 240; i++)
				points.add(today.open + (today.close - today.open) * i / 239 + (random.nextDouble() - 0.5) * today.open * 0.005);
		} else {
			int step = kind.equals("daily") ? 1 : kind.equals("weekly") ? 5 : kind.equals("monthly") ? 20 : 0;
			if (step == 0)
				return null;
			for (int i = days.size() - 1; i >= 0 && points.size() < 60; i -= step)
				points.add(0, days.get(i).close);
		}
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double p : points) {
			min = Math.min(min, p);
			max = Math.max(max, p);
		}
		int w = 400, h = 200;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		for (int y = 0; y < h; y += 50)
			g.drawLine(0, y, w, y);
		g.setColor(points.get(points.size() - 1) >= points.get(0) ? new Color(0xE5, 0x39, 0x35) : new Color(0x2E, 0x9E, 0x44));
		for (int i = 1; i < points.size(); i++) {
			g.drawLine((i - 1) * (w - 1) / (points.size() - 1), y(points.get(i - 1), min, max, h),
					i * (w - 1) / (points.size() - 1), y(points.get(i), min, max, h));
		}
		g.dispose();
		return image;
	}

	static int y(double p, double min, double max, int h) {
		return max == min ? h / 2 : (int) ((max - p) / (max - min) * (h - 10)) + 5;
	}

	/** A plain ad image of one colour, from its name */
	static BufferedImage placeholder(String name) {
		// The real ad images are pictures. These are plain 320 by 100 rectangles in one colour
		// fixed by the hash of the name.
		BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x808080 | (name.hashCode() & 0x7F7F7F)));
		g.fillRect(0, 0, 320, 100);
		g.dispose();
		return image;
	}
}
