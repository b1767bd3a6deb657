/*
 * Stand-in for the host framework's collector class loader, which remembers the class name of
 * the collector it was made for.
 */
package com.ibm.jac.client;

public class CollectorClassLoader extends ClassLoader {

	private String collectorClassName;

	public CollectorClassLoader(String collectorClassName, ClassLoader parent) {
		super(parent);
		this.collectorClassName = collectorClassName;
	}

	public String getCollectorClassName() {
		return collectorClassName;
	}
}
