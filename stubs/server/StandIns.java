// Stand-in servers for the app's outside services: one in-process HTTP server on 127.0.0.1 holding the app-server and China Mobile stand-ins.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandIns {
	private static String baseUrl = null;

	/**
	 * Starts the server once (later calls return the same URL), points the settings at it and
	 * returns its base URL, e.g. http://127.0.0.1:40123/
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
				AppServer.register(server, base);
				System.setProperty("ringtone.server", base);
				// the avatar the sign-in stand-in (stubs/com/umeng) answers
				System.setProperty("umeng.stub.avatar", base + "img/avatar.png");
				// where the feedback stand-in (stubs/com/umeng/fb) sends the user's text; recorded as type "umengfb"
				System.setProperty("umeng.stub.feedback", base + "feedback?type=umengfb");
				// China Mobile mm / SMS-auth stand-in
				MmServer.register(server);
				server.start();
				baseUrl = base;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return baseUrl;
	}

	public static void main(String[] args) {
		System.out.println("Stand-in servers running at " + start() + " (ringtone.server); Ctrl-C stops them.");
	}
}
