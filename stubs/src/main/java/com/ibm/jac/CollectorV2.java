/*
 * Stand-in for the host framework's collector base class. The host hands a collector its
 * parameters through setParameterValues and calls executeV2.
 */
package com.ibm.jac;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class CollectorV2 {

	private Map parameters = new LinkedHashMap();

	public void setParameterValues(String name, Vector values) {
		parameters.put(name, values);
	}

	public Vector getParameters() {
		return new Vector(parameters.keySet());
	}

	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameters.get(name);
		return values == null ? new Vector() : values;
	}

	public void logMessage(String key, String catalog, String defMsg, Object[] params) {
		System.err.println(LocalizedException.catalogText(key, catalog, defMsg, params));
	}

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract Message[] executeV2() throws LocalizedException;
}
