/*
 * 앱 서버 대역(stand-in): m.app-host.example 과 m.app-server.example 을 대신해 127.0.0.1:80 에서 답한다.
 * 자료는 stubs/server/app.properties 에서 읽는다. 실행: java stubs/server/AppServer.java (프로젝트 폴더에서, root)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppServer {

	static final Path DIR = Path.of("stubs/server");
	static final Properties data = new Properties();
	// 회원 아이디 → {기기 ID, 푸시 ID}
	static final Map<String, String[]> members = new HashMap<String, String[]>();

	public static void main(String[] args) throws IOException {
		try (Reader r = Files.newBufferedReader(DIR.resolve("app.properties"), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", AppServer::handle);
		server.start();
		System.out.println("AppServer: 127.0.0.1:80");
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = ex.getRequestURI().getPath();
		String body;
		switch (path) {
		case "/updator/subappurl.php": // 스플래시 공지
			String url = data.getProperty("notice.url", "");
			String contents = url.isEmpty() ? "" : data.getProperty("notice.contents", "");
			body = "{\"result\":" + quote(url.isEmpty() ? "0" : "1") + ",\"url\":" + quote(url)
					+ ",\"contents\":" + quote(URLEncoder.encode(contents, "UTF-8")) + "}";
			break;
		case "/updator/app_version.php": // 종료 배너
			body = "{\"close_url\":" + quote(data.getProperty("close.url", "")) + ",\"close_image\":"
					+ quote("http://" + ex.getRequestHeaders().getFirst("Host") + "/updator/close.png") + "}";
			break;
		case "/updator/close.png":
			send(ex, Files.readAllBytes(DIR.resolve("close.png")));
			return;
		case "/updator/gamelist.php": // 설치된 앱 중 게임
			List<String> games = Arrays.asList(data.getProperty("games", "").split(","));
			List<String> found = new ArrayList<String>();
			for (String pkg : keys(form.getOrDefault("pakageList", "{}"))) {
				if (games.contains(pkg)) found.add(quote(pkg));
			}
			body = "[" + String.join(",", found) + "]";
			break;
		case "/chat2/db/user_insert.php": // 푸시 등록
			String device = form.get("device_id"), push = form.get("push_id"), mem = form.get("mem_id");
			if (isEmpty(device) || isEmpty(push) || isEmpty(mem)) {
				body = "200";
			} else {
				members.put(mem, new String[] { device, push });
				System.out.println("user_insert: mem_id=" + mem + " device_id=" + device + " push_id=" + push);
				body = "100";
			}
			break;
		case "/config/sub_app_config.php": // 닫기 광고
			body = "CLOSE_AD".equals(form.get("load")) ? data.getProperty("closead." + form.get("package_name"), "") : "";
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	/** 평평한 JSON 객체의 키 (뒤에 ':' 가 오는 문자열) */
	static List<String> keys(String json) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < json.length(); i++) {
			if (json.charAt(i) != '"') continue;
			StringBuilder sb = new StringBuilder();
			for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
				if (json.charAt(i) == '\\') i++;
				if (i < json.length()) sb.append(json.charAt(i));
			}
			int j = i + 1;
			while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
			if (j < json.length() && json.charAt(j) == ':') keys.add(sb.toString());
		}
		return keys;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
