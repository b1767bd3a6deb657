package any.common;

import com.ibm.jac.LocalizedException;

/**
 * The exception a collector hands to the host; the constructors without a catalog use the
 * common collector messages.
 */
public class CollectorException extends LocalizedException {

	private static final String COLLECTOR_MESSAGES = "com.ibm.jac.msg.CollectorMessages";

	public CollectorException(String key, String catalog, String defMsg, Object[] params) {
		super(key, catalog, defMsg, params);
	}

	public CollectorException(String key, String catalog, String defMsg, Object[] params, Throwable cause) {
		super(key, catalog, defMsg, params, cause);
	}

	public CollectorException(String key, String defMsg, String[] params) {
		super(key, COLLECTOR_MESSAGES, defMsg, params);
	}

	public CollectorException(String key, String defMsg, String[] params, Throwable cause) {
		super(key, COLLECTOR_MESSAGES, defMsg, params, cause);
	}
}
