/*
 * Serves the app's HTTP requests from one local server, started at most once per class loader by
 * start() and built from the XML resource api-data.xml. handle() routes by path: /api2 parses the
 * XML in the args query parameter and answers each item in its own section, after a state section
 * that compares the request's version with the minimum and latest versions; other paths give the
 * violation query form, the city list, the update package or generated PNGs. Tests change the
 * answers through shared state: setDown, setHeld, setVersions and reset. Refuel records are kept
 * in memory per device and checked against earlier readings. A violation query must match the
 * captcha code issued last, which form() or a failed query replaces.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the app's API server, which is outside this project: a small HTTP server on this
 * machine that answers every request the app makes, computed from the request and from its data
 * file stubs/data/api-data.xml. It listens where the app's setting lanmebex.server points
 * (a loopback default). API2 requests carry {@code <il><i n='NAME' v='2.3'>params</i>...</il>} in
 * args; each item is answered in a section {@code <NAME_v_2_3>} after the state section.
 */
public class ApiServer {
	private static ApiServer running;

	private final HttpServer server;
	private final Document data;
	private final String root;
	private String latest;
	private String minimum;
	private String captcha = "";
	private int captchaSerial = 0;
	private final Random random = new Random();
	// refuel records of each device: {litres, odometer, price}
	private final Map<String, List<double[]>> fuel = new HashMap<String, List<double[]>>();
	private final File uploadDir;
	// requests answered so far, and whether the server acts as unreachable
	private volatile int requests = 0;
	private volatile boolean down = false;
	// while set, each request waits (3 s at most) before it is answered
	private volatile boolean held = false;

	/** Starts the server once per class loader and returns it. */
	public static synchronized ApiServer start() throws Exception {
		if (running == null) {
			running = new ApiServer(System.getProperty("lanmebex.server", "http://127.0.0.1:18089/"));
		}
		return running;
	}

	private ApiServer(String root) throws Exception {
		System.setProperty("java.awt.headless", "true");
		this.root = root;
		InputStream in = ApiServer.class.getResourceAsStream("/api-data.xml");
		data = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in);
		reset();
		uploadDir = Files.createTempDirectory("uploads").toFile();
		URI uri = URI.create(root);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Answers again, with the versions of the data file. */
	public void reset() {
		Element update = (Element) data.getElementsByTagName("update").item(0);
		setVersions(update.getAttribute("latest"), update.getAttribute("minimum"));
		down = false;
		held = false;
	}

	/** The latest and minimum versions of the update check; the data file gives them at start. */
	public void setVersions(String latest, String minimum) {
		this.latest = latest;
		this.minimum = minimum;
	}

	/** How many requests have come in. */
	public int requests() {
		return requests;
	}

	/** Makes the server refuse every request (as if unreachable) or answer again. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** Makes each request wait until released, 3 s at most, or answer at once again. */
	public void setHeld(boolean held) {
		this.held = held;
	}

	/** The code shown in the captcha picture issued last. */
	public String captchaCode() {
		return captcha;
	}

	/** Where joined activities' pictures are stored, one file per upload. */
	public File uploadDir() {
		return uploadDir;
	}

	/** The update package: the same bytes for the same latest version. */
	public byte[] updatePackage() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4000; i++) {
			sb.append("weizhang ").append(latest).append(' ').append(i).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		requests++;
		try {
			for (long end = System.currentTimeMillis() + 3000; held && System.currentTimeMillis() < end;) {
				Thread.sleep(10);
			}
			if (down) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/api2")) {
				reply(ex, "text/xml", api2(q, ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.equals("/breakrule")) {
				reply(ex, "text/xml", form(q));
			} else if (path.equals("/breakrule_cities")) {
				reply(ex, "text/xml", xml("<cities>" + cities() + "</cities>"));
			} else if (path.startsWith("/download/")) {
				reply(ex, "application/vnd.android.package-archive", updatePackage());
			} else if (path.equals("/captcha")) {
				reply(ex, "image/png", picture(captcha));
			} else if (path.endsWith(".png")) {
				reply(ex, "image/png", picture(path));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, String type, Object answer) throws IOException {
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body;
	}

	// ---- API2 ----

	private String api2(Map<String, String> q, String contentType, byte[] body) throws Exception {
		StringBuilder sb = new StringBuilder("<eml>").append(state(q.get("version")));
		String args = q.get("args");
		if (args != null && !args.isEmpty()) {
			Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(args)));
			NodeList items = doc.getElementsByTagName("i");
			for (int k = 0; k < items.getLength(); k++) {
				Element i = (Element) items.item(k);
				String name = i.getAttribute("n");
				String section = name + "_v_" + i.getAttribute("v").replace('.', '_');
				sb.append('<').append(section).append('>').append(answer(name, i, q, contentType, body))
						.append("</").append(section).append('>');
			}
		}
		return xml(sb.append("</eml>").toString());
	}

	private String state(String version) throws Exception {
		String code = older(version, minimum) ? "1" : older(version, latest) ? "2" : "0";
		String s = "<s d='" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + "'><code>" + code + "</code>";
		if (!"0".equals(code)) {
			String md5 = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(updatePackage())));
			s += "<url>" + root + "download/weizhang-" + latest + ".apk</url><md5>" + md5 + "</md5>";
		}
		return s + "</s>";
	}

	/** True when version a is older than b, comparing dot-separated numbers. */
	static boolean older(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}

	private String answer(String name, Element i, Map<String, String> q, String contentType, byte[] body) throws Exception {
		switch (name) {
		case "pa_weather":
			return weather("1".equals(text(i, "type")) ? city(text(i, "cityid"))
					: nearest(Double.parseDouble(text(i, "lat")), Double.parseDouble(text(i, "lng"))));
		case "pa_weather_cities":
			return cities();
		case "pa_wz_query":
			return violations(i);
		case "pa_helpdriver_call_gift": {
			Element g = (Element) data.getElementsByTagName("gift").item(0);
			return "<act><a_c></a_c><a_t>" + g.getAttribute("n") + "</a_t><act_new>" + fields(g, "i", "n", "t", "d", "ty", "p") + "</act_new></act>";
		}
		case "pa_helpdriver_new_activity": {
			Element a = (Element) data.getElementsByTagName("activity").item(0);
			return "<act>" + fields(a, "a_c", "a_t") + "<act_new>" + fields(a, "i", "n", "t", "d", "ty") + "</act_new></act>";
		}
		case "pa_helpdriver_join_activitiy":
			return join(text(i, "phone"), text(i, "activity_id"), contentType, body);
		case "pa_add_fuel_consumption_record":
			return addFuel(text(i, "deviceid"), text(i, "oil"), text(i, "odometer"), text(i, "price"));
		case "pa_average_petrol_wear_query":
		case "pa_total_fuel_consumption":
		case "pa_last_odometer":
			return fuelFigures(text(i, "deviceid"));
		default:
			return "<flg>0</flg><desc>unknown request</desc>";
		}
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static String fields(Element e, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			sb.append('<').append(n).append('>').append(e.getAttribute(n)).append("</").append(n).append('>');
		}
		return sb.toString();
	}

	private List<Element> all(String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList l = data.getElementsByTagName(tag);
		for (int k = 0; k < l.getLength(); k++) {
			list.add((Element) l.item(k));
		}
		return list;
	}

	private Element city(String id) {
		for (Element c : all("city")) {
			if (c.getAttribute("id").equals(id)) {
				return c;
			}
		}
		return all("city").get(0);
	}

	private Element nearest(double lat, double lng) {
		Element best = null;
		double min = Double.MAX_VALUE;
		for (Element c : all("city")) {
			double dy = lat - Double.parseDouble(c.getAttribute("lat"));
			double dx = (lng - Double.parseDouble(c.getAttribute("lng"))) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < min) {
				min = dx * dx + dy * dy;
				best = c;
			}
		}
		return best;
	}

	private String cities() {
		StringBuilder sb = new StringBuilder();
		for (Element c : all("city")) {
			sb.append("<c>").append(fields(c, "id", "name", "py", "a_c")).append("</c>");
		}
		return sb.toString();
	}

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Three days from today; the wash index of a day looks at that day and the next. */
	private String weather(Element city) {
		NodeList days = city.getElementsByTagName("day");
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		for (int k = 0; k < days.getLength(); k++) {
			Element d = (Element) days.item(k);
			int code = Integer.parseInt(d.getAttribute("img_id"));
			int next = k + 1 < days.getLength() ? Integer.parseInt(((Element) days.item(k + 1)).getAttribute("img_id")) : 1;
			String wai, waid;
			if ((code >= 4 && code <= 9) || (next >= 4 && next <= 9)) {
				wai = "不宜洗车";
				waid = "未来两天有降水，洗车后容易被雨水弄脏。";
			} else if (code >= 10) {
				wai = "较不宜洗车";
				waid = "空气中尘土较多，洗车后容易落灰。";
			} else {
				wai = "适宜洗车";
				waid = "未来两天无降水，洗车后可保持较长时间。";
			}
			sb.append("<w><date>").append(new SimpleDateFormat("M月d日").format(cal.getTime())).append("</date><xq>")
					.append(WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]).append("</xq><wai>").append(wai)
					.append("</wai><waid>").append(waid).append("</waid><ct>").append(city.getAttribute("name"))
					.append("</ct>").append(fields(d, "wd", "tq", "w_d", "w_p", "img_id")).append("</w>");
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return sb.toString();
	}

	// ---- violations ----

	private String newCaptcha() {
		captcha = String.format("%04d", random.nextInt(10000));
		return "captcha?n=" + (++captchaSerial);
	}

	/** The query form of the asked city, or of the city nearest lat/lon when none is asked. */
	private String form(Map<String, String> q) {
		String id = q.get("city_id");
		Element city = id == null || id.isEmpty() ? nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))) : city(id);
		StringBuilder sb = new StringBuilder("<breakrule><city>").append(fields(city, "id", "name")).append("</city>");
		StringBuilder types = new StringBuilder(), pres = new StringBuilder(city.getAttribute("pre"));
		for (Element o : all("o")) {
			types.append("<o>").append(fields(o, "id", "name")).append("</o>");
		}
		for (Element c : all("city")) {
			if (pres.indexOf(c.getAttribute("pre")) < 0) {
				pres.append(c.getAttribute("pre"));
			}
		}
		StringBuilder preOptions = new StringBuilder();
		for (int k = 0; k < pres.length(); k++) {
			preOptions.append("<o><id>").append(pres.charAt(k)).append("</id><name>").append(pres.charAt(k)).append("</name></o>");
		}
		sb.append(field("车辆类型：", "请选择车辆类型", "1", "car_type", "", types.toString()));
		sb.append(field("号牌：", "请选择号牌", "2", "car_card_pre", "", preOptions.toString()));
		sb.append(field("车牌号码：", "如A12345", "3", "car_card_num", "", ""));
		sb.append(field("发动机号：", "发动机号后6位", "4", "car_engine_num", "", ""));
		if ("1".equals(city.getAttribute("file"))) {
			sb.append(field("档案编号：", "行驶证上的档案编号", "4", "file_no", "", ""));
		}
		if ("1".equals(city.getAttribute("captcha"))) {
			sb.append(field("验证码：", "请输入图片中的数字", "5", "code", newCaptcha(), ""));
		}
		return xml(sb.append("</breakrule>").toString());
	}

	private static String field(String label, String hint, String flg, String arg, String image, String options) {
		return "<f><label>" + label + "</label><hint>" + hint + "</hint><flg>" + flg + "</flg><op>1</op><arg>" + arg
				+ "</arg><code_image>" + image + "</code_image>" + options + "</f>";
	}

	private String violations(Element i) {
		Element city = city(text(i, "city_id"));
		if ("1".equals(city.getAttribute("captcha")) && (captcha.isEmpty() || !captcha.equals(text(i, "code")))) {
			return "<flag>2</flag><desc>验证码错误或已过期</desc><code_image>" + newCaptcha() + "</code_image>";
		}
		String pre = text(i, "car_card_pre"), num = text(i, "car_card_num").toUpperCase();
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Element v : all("violation")) {
			if (v.getAttribute("city").equals(city.getAttribute("id")) && v.getAttribute("pre").equals(pre)
					&& v.getAttribute("num").equals(num)) {
				if (!v.getAttribute("engine").equals(text(i, "car_engine_num")) || !v.getAttribute("file").equals(text(i, "file_no"))) {
					return "<flag>1</flag><desc>车辆信息与登记信息不符，请核对发动机号</desc>";
				}
				count++;
				sb.append("<rec>").append(row("第" + count + "条", v.getAttribute("time"))).append(row("地点", v.getAttribute("place")))
						.append(row("违章行为", v.getAttribute("act"))).append(row("罚款(元)", v.getAttribute("fine")))
						.append(row("记分", v.getAttribute("points"))).append("</rec>");
			}
		}
		if (count == 0) {
			return "<flag>1</flag><desc>" + pre + num + " 在" + city.getAttribute("name") + "没有违章记录</desc>";
		}
		return "<flag>0</flag>" + sb;
	}

	private static String row(String key, String value) {
		return "<row><key>" + key + "</key><value>" + value + "</value></row>";
	}

	// ---- activities ----

	private String join(String phone, String activityId, String contentType, byte[] body) throws IOException {
		byte[] picture = multipartFile(contentType, body);
		Element a = (Element) data.getElementsByTagName("activity").item(0);
		if (phone.isEmpty() || !activityId.equals(a.getAttribute("i")) || picture == null || picture.length == 0) {
			return "<flg>0</flg><desc>报名信息不完整，请填写手机号码并上传图片</desc>";
		}
		FileOutputStream fos = new FileOutputStream(new File(uploadDir, activityId + "_" + phone + ".jpg"));
		fos.write(picture);
		fos.close();
		return "<flg>1</flg><desc>报名成功！活动结束后将通过手机号码" + phone + "通知中奖结果。</desc>";
	}

	/** The bytes of the first file part of a multipart body, or null. */
	private static byte[] multipartFile(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
		int end = text.indexOf("\r\n" + boundary, start);
		if (start < 0 || end < 0) {
			return null;
		}
		return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	// ---- fuel ----

	private synchronized String addFuel(String device, String oil, String odometer, String price) {
		List<double[]> records = fuel.computeIfAbsent(device, k -> new ArrayList<double[]>());
		double odo = Double.parseDouble(odometer);
		if (!records.isEmpty() && odo <= records.get(records.size() - 1)[1]) {
			return "<flg>0</flg><desc>里程表读数应大于上次记录</desc>";
		}
		records.add(new double[] { Double.parseDouble(oil), odo, Double.parseDouble(price) });
		return "<flg>1</flg>";
	}

	/**
	 * Totals of a device's records. The litres of the first fill were burnt before the records
	 * start, so the average is the litres since then over the distance since then.
	 */
	private synchronized String fuelFigures(String device) {
		List<double[]> records = fuel.getOrDefault(device, new ArrayList<double[]>());
		double oil = 0, later = 0;
		for (int k = 0; k < records.size(); k++) {
			oil += records.get(k)[0];
			later += k > 0 ? records.get(k)[0] : 0;
		}
		double first = records.isEmpty() ? 0 : records.get(0)[1];
		double last = records.isEmpty() ? 0 : records.get(records.size() - 1)[1];
		double avg = last > first ? later / (last - first) * 100 : 0;
		return "<oil>" + round(oil) + "</oil><mileage>" + round(last - first) + "</mileage><avg>" + round(avg)
				+ "</avg><odometer>" + round(last) + "</odometer>";
	}

	private static String round(double v) {
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	// ---- pictures ----

	/** A PNG: the captcha digits as bars (one column per digit, its height the digit), or a plain tile. */
	private static byte[] picture(String digits) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEF2F7));
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(0x1E4E8C));
		for (int k = 0; k < digits.length() && k < 4; k++) {
			int d = Character.isDigit(digits.charAt(k)) ? digits.charAt(k) - '0' : 5;
			g.fillRect(6 + k * 18, 28 - (d + 1) * 2, 12, (d + 1) * 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
