// Stand-in for the iData scanner service's interface (a device): the app's calls only; it produces no scans.
package com.android.barcodescandemo;

import android.content.Context;

public class ScannerInerface {
	public ScannerInerface(Context context) {
	}

	public void open() {
	}

	public void setOutputMode(int mode) {
	}

	public void close() {
	}
}
