// Stand-in for the Intermec scanner SDK's listener (a device).
package com.intermec.aidc;

public interface BarcodeReadListener {
	void barcodeRead(BarcodeReadEvent event);
}
