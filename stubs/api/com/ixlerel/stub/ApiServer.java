/*
 * Stands in for the service's REST API server: a small working server that does what each
 * endpoint IxlerelApiV2 calls means (paths under /v2, the update check at /client/check.json), on
 * users, statuses, direct messages, follows and pictures it holds in memory. Tests call shared();
 * by hand: java com.ixlerel.stub.ApiServer [port].
 */
package com.ixlerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
	/** The way the client finds @mentions in a text. */
	private static final Pattern MENTION = Pattern.compile("@(\\w+|[^@#:\\s,，，.。；;：；]+)");
	private static final Pattern API_PATH = Pattern.compile("/v2/(\\w+/\\w+)(?:/([^/]+))?\\.json");
	private static final Pattern LINK = Pattern.compile("https?://[^\\s\"<>]+");
	private static ApiServer shared;

	private final HttpServer server;
	private final String version;
	private final String link;
	private final List<User> users = new ArrayList<>();
	private final List<Status> statuses = new ArrayList<>();
	private final List<Dm> dms = new ArrayList<>();
	private final List<byte[]> pictures = new ArrayList<>();
	private long lastId;

	private static class Item {
		long id;
		ZonedDateTime created = ZonedDateTime.now();
	}

	private static class User extends Item {
		String screenName, name, password, email;
		Set<Long> followings = new LinkedHashSet<>();
	}

	private static class Status extends Item {
		long root;
		User user;
		String text, source;
		Status forwarded;
		int picture;
		Double lon, lat;
		Set<Long> likers = new HashSet<>();
	}

	private static class Dm extends Item {
		User sender, receiver;
		String text;
	}

	/** A piece of JSON text, written into a reply as it is. */
	private static class Json {
		final String text;

		Json(String text) {
			this.text = text;
		}
	}

	/** Ends a request with a JSON error body. */
	private static class ApiException extends RuntimeException {
		final int code;

		ApiException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private ApiServer(int port, String version) throws IOException {
		// Listens only on the loopback address, so unlike the service it stands in for, it can be
		// reached only from this machine.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.version = version;
		this.link = "http://127.0.0.1:" + getPort() + "/download/IxlerelD.apk";
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server of this JVM, started on a free port the first time; points the app at it. */
	public static synchronized ApiServer shared() {
		if (shared == null) {
			try {
				shared = new ApiServer(0, "9.9");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("ixlerel.api.host", "127.0.0.1");
			System.setProperty("ixlerel.api.port", String.valueOf(shared.getPort()));
			System.setProperty("ixlerel.update.url", "http://127.0.0.1:" + shared.getPort() + "/client/check.json");
			System.setProperty("ixlerel.static.map.url", "http://127.0.0.1:" + shared.getPort() + "/staticmap.png?center=%s&markers=%s");
		}
		return shared;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "9.9");
		System.out.println("http://127.0.0.1:" + s.getPort() + "/v2");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			Map<String, String> p = params(ex);
			Object reply;
			synchronized (this) {
				reply = route(ex, ex.getRequestURI().getPath(), p);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				body = ((Json) reply).text.getBytes(UTF_8);
			}
		} catch (ApiException e) {
			code = e.code;
			body = obj("message", e.getMessage()).text.getBytes(UTF_8);
		} catch (RuntimeException e) {
			code = 500;
			body = obj("message", String.valueOf(e)).text.getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.equals("/client/check.json"))
			return obj("version", version, "url", link);
		if (path.equals("/staticmap.png"))
			return map();
		if (path.matches("/avatars/\\d+\\.png"))
			return avatar(user(path.replaceAll("\\D", "")));
		if (path.matches("/pictures/\\d+\\.jpg")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			if (n < 1 || n > pictures.size())
				throw new ApiException(404, "图片不存在");
			return pictures.get(n - 1);
		}
		Matcher m = API_PATH.matcher(path);
		if (!m.matches())
			throw new ApiException(404, "没有这个接口");
		String key = m.group(1), arg = m.group(2);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		if (key.equals("account/reg_new"))
			return user(register(p), null, base);
		User me = auth(ex);
		switch (key) {
		case "account/verify_credentials":
			return user(me, me, base);
		case "statuses/friends_timeline":
			return timeline(s -> s.user == me || me.followings.contains(s.user.id), p, me, base, false);
		case "statuses/mentions": {
			User u = user(arg);
			return timeline(s -> mentions(s.text, u), p, me, base, false);
		}
		case "statuses/public_timeline":
			return timeline(s -> true, p, me, base, false);
		case "statuses/recommends":
			return timeline(s -> !s.likers.isEmpty(), p, me, base, false);
		case "statuses/user_timeline": {
			User u = user(arg);
			return timeline(s -> s.user == u, p, me, base, false);
		}
		case "conversations/show_by_status": {
			long root = status(arg).root;
			return timeline(s -> s.root == root, p, me, base, true);
		}
		case "statuses/show":
			return status(status(arg), me, base);
		case "statuses/create":
			if (p.getOrDefault("text", "").trim().isEmpty() && !p.containsKey("picture"))
				throw new ApiException(400, "内容不能为空");
			return status(post(me, p), me, base);
		case "statuses/forward": {
			Status target = status(arg);
			Status s = post(me, p);
			s.forwarded = target;
			return status(s, me, base);
		}
		case "statuses/like":
		case "statuses/unlike": {
			Status s = status(arg);
			if (key.endsWith("/like"))
				s.likers.add(me.id);
			else
				s.likers.remove(me.id);
			return status(s, me, base);
		}
		case "statuses/destroy": {
			Status s = status(arg);
			if (s.user != me)
				throw new ApiException(403, "只能删除自己的动态");
			statuses.remove(s);
			return status(s, me, base);
		}
		case "direct_messages/new": {
			Dm d = new Dm();
			d.sender = me;
			d.receiver = user(p.getOrDefault("user", ""));
			d.text = p.getOrDefault("text", "").trim();
			if (d.text.isEmpty())
				throw new ApiException(400, "悄悄话不能为空");
			d.id = ++lastId;
			dms.add(d);
			return dm(d, me, base);
		}
		case "direct_messages/receive": {
			List<Dm> mine = dms.stream().filter(d -> d.receiver == me).collect(Collectors.toList());
			return arr(page(mine, p, false).stream().map(d -> dm(d, me, base)).collect(Collectors.toList()));
		}
		case "users/show":
			return user(user(arg), me, base);
		case "friendships/create":
		case "friendships/destroy": {
			User u = user(arg);
			if (u == me)
				throw new ApiException(400, "不能关注自己");
			if (key.endsWith("create"))
				me.followings.add(u.id);
			else
				me.followings.remove(u.id);
			return user(u, me, base);
		}
		case "statuses/followers":
		case "statuses/followings": {
			User u = user(arg);
			List<User> list = key.endsWith("followers") ? followers(u)
					: u.followings.stream().map(id -> user(String.valueOf(id))).collect(Collectors.toList());
			int count = (int) num(p.get("count"), 20), from = (int) Math.max(0, (num(p.get("page"), 1) - 1) * count);
			return arr(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())).stream()
					.map(f -> user(f, me, base)).collect(Collectors.toList()));
		}
		case "messages/unread": {
			long dm = num(p.get("since_dm_id"), 0), mt = num(p.get("since_mention_id"), 0), ft = num(p.get("since_ft_id"), 0);
			return obj("dm_count", dms.stream().filter(d -> d.receiver == me && d.id > dm).count(),
					"mention_count", statuses.stream().filter(s -> s.id > mt && mentions(s.text, me)).count(),
					"ft_count", statuses.stream().filter(s -> s.id > ft && me.followings.contains(s.user.id)).count());
		}
		default:
			throw new ApiException(404, "没有这个接口");
		}
	}

	private User register(Map<String, String> p) {
		User u = new User();
		u.screenName = p.getOrDefault("screen_name", "").trim();
		u.password = p.getOrDefault("password", "");
		if (u.screenName.isEmpty() || u.password.isEmpty())
			throw new ApiException(400, "用户名和密码不能为空");
		if (users.stream().anyMatch(o -> o.screenName.equalsIgnoreCase(u.screenName)))
			throw new ApiException(400, "用户名已被占用");
		u.name = p.getOrDefault("name", "");
		u.email = p.getOrDefault("email", "");
		u.id = ++lastId;
		users.add(u);
		return u;
	}

	/** The user the Basic credentials name, or a 401 challenge. */
	private User auth(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h != null && h.startsWith("Basic ")) {
			String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8).split(":", 2);
			for (User u : users)
				if (u.screenName.equals(up[0]) && up.length == 2 && u.password.equals(up[1]))
					return u;
		}
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Ixlerel\"");
		throw new ApiException(401, "用户名或密码错误");
	}

	private Status post(User me, Map<String, String> p) {
		Status s = new Status();
		s.user = me;
		s.text = p.getOrDefault("text", "").trim();
		s.source = p.get("source");
		String picture = p.get("picture");
		s.id = ++lastId;
		String replyTo = p.get("reply_to");
		s.root = replyTo == null || replyTo.isEmpty() ? s.id : status(replyTo).root;
		if (p.containsKey("geo_lat"))
			try {
				s.lon = Double.valueOf(p.get("geo_long"));
				s.lat = Double.valueOf(p.get("geo_lat"));
			} catch (RuntimeException e) {
				throw new ApiException(400, "位置有误");
			}
		if (picture != null) {
			pictures.add(picture.getBytes(ISO_8859_1));
			s.picture = pictures.size();
		}
		statuses.add(s);
		return s;
	}

	private User user(String idOrName) {
		for (User u : users)
			if (String.valueOf(u.id).equals(idOrName) || u.screenName.equalsIgnoreCase(idOrName))
				return u;
		throw new ApiException(404, "用户不存在");
	}

	private Status status(String id) {
		for (Status s : statuses)
			if (String.valueOf(s.id).equals(id))
				return s;
		throw new ApiException(404, "动态不存在");
	}

	private List<User> followers(User u) {
		return users.stream().filter(f -> f.followings.contains(u.id)).collect(Collectors.toList());
	}

	private static boolean mentions(String text, User u) {
		Matcher m = MENTION.matcher(text);
		while (m.find())
			if (m.group(1).equalsIgnoreCase(u.screenName))
				return true;
		return false;
	}

	private Json timeline(Predicate<Status> filter, Map<String, String> p, User me, String base, boolean oldestFirst) {
		List<Status> list = statuses.stream().filter(filter).collect(Collectors.toList());
		return arr(page(list, p, oldestFirst).stream().map(s -> status(s, me, base)).collect(Collectors.toList()));
	}

	/**
	 * The items after since_id and before max_id (both left out), newest first unless oldestFirst,
	 * at most count of them: the ones nearest max_id when it is given, else the first ones.
	 */
	private static <T extends Item> List<T> page(List<T> oldToNew, Map<String, String> p, boolean oldestFirst) {
		long since = num(p.get("since_id"), 0), max = num(p.get("max_id"), 0);
		int count = (int) num(p.get("count"), 20);
		List<T> list = oldToNew.stream().filter(i -> i.id > since && (max == 0 || i.id < max)).collect(Collectors.toList());
		if (!oldestFirst)
			Collections.reverse(list);
		int size = list.size();
		return oldestFirst && max > 0 ? list.subList(Math.max(0, size - count), size) : list.subList(0, Math.min(count, size));
	}

	private static long num(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private Json user(User u, User me, String base) {
		return obj("id", u.id, "screen_name", u.screenName, "name", u.name,
				"profile_image_url", base + "/avatars/" + u.id + ".png",
				"following_count", u.followings.size(), "follower_count", followers(u).size(),
				"following", me != null && me.followings.contains(u.id));
	}

	private Json status(Status s, User me, String base) {
		Matcher link = LINK.matcher(s.text);
		Json attachment = s.picture > 0 ? obj("type", "PICTURE", "url", base + "/pictures/" + s.picture + ".jpg")
				: link.find() ? obj("type", "LINK", "url", link.group()) : null;
		return obj("id", s.id, "text", s.text, "created_at", DATE.format(s.created), "user", user(s.user, me, base),
				"attachment", attachment,
				"conversation_count", statuses.stream().filter(o -> o.root == s.root).count() - 1,
				"forwarded_status", s.forwarded == null ? null : status(s.forwarded, me, base),
				"geo", s.lat == null ? null : obj("long", s.lon, "lat", s.lat),
				"source", s.source, "liked", s.likers.contains(me.id));
	}

	private Json dm(Dm d, User me, String base) {
		return obj("id", d.id, "text", d.text, "created_at", DATE.format(d.created),
				"sender", user(d.sender, me, base));
	}

	/** A tiny PNG in a colour of the user's own. */
	private static byte[] avatar(User u) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(u.id * 0.137f % 1, 0.5f, 0.9f);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, (x - 24) * (x - 24) + (y - 16) * (y - 16) < 100 || y > 34 ? 0xFFFFFF : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The static map: a plain placeholder image, the same for every place. */
	private static byte[] map() throws IOException {
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, 0xB5D99C);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The query and the form or multipart body; a file part is kept as ISO-8859-1 text of its bytes. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
				if (split < 0 || !name.find() || name.start() > split)
					continue;
				String value = part.substring(split + 4, part.length() - 2);
				p.put(name.group(1), part.substring(0, split).contains("filename=") ? value
						: new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		} else {
			form(new String(body.getBytes(ISO_8859_1), UTF_8), p);
		}
		form(ex.getRequestURI().getRawQuery(), p);
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
	}

	/** A JSON object of the given keys and values; null values are left out. */
	private static Json obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v == null)
				continue;
			b.append(b.length() > 1 ? "," : "").append(quote((String) kv[i])).append(':')
					.append(v instanceof Json ? ((Json) v).text : v instanceof String ? quote((String) v) : v);
		}
		return new Json(b.append('}').toString());
	}

	private static Json arr(List<Json> items) {
		return new Json(items.stream().map(j -> j.text).collect(Collectors.joining(",", "[", "]")));
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
