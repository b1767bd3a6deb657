package unix.utils.password.blacklist.ldap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import any.common.CollectorException;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unix.utils.credentials.LocalPasswordManager;
import unix.utils.credentials.Password;

class PasswordBlacklistSourceTest {

	/** The MD5 crypt hash of "root" */
	private static Password rootPassword() throws CollectorException {
		return new LocalPasswordManager(null, false).createPassword("$1$saltsalt$eddF1Fgeo8xl8zwwEHZMo.");
	}

	private static File words(File dir, String text) throws Exception {
		File file = new File(dir, "words.txt");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void fileSourceSkipsBlankLinesAndTrimsWords(@TempDir File dir) throws Exception {
		PasswordBlacklistSource source = new FilePasswordBlacklistSource(
				words(dir, "secret\n\n   \n  root \n"), "UTF-8");
		assertTrue(source.isBlacklistedPassword(rootPassword()));
		source = new FilePasswordBlacklistSource(words(dir, "secret\n\nroots\n"), "UTF-8");
		assertFalse(source.isBlacklistedPassword(rootPassword()));
	}

	@Test
	void collectionSourceComparesItsStrings() throws Exception {
		assertTrue(new CollectionPasswordBlacklistSource(Arrays.asList(new Object[] { Integer.valueOf(1), null, "root" }))
				.isBlacklistedPassword(rootPassword()));
		assertFalse(new CollectionPasswordBlacklistSource(Arrays.asList(new String[] { "secret" }))
				.isBlacklistedPassword(rootPassword()));
	}

	@Test
	void urlSourceDownloadsTheListAndDeletesItOnRelease() throws Exception {
		byte[] body = "secret\nroot\n".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/words.txt", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			FilePasswordBlacklistSource source = (FilePasswordBlacklistSource) PasswordBlacklistSourceFactory.createFromURL(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/words.txt");
			assertTrue(source instanceof UrlPasswordBlacklistSource);
			assertTrue(source.isBlacklistedPassword(rootPassword()));
			source.releaseResources();
			assertFalse(source.getFile().exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void usernameSourceBlacklistsTheLocalUserNames() throws Exception {
		UsernamePasswordBlacklistSource source = new UsernamePasswordBlacklistSource();
		try {
			assertTrue(source.isBlacklistedPassword(rootPassword()));
		} finally {
			source.releaseResources();
		}
	}

	@Test
	void factoryExpandsEnvironmentVariablesInAPath(@TempDir File dir) throws Exception {
		String home = System.getenv("HOME");
		File file = words(dir, "root\n");
		String path = "${HOME}/" + Paths.get(home).relativize(file.toPath().toAbsolutePath());
		assertTrue(PasswordBlacklistSourceFactory.createFromURL(path).isBlacklistedPassword(rootPassword()));
	}

	@Test
	void missingFileIsRefused(@TempDir File dir) {
		assertThrows(CollectorException.class,
				() -> PasswordBlacklistSourceFactory.createFromURL(new File(dir, "missing.txt").getPath()));
	}
}
