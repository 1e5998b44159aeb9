// Stand-in for the LiDe (rscja) 1D scanner SDK (a device): the app's calls only; the scan head reads nothing.
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode1D {
	private static Barcode1D instance;

	public static synchronized Barcode1D getInstance() throws ConfigurationException {
		if (instance == null) {
			instance = new Barcode1D();
		}
		return instance;
	}

	public boolean open() {
		return true;
	}

	public String scan() {
		return "";
	}

	public void close() {
	}
}
