// Stand-in for the licence server that the installer downloads licence data from (see README).
// It always refuses: to every request it answers with the address that was asked for and a text
// saying that it refuses to activate. It never sends licence data.
// Run: java -cp target/classes licensestandin.RefusingLicenseServer PORT
// and point the installer at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package licensestandin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class RefusingLicenseServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String asked = exchange.getRequestURI().toString();
			byte[] body = (asked + "\r\nThis server refuses to activate any license.\r\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Refusing license server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
