package any.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Reads process output and system files in the platform encoding, replacing malformed or
 * unmappable bytes instead of failing, so one bad byte does not end a read.
 */
public class InputFixableStreamReader extends InputStreamReader {

	public InputFixableStreamReader(InputStream in) {
		super(in, Charset.defaultCharset().newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE));
	}
}
