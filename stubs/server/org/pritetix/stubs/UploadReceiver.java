/*
 * Runs an HTTP server on the loopback address at a port the system picks, and handles POSTs to
 * /upload by splitting the multipart/form-data body at its boundary. Each part without a filename
 * becomes a text field, decoded with the part's charset or UTF-8. The last part with a filename
 * becomes the file. Each parsed upload goes into a synchronized list, which uploads() copies, and
 * every response has an empty body.
 */
package org.pritetix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the upload server: takes UploadTask's multipart/form-data posts at url(),
 * http://127.0.0.1:&lt;port&gt;/upload, the value for the url_upload_server preference. It keeps each
 * upload, its text parts by name and its part with a filename, and answers 200; 400 for a body that
 * is not multipart/form-data, 405 for other methods.
 */
public class UploadReceiver {

	private static final Pattern BOUNDARY = Pattern.compile("(?i)multipart/form-data;.*\\bboundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*([^\r\n]+)");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

	/** One post: its text parts and its file part. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileName;
		public String fileType;
		public byte[] file;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

	private UploadReceiver() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static UploadReceiver start() throws IOException {
		return new UploadReceiver();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/upload";
	}

	/** The uploads received so far, oldest first. */
	public List<Upload> uploads() {
		synchronized (uploads) {
			return new ArrayList<Upload>(uploads);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
			boolean post = "POST".equals(exchange.getRequestMethod());
			Upload upload = post && boundary.find() ? parse(PushServer.read(exchange.getRequestBody()), boundary.group(1)) : null;
			if (upload != null) {
				uploads.add(upload);
			}
			exchange.sendResponseHeaders(upload != null ? 200 : post ? 400 : 405, -1);
		} finally {
			exchange.close();
		}
	}

	/** The parts of a multipart body, or null when it is not one. */
	private static Upload parse(byte[] body, String boundary) {
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = { '\r', '\n', '\r', '\n' };
		Upload upload = new Upload();
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				return upload;
			}
			int next = indexOf(data, delimiter, start);
			int headerEnd = indexOf(data, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				return null;
			}
			String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headerEnd + blank.length, next);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILENAME.matcher(headers);
			Matcher type = TYPE.matcher(headers);
			if (!name.find()) {
				return null;
			}
			if (fileName.find()) {
				upload.fileName = fileName.group(1);
				upload.fileType = type.find() ? type.group(1).trim() : "application/octet-stream";
				upload.file = content;
			} else {
				Matcher charset = CHARSET.matcher(type.find() ? type.group(1) : "");
				upload.fields.put(name.group(1), new String(content, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
			}
			at = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
