package any.common;

import java.io.IOException;

/**
 * Runs a ScriptRuntime and hands its standard output to parseStdOut; its error output is
 * drained in the background.
 */
public abstract class AbstractRuntimeParser {

	protected ScriptRuntime sr;

	public AbstractRuntimeParser(ScriptRuntime sr) {
		this.sr = sr;
	}

	public void parse() throws CollectorException {
		sr.start();
		try {
			StreamSucker.eatErrorStream(sr.getProcess());
			parseStdOut(new InternalBufferedReader(
					new InputFixableStreamReader(sr.getProcess().getInputStream())));
		} catch (IOException | ParseException e) {
			throw new CollectorException("HCVHC0000E",
					"The {0} collector encountered an exception in the {1} method." +
					"  The following exception was not handled: {2}.",
					new String[] { getClass().getName(), "parse", e.getClass().getName() }, e);
		}
		sr.join();
	}

	protected abstract void parseStdOut(InternalBufferedReader src)
			throws IOException, ParseException;

	/** Returns the trimmed text before the first separator of a "key=value" line. */
	protected String getKey(String line, String separator) {
		return line.substring(0, line.indexOf(separator)).trim();
	}

	/** Returns the trimmed text after the first separator of a "key=value" line. */
	protected String getValue(String line, String separator) {
		return line.substring(line.indexOf(separator) + separator.length()).trim();
	}
}
