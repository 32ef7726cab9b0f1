/*
 * Stand-in for the app's update server (which can't be had here): a small static file server that
 * serves one folder under /source/ (FirstPage) and /down/ (TabNewActivity, downloads) on 127.0.0.1.
 * Start: java stubs/update-server/updateserver/UpdateServer.java [folder [port]]
 * (defaults: stubs/update-server/files, port 80); update.example and mm.update.example must map to
 * 127.0.0.1 in /etc/hosts.
 */
package updateserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpHandler files = exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.indexOf('/', 1) + 1));
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		};
		server.createContext("/source/", files);
		server.createContext("/down/", files);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/update-server/files"),
				args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}
}
