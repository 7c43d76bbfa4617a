package org.pritetix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's feed server: serves the feeds, images and media of a folder (stubs/feeds)
 * below url(), http://127.0.0.1:&lt;port&gt;/feeds, the value for the url_feed_server preference.
 * A path below it names a file of the folder, except that:
 * <ul>
 * <li>a query key=value picks name-value.ext, else name.ext: articles.xml?zone=12 gives
 * articles-12.xml, programs.xml?date=20261216 gives programs.xml; article.xml?id=X with no
 * article-X.xml gets the item of the article with id X from the other feeds of its folder;</li>
 * <li>an image with a width token or size suffix (a_w800_s.png, a_w200.png,
 * a.png/image_thumb_phone) gives a.png.</li>
 * </ul>
 * In text files ${base} becomes url(), ${day} the asked day as yyyyMMdd (the query's date, else
 * today) and ${date HH:mm:ss} that time of the asked day in the default time zone, in the feeds'
 * date form. Answers gzip when the request accepts it, 404 for what the folder lacks and for the
 * paths given to fail.
 */
public class FeedServer {

	private static final String CONTEXT = "/feeds/";
	private static final Pattern IMAGE = Pattern.compile("(.+?)(?:_w\\d+(?:_s)?)?(\\.(?:png|jpg|gif))(?:/image_[a-z_]+)?");
	private static final Pattern DATE = Pattern.compile("\\$\\{date (\\d\\d:\\d\\d:\\d\\d)\\}");
	private static final Pattern ITEM = Pattern.compile("<item>(?:(?!</item>).)*</item>", Pattern.DOTALL);
	private static final String[][] TYPES = { { ".xml", "text/xml; charset=utf-8" }, { ".css", "text/css; charset=utf-8" },
			{ ".html", "text/html; charset=utf-8" }, { ".m3u", "audio/x-mpegurl; charset=utf-8" }, { ".png", "image/png" },
			{ ".jpg", "image/jpeg" }, { ".gif", "image/gif" }, { ".mp3", "audio/mpeg" }, { ".mp4", "video/mp4" } };

	private final File root;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private FeedServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(CONTEXT, this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static FeedServer start(File feedsDir) throws IOException {
		return new FeedServer(feedsDir);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/feeds";
	}

	/** From now on answers 404 for a path below url(), with its query: "en/articles.xml?zone=12". */
	public void fail(String path) {
		failing.add(path);
	}

	/** The paths asked for so far, in the form fail takes. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		String query = exchange.getRequestURI().getQuery();
		String asked = query == null ? path : path + "?" + query;
		requests.add(asked);
		Matcher image = IMAGE.matcher(path);
		if (image.matches()) {
			path = image.group(1) + image.group(2);
		}
		try {
			byte[] body = failing.contains(asked) || asked.contains("..") ? null : body(path, query);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (encoding != null && encoding.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.getResponseHeaders().set("Content-Type", type(path));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	private byte[] body(String path, String query) throws IOException {
		File file = new File(root, path);
		int dot = path.lastIndexOf('.');
		if (query != null && dot > 0) {
			File picked = new File(root, path.substring(0, dot) + "-" + query.substring(query.indexOf('=') + 1) + path.substring(dot));
			if (picked.isFile()) {
				file = picked;
			} else if (query.startsWith("id=")) {
				return fill(article(file.getParentFile(), query.substring(3)), query);
			}
		}
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		return type(path).contains("charset") ? fill(new String(bytes, StandardCharsets.UTF_8), query) : bytes;
	}

	/** A feed of the item that holds the article with this id, or null. */
	private static String article(File folder, String id) throws IOException {
		Pattern article = Pattern.compile("<article\\s[^>]*\\bid=\"" + Pattern.quote(id) + "\"");
		String[] names = folder.list();
		if (names == null) {
			return null;
		}
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(".xml")) {
				Matcher item = ITEM.matcher(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8));
				while (item.find()) {
					if (article.matcher(item.group()).find()) {
						return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><channel>\n" + item.group() + "\n</channel></rss>\n";
					}
				}
			}
		}
		return null;
	}

	private byte[] fill(String text, String query) {
		if (text == null) {
			return null;
		}
		String day = query != null && query.startsWith("date=") ? query.substring(5)
				: new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat feed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		Matcher date = DATE.matcher(text.replace("${base}", url()).replace("${day}", day));
		StringBuffer out = new StringBuffer();
		try {
			while (date.find()) {
				date.appendReplacement(out, feed.format(time.parse(day + " " + date.group(1))));
			}
		} catch (ParseException e) {
			return null;
		}
		date.appendTail(out);
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String type(String path) {
		for (String[] type : TYPES) {
			if (path.endsWith(type[0])) {
				return type[1];
			}
		}
		return "application/octet-stream";
	}
}
