/*
 * Stand-in for the host framework's LocalizedException, the framework that loads and calls
 * collectors and cannot be had here. Only the members the project uses are provided.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedException extends Exception {

	private String key;
	private String catalog;
	private String defMsg;
	private Object[] params;

	public LocalizedException(String key, String catalog, String defMsg) {
		this(key, catalog, defMsg, null);
	}

	public LocalizedException(String key, String catalog, String defMsg, Object[] params) {
		this(key, catalog, defMsg, params, null);
	}

	public LocalizedException(String key, String catalog, String defMsg, Object[] params, Throwable cause) {
		super(defMsg, cause);
		this.key = key;
		this.catalog = catalog;
		this.defMsg = defMsg;
		this.params = params;
	}

	public String getMessage() {
		return catalogText(key, catalog, defMsg, params);
	}

	/**
	 * Returns the catalog's text for key formatted with params, or defMsg formatted with them
	 * when the catalog or its key cannot be found (null when defMsg is null as well).
	 */
	public static String catalogText(String key, String catalog, String defMsg, Object[] params) {
		String pattern = defMsg;
		try {
			pattern = ResourceBundle.getBundle(catalog).getString(key);
		} catch (MissingResourceException e) {
			// the default message is used
		}
		return pattern == null ? null : MessageFormat.format(pattern, params);
	}
}
