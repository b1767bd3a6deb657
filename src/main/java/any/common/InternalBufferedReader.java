package any.common;

import java.io.LineNumberReader;
import java.io.Reader;

/**
 * The buffered reader handed to AbstractRuntimeParser.parseStdOut; it counts the lines read.
 */
public class InternalBufferedReader extends LineNumberReader {

	public InternalBufferedReader(Reader in) {
		super(in);
	}
}
