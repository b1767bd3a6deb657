package any.common.url;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlFetcherTest {

	@Test
	void savesWhatTheUrlServes(@TempDir File dir) throws Exception {
		byte[] body = "secret\nroot\n".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/words.txt", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			File out = new File(dir, "words.txt");
			UrlFetcher fetcher = new UrlFetcher();
			fetcher.setUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/words.txt"));
			fetcher.setOutputFilePath(out.getPath());
			fetcher.downloadAndSave();
			assertEquals("secret\nroot\n", Files.readString(out.toPath()));
		} finally {
			server.stop(0);
		}
	}
}
