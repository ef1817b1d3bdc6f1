// Stand-in for the app's own server (sign-in, albums, files, voice notes, feedback, invitations, spread words, updates); JDK only.
// Data folder layout:
//   users.txt          lines name:password:nick (UTF-8); chpwd writes it back
//   <user>/<album>/    that user's albums, listed in name order (the app takes the first three as server albums,
//                      the rest as local ones); photos *.jpg and voice notes <photo name without .jpg>.mp3
//   spread.json        {"wishwords":[...],"adwords":[...]}
//   apk/<version>.apk  the one apk offered as update, e.g. apk/2.apk
//   written here:      feedback.txt (one message a line), invites/<n>.html
// Run: java VpanServer.java <dataDir> [port]  - serves on 127.0.0.1 (port 80 by default), prints "listening" once ready.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class VpanServer {
	static final String OK = "{\"status\":\"OK\"}";
	static final String ALBUM_URL = "http://albums.example/app/c/albums/items/";
	static final String FILE_URL = "http://data.example/files/";
	static final String INVITE_URL = "http://invite.example/app/c/invite/show/";
	static File data;
	static final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	static final Map<String, String> sessions = new HashMap<String, String>();
	static final Map<String, Integer> ids = new HashMap<String, Integer>();
	static final Map<Integer, String> paths = new HashMap<Integer, String>();
	static final Map<Integer, String> invites = new HashMap<Integer, String>();
	static int nextId = 1, nextInvite = 1;
	static final Object lock = new Object();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		data = new File(args[0]).getAbsoluteFile();
		for (String l : Files.readAllLines(new File(data, "users.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] p = l.split(":", 3);
			if (p.length == 3)
				users.put(p[0], new String[] { p[1], p[2] });
		}
		List<String> names = new ArrayList<String>(users.keySet());
		names.sort(null);
		for (String u : names)
			for (File a : list(new File(data, u), true)) {
				id(u + "/" + a.getName());
				for (File f : list(a, false))
					id(u + "/" + a.getName() + "/" + f.getName());
			}
		String[] inv = new File(data, "invites").list();
		nextInvite = inv == null ? 1 : inv.length + 1;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", VpanServer::handle);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.out.println("listening");
		System.out.flush();
	}

	/** Sorted sub-folders (dirs) or photos and voice notes (!dirs) of a folder. */
	static List<File> list(File dir, boolean dirs) {
		List<File> r = new ArrayList<File>();
		File[] fs = dir.listFiles();
		if (fs == null)
			return r;
		Arrays.sort(fs);
		for (File f : fs)
			if (dirs ? f.isDirectory() : f.isFile() && (isJpg(f.getName()) || f.getName().endsWith(".mp3")))
				r.add(f);
		return r;
	}

	static boolean isJpg(String n) {
		return n.toLowerCase().endsWith(".jpg");
	}

	static int id(String rel) {
		Integer i = ids.get(rel);
		if (i == null) {
			ids.put(rel, i = nextId++);
			paths.put(i, rel);
		}
		return i;
	}

	static void forget(String rel) {
		Integer i = ids.remove(rel);
		if (i != null)
			paths.remove(i);
	}

	static void handle(HttpExchange x) {
		try {
			String p = x.getRequestURI().getRawPath();
			if (p.startsWith("/files/"))
				file(x, p.substring(7));
			else if (p.matches("/down/file/appid/15/sys/android/ver/[^/]+/?"))
				apkDown(x, p.split("/")[8]);
			else
				synchronized (lock) {
					route(x, p, form(x));
				}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			x.close();
		}
	}

	static void route(HttpExchange x, String p, Map<String, byte[]> f) throws Exception {
		String user = sessions.get(cookie(x));
		String[] seg = p.split("/");
		if (p.equals("/app/userGroups/user/dilogin")) {
			String name = str(f, "username");
			String[] u = users.get(name);
			if (u == null || !u[0].equals(str(f, "password"))) {
				json(x, fail("wrong name or password"));
				return;
			}
			String t = UUID.randomUUID().toString().replace("-", "");
			sessions.put(t, name);
			x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + t + "; Path=/");
			json(x, OK);
		} else if (p.equals("/app/userGroups/user/dichpwd")) {
			String np = str(f, "newpwd");
			if (user == null)
				json(x, fail("not signed in"));
			else if (!users.get(user)[0].equals(str(f, "oldpwd")))
				json(x, fail("wrong old password"));
			else if (np.isEmpty() || np.contains(":") || np.contains("\n"))
				json(x, fail("bad new password"));
			else {
				users.get(user)[0] = np;
				StringBuilder b = new StringBuilder();
				for (Map.Entry<String, String[]> e : users.entrySet())
					b.append(e.getKey()).append(':').append(e.getValue()[0]).append(':').append(e.getValue()[1]).append('\n');
				Files.write(new File(data, "users.txt").toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
				json(x, OK);
			}
		} else if (p.equals("/app/c/albums/dilist")) {
			if (user == null) {
				json(x, fail("not signed in"));
				return;
			}
			StringBuilder b = new StringBuilder();
			for (File a : list(new File(data, user), true)) {
				int id = id(user + "/" + a.getName());
				b.append(b.length() > 0 ? "," : "").append("{\"id\":\"" + id + "\",\"name\":" + q(a.getName())
						+ ",\"next\":\"" + ALBUM_URL + id + "\",\"update\":\"" + a.lastModified() / 1000 + "\"}");
			}
			json(x, "{\"status\":\"OK\",\"resdat\":{\"nick\":" + q(users.get(user)[1]) + ",\"items\":[" + b + "]}}");
		} else if (p.startsWith("/app/c/albums/items/") && seg.length == 6) {
			String rel = paths.get(num(seg[5]));
			if (user == null)
				json(x, fail("not signed in"));
			else if (rel == null || !rel.startsWith(user + "/") || rel.split("/").length != 2)
				json(x, fail("no such album"));
			else {
				StringBuilder b = new StringBuilder();
				for (File i : list(new File(data, rel), false)) {
					String n = i.getName(), r = rel + "/" + n;
					File m = new File(i.getParentFile(), n.substring(0, n.length() - 4) + ".mp3");
					int add = isJpg(n) && m.isFile() ? id(rel + "/" + m.getName()) : 0;
					b.append(b.length() > 0 ? "," : "").append("{\"id\":\"" + id(r) + "\",\"name\":" + q(n) + ",\"size\":\""
							+ i.length() + "\",\"fsrc\":" + q(FILE_URL + enc(r)) + ",\"type\":\"" + (isJpg(n) ? "image" : "audio")
							+ "\",\"addition\":" + add + "}");
				}
				json(x, "{\"status\":\"OK\",\"resdat\":{\"items\":[" + b + "]}}");
			}
		} else if (p.equals("/app/c/albums/direcord")) {
			String rel = paths.get(num(str(f, "id")));
			byte[] audio = f.get("audintro");
			if (rel == null || !isJpg(rel) || !new File(data, rel).isFile() || audio == null) {
				json(x, fail("no such photo or no audio"));
				return;
			}
			String mrel = rel.substring(0, rel.length() - 4) + ".mp3";
			Files.write(new File(data, mrel).toPath(), audio);
			forget(mrel);
			id(mrel);
			json(x, OK);
		} else if (p.startsWith("/app/c/albums/dirmaudio/id/") && seg.length == 7) {
			String rel = paths.get(num(seg[6]));
			if (rel == null || !rel.endsWith(".mp3") || !new File(data, rel).delete()) {
				json(x, fail("no such voice note"));
				return;
			}
			forget(rel);
			json(x, OK);
		} else if (p.equals("/app/c/message/dipub/cid/1")) {
			String c = str(f, "content").replaceAll("[\r\n]+", " ").trim();
			if (c.isEmpty()) {
				json(x, fail("empty feedback"));
				return;
			}
			Files.write(new File(data, "feedback.txt").toPath(), (c + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			json(x, OK);
		} else if (p.equals("/app/c/invite/dimaking")) {
			if (str(f, "words").isEmpty() || str(f, "date").isEmpty() || str(f, "addr").isEmpty()) {
				json(x, fail("words, date and addr are needed"));
				return;
			}
			int n = nextInvite++;
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Invitation</title></head><body>"
					+ "<p id=\"words\">" + h(str(f, "words")) + "</p><p id=\"date\">" + h(str(f, "date")) + "</p><p id=\"addr\">"
					+ h(str(f, "addr")) + "</p><p id=\"phones\">" + h(str(f, "bgcell")) + " / " + h(str(f, "bcell"))
					+ "</p><p id=\"coord\">" + h(str(f, "coord")) + "</p></body></html>";
			invites.put(n, html);
			File dir = new File(data, "invites");
			dir.mkdirs();
			Files.write(new File(dir, n + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
			json(x, "{\"status\":\"OK\",\"resdat\":{\"iurl\":\"" + INVITE_URL + n + "\"}}");
		} else if (p.startsWith("/app/c/invite/show/") && seg.length == 6) {
			String html = invites.get(num(seg[5]));
			File file = new File(data, "invites/" + num(seg[5]) + ".html");
			if (html == null && file.isFile())
				html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			if (html == null)
				send(x, 404, "text/plain", "not found".getBytes());
			else
				send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (p.equals("/app/c/spread/dispread")) {
			String s = new String(Files.readAllBytes(new File(data, "spread.json").toPath()), StandardCharsets.UTF_8).trim();
			json(x, "{\"status\":\"OK\",\"resdat\":" + s + "}");
		} else if (p.matches("/c/notify/upgrade/appid/15/sys/android/myver/[^/]+/?")) {
			File a = apk();
			if (a == null) {
				json(x, "{\"vers\":[]}");
				return;
			}
			byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(a.toPath()));
			json(x, "{\"vers\":[{\"type\":\"android\",\"filemd5\":\"" + String.format("%032x", new BigInteger(1, d))
					+ "\",\"version\":" + q(version(a)) + "}]}");
		} else
			send(x, 404, "text/plain", "not found".getBytes());
	}

	static File apk() {
		File[] a = new File(data, "apk").listFiles((d, n) -> n.endsWith(".apk"));
		return a == null || a.length == 0 ? null : a[0];
	}

	static String version(File apk) {
		return apk.getName().substring(0, apk.getName().length() - 4);
	}

	static void apkDown(HttpExchange x, String v) throws Exception {
		File a = apk();
		boolean same;
		try {
			same = a != null && Double.parseDouble(v) == Double.parseDouble(version(a));
		} catch (NumberFormatException e) {
			same = false;
		}
		if (same)
			send(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(a.toPath()));
		else
			send(x, 404, "text/plain", "no such version".getBytes());
	}

	/** A photo or voice note; "name@640px.jpg" gives the photo name.jpg scaled to 640 pixels wide. */
	static void file(HttpExchange x, String raw) throws Exception {
		StringBuilder rel = new StringBuilder();
		for (String s : raw.split("/")) {
			String d = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
			if (d.isEmpty() || d.equals(".") || d.equals("..") || d.contains("/") || d.contains("\\")) {
				send(x, 404, "text/plain", "not found".getBytes());
				return;
			}
			rel.append(rel.length() > 0 ? "/" : "").append(d);
		}
		String r = rel.toString();
		boolean scaled = r.toLowerCase().endsWith("@640px.jpg");
		File file = new File(data, scaled ? r.substring(0, r.length() - 10) + r.substring(r.length() - 4) : r);
		if (!file.isFile()) {
			send(x, 404, "text/plain", "not found".getBytes());
			return;
		}
		byte[] body;
		if (scaled) {
			BufferedImage in = ImageIO.read(file);
			int h = Math.max(1, Math.round(in.getHeight() * 640f / in.getWidth()));
			BufferedImage out = new BufferedImage(640, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(in, 0, 0, 640, h, null);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", bo);
			body = bo.toByteArray();
		} else
			body = Files.readAllBytes(file.toPath());
		send(x, 200, isJpg(r) ? "image/jpeg" : r.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", body);
	}

	static String cookie(HttpExchange x) {
		for (String c : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String kv : c.split(";")) {
				String[] p = kv.trim().split("=", 2);
				if (p.length == 2 && p[0].equals("PHPSESSID"))
					return p[1];
			}
		return null;
	}

	/** Fields of a url-encoded (UTF-8) or multipart/form-data body, plus the query string. */
	static Map<String, byte[]> form(HttpExchange x) throws IOException {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		byte[] body = x.getRequestBody().readAllBytes();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			String bd = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(bd))) {
				int e = part.indexOf("\r\n\r\n");
				if (e < 0)
					continue;
				String head = part.substring(0, e);
				String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
				if (!name.equals(head))
					m.put(name, part.substring(e + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
		} else
			urlencoded(m, new String(body, StandardCharsets.ISO_8859_1));
		if (x.getRequestURI().getRawQuery() != null)
			urlencoded(m, x.getRequestURI().getRawQuery());
		return m;
	}

	static void urlencoded(Map<String, byte[]> m, String s) throws IOException {
		for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			if (!p[0].isEmpty())
				m.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8));
		}
	}

	static String str(Map<String, byte[]> f, String k) {
		return f.containsKey(k) ? new String(f.get(k), StandardCharsets.UTF_8) : "";
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static String enc(String rel) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String s : rel.split("/"))
			b.append(b.length() > 0 ? "/" : "").append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
		return b.toString();
	}

	static String fail(String msg) {
		return "{\"status\":\"FAIL\",\"msg\":" + q(msg) + "}";
	}

	/** A JSON string literal, ASCII only (the app reads bodies as GB2312). */
	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	/** JSON text with every non-ASCII character (found only inside strings) as \\uXXXX. */
	static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.toString();
	}

	static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void json(HttpExchange x, String s) throws IOException {
		send(x, 200, "application/json; charset=utf-8", ascii(s).getBytes(StandardCharsets.US_ASCII));
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream o = x.getResponseBody();
		o.write(body);
		o.close();
	}
}
