package com.dorrevik;

public final class Dorrevik {
	private static final Dorrevik instance = new Dorrevik();

	/**
	 * Class name of the host's R class that ResourceUtil reads styleable fields from; empty means
	 * "<package>.R".
	 */
	public String rFilePath = "";

	public static Dorrevik getInstance() {
		return instance;
	}
}
