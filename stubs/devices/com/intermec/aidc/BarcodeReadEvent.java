// Stand-in for the Intermec scanner SDK's read event (a device): it carries one code.
package com.intermec.aidc;

public class BarcodeReadEvent {
	private final String data;

	public BarcodeReadEvent(String data) {
		this.data = data;
	}

	public String getBarcodeData() {
		return data;
	}
}
