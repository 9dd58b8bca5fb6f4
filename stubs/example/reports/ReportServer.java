// Stand-in for the report server at http://reports.example/reports/submit/, which can't be had
// here. It listens on 127.0.0.1 at a free port, takes the multipart POST at /reports/submit/,
// keeps each report's text fields and the bytes of its "image" part, and answers
// "trackingId:N", N counting the reports it has kept.
package example.reports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

public class ReportServer {

	public static class Report {
		public final Map<String, String> fields = new HashMap<String, String>();
		public byte[] image;
	}

	private final List<Report> reports = new ArrayList<Report>();
	private final HttpServer server;

	public ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/reports/submit/", this::submit);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/reports/submit/";
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	public void stop() {
		server.stop(0);
	}

	private void submit(final HttpExchange exchange) throws IOException {
		RequestContext request = new RequestContext() {
			public String getCharacterEncoding() { return null; }
			public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
			public int getContentLength() { return -1; }
			public InputStream getInputStream() { return exchange.getRequestBody(); }
		};
		Report report = new Report();
		String answer;
		int status = 200;
		try {
			FileItemIterator items = new FileUpload().getItemIterator(request);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				byte[] bytes = item.openStream().readAllBytes();
				if (item.isFormField()) {
					report.fields.put(item.getFieldName(), new String(bytes, StandardCharsets.ISO_8859_1));
				} else if (item.getFieldName().equals("image")) {
					report.image = bytes;
				}
			}
			synchronized (this) {
				reports.add(report);
				answer = "trackingId:" + reports.size();
			}
		} catch (FileUploadException e) {
			status = 400;
			answer = "error:" + e.getMessage();
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
