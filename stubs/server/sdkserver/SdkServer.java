/*
 * Stand-in for the payment SDK's server, which is not part of this code: an HTTP endpoint on this
 * machine, where the SDK settings (sdk_config.properties) point in this build. It keeps every
 * request body posted to it, by path, and answers "OK".
 */
package sdkserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkServer {
	private final HttpServer server;
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	/** Serves at the host and port of url. */
	public SdkServer(URL url) throws IOException {
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buf = new byte[1024];
			for (int len; (len = in.read(buf)) != -1;) {
				body.write(buf, 0, len);
			}
			posted.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
			byte[] answer = "OK".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** "<path> <body>" for each request, in the order they came. */
	public List<String> posted() {
		return posted;
	}

	public void stop() {
		server.stop(0);
	}
}
