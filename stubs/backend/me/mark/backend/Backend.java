/*
 * Stand-in for the app's web backend, which cannot be had here. It keeps its state in memory,
 * seeded from stubs/backend/data.txt, and answers the app's requests on 127.0.0.1:80 (every host
 * name the app uses points here through stubs/hosts). Run it alone with
 *   java stubs/backend/me/mark/backend/Backend.java
 * from the project's folder; -Dbackend.mi=0 makes the config reply mi=0 (default 1), and
 * backend.down=true answers every request 503, as a server out of reach does.
 */
package me.mark.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
	static final String DIR = "stubs/backend";

	static class Item {
		int id;
		String name, text, img, jump, time;
		Set<String> markedBy = new HashSet<>();
	}

	static class Msg {
		String sp, st, sn, gp, gn, txt, tm;
		Set<String> fetchedBy = new HashSet<>();
	}

	final List<Item> feed = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final Map<String, String> users = new HashMap<>();
	final Set<String> devices = new HashSet<>();
	final List<String> feedback = new ArrayList<>();

	/** Starts the stand-in unless one already listens on its port. */
	public static void ensure() throws IOException {
		try {
			new Backend().serve();
		} catch (BindException alreadyRunning) {
		}
	}

	public static void main(String[] args) throws IOException {
		new Backend().serve();
		System.out.println("backend stand-in listening on 127.0.0.1:80");
	}

	void serve() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		load();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Seeds the feed ("item|name|text|image file|jump|time") and the messages ("message|sp|st|sn|gp|gn|txt|tm"). */
	void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DIR, "data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("item")) {
				addItem(f[1], f[2], f[3].isEmpty() ? "" : "http://app.example/img/" + f[3], f[4], f[5]);
			} else if (f[0].equals("message")) {
				addMessage(f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
			}
		}
	}

	void addItem(String name, String text, String img, String jump, String time) {
		Item item = new Item();
		item.id = feed.size() + 1;
		item.name = name;
		item.text = text;
		item.img = img;
		item.jump = jump;
		item.time = time;
		feed.add(item);
	}

	void addMessage(String sp, String st, String sn, String gp, String gn, String txt, String tm) {
		Msg m = new Msg();
		m.sp = sp;
		m.st = st;
		m.sn = sn;
		m.gp = gp;
		m.gn = gn;
		m.txt = txt;
		m.tm = tm;
		messages.add(m);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
		String path = ex.getRequestURI().getPath();
		if (Boolean.getBoolean("backend.down")) {
			send(ex, 503, "text/plain; charset=UTF-8", new byte[0]);
			return;
		}
		if (path.startsWith("/img/")) {
			Path file = Paths.get(DIR, path.substring(5).replace("/", ""));
			if (Files.exists(file)) {
				send(ex, 200, "image/png", Files.readAllBytes(file));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
			}
			return;
		}
		send(ex, 200, "text/plain; charset=UTF-8", reply(path, p).getBytes(StandardCharsets.UTF_8));
	}

	String reply(String path, Map<String, String> p) {
		switch (path) {
		case "/user/zhuc.php":
			devices.add(p.get("imei"));
			return "st=ok;";
		case "/version/config.php":
			return "mi=" + System.getProperty("backend.mi", "1") + ";";
		case "/user/zhuc2.php":
			if (users.containsKey(p.get("phone"))) {
				return "st=该手机号已注册;";
			}
			users.put(p.get("phone"), p.get("pass"));
			devices.add(p.get("imei"));
			return "st=注册成功;";
		case "/user/login.php":
			if (!users.containsKey(p.get("phone"))) {
				return "st=账号不存在;[end]";
			}
			return users.get(p.get("phone")).equals(p.get("pass")) ? "st=登录成功;[end]" : "st=密码错误;[end]";
		case "/user/putmu.php":
			addItem(p.get("name"), p.get("text"), "", "", now());
			return "st=投稿成功;";
		case "/list/list.php":
			return list(Integer.parseInt(p.get("page")));
		case "/user/mark.php":
			for (Item item : feed) {
				if (String.valueOf(item.id).equals(p.get("tid"))) {
					item.markedBy.add(p.get("imei"));
				}
			}
			return "st=ok;";
		case "/user/mark/getmks.php":
			int marked = 0;
			for (Item item : feed) {
				marked += item.markedBy.contains(p.get("imei")) ? 1 : 0;
			}
			return "marks=" + feed.size() + ";marked=" + marked + ";end";
		case "/sms/send.php":
			addMessage(p.get("sphone"), p.get("style"), p.get("sname"), p.get("gphone"), p.get("gphone"),
					p.get("text"), now());
			return "st=发送成功;";
		case "/sms/getSUM.php":
			return "SUM=" + unread(p.get("gp"), false).size() + ";<";
		case "/sms/get.php":
			StringBuilder sb = new StringBuilder();
			for (Msg m : unread(p.get("gp"), true)) {
				sb.append("sp=").append(m.sp).append(";<st=").append(m.st).append(";<sn=").append(m.sn)
						.append(";<gp=").append(m.gp).append(";<gn=").append(m.gn).append(";<txt=").append(m.txt)
						.append(";<tm=").append(m.tm).append(";<");
			}
			return sb.toString();
		case "/user/feed.php":
			feedback.add(p.get("imei") + ": " + p.get("text"));
			return "st=添加完成;";
		case "/ad/sms.php":
			return "st=ok;";
		default:
			return "";
		}
	}

	/** Up to ten items of the page, newest first. */
	String list(int page) {
		StringBuilder sb = new StringBuilder();
		for (int i = feed.size() - 1 - (page - 1) * 10; i >= 0 && i >= feed.size() - page * 10; i--) {
			Item it = feed.get(i);
			sb.append("name=").append(it.name).append(";<id=").append(it.id).append(";<text=").append(it.text)
					.append(";<mark=").append(it.markedBy.size()).append(";<img=").append(it.img)
					.append(";<jump=").append(it.jump).append(";<time=").append(it.time).append(";<");
		}
		return sb.toString();
	}

	/** The messages for gp ("*" is everyone) that gp has not fetched; fetch counts them as fetched. */
	List<Msg> unread(String gp, boolean fetch) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : messages) {
			if ((m.gp.equals(gp) || m.gp.equals("*")) && !m.fetchedBy.contains(gp)) {
				out.add(m);
				if (fetch) {
					m.fetchedBy.add(gp);
				}
			}
		}
		return out;
	}

	static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
