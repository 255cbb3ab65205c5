// Stand-in for the app maker's events server, which can't be had: answers the events request of an
// app key with events/KEY.json (a failure result for a key with none), and serves the other files
// of this folder as they are. Run from the project's root: java stubs/server/EventsServer.java 8080
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EventsServer {

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get("stubs", "server");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			String query = exchange.getRequestURI().getQuery();
			boolean events = path.equals("remoting/getevents.php");
			if (events)
			{
				path = "events/" + (query != null && query.startsWith("appkey=") ? query.substring(7) : "") + ".json";
			}
			Path file = folder.resolve(path);
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : events ? "{\"result\":\"failure\"}".getBytes() : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body == null ? new byte[0] : body);
			}
		});
		server.start();
		System.out.println("Events server on http://127.0.0.1:" + args[0] + "/");
	}
}
