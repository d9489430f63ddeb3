package alvoria.hungry.pedia;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 테스트가 정한 답을 경로별로 주고 받은 폼을 남기는 서버 (hosts 설정으로 두 서버 이름이 여기로 온다) */
final class TestServer implements AutoCloseable {
	final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> posted = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Each request replaces the body last stored for its path, URL-decoded.
			posted.put(path, URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8));
			byte[] body = answers.getOrDefault(path, new byte[0]);
			// Unknown paths get 404. An empty body is sent with length -1, meaning no body.
			ex.sendResponseHeaders(answers.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	TestServer answer(String path, String body) {
		answers.put(path, body.getBytes(UTF_8));
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
