// Stand-in for the Intermec scanner SDK's exception (a device).
package com.intermec.aidc;

public class BarcodeReaderException extends Exception {
}
