package any.common.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Copies what an http or ftp URL serves into a file.
 */
public class UrlFetcher {

	private URL url;
	private String outputFilePath;

	public void setUrl(URL url) {
		this.url = url;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public void downloadAndSave() throws IOException {
		try (InputStream in = url.openStream()) {
			Files.copy(in, Paths.get(outputFilePath), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
