// Stand-in for the Intermec scanner SDK's reader (a device): the app's calls only; it produces no scans.
package com.intermec.aidc;

public class BarcodeReader {
	public BarcodeReader() throws BarcodeReaderException {
	}

	public void addBarcodeReadListener(BarcodeReadListener listener) {
	}

	public void setScannerEnable(boolean enable) throws BarcodeReaderException {
	}

	public void close() {
	}
}
