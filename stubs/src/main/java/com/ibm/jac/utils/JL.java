/*
 * Stand-in for the host framework's JL message logger: writes one line on stderr.
 */
package com.ibm.jac.utils;

import com.ibm.jac.LocalizedException;
import com.ibm.log.Level;

import java.util.Arrays;

public class JL {

	public static void message(Level level, String className, String method, String key, String catalog, Object[] params) {
		String text = LocalizedException.catalogText(key, catalog, null, params);
		if (text == null) {
			text = params == null ? "" : Arrays.asList(params).toString();
		}
		System.err.println(level + " " + className + " " + key + " " + text);
	}
}
