/*
 * Wraps a native barcode scanner library and chooses, at open time, whether later calls go to a
 * Java-side Scanner2D engine or to native methods. Barcode_open asks GetPlatform; when it returns
 * 4 it tries Scanner2D.doOpen and records the outcome in Scanner2D_Soft, otherwise it uses the
 * native path. Barcode_Close, Barcode_StartScan and Barcode_StopScan branch on that flag, so open
 * must be called before they route correctly. Decoded codes reach ScanResults, which keeps the
 * latest and forwards it to the registered ScanCallBack.
 */
package com.android;

import android.content.Context;

public class BarcodeJNI {
    private static boolean bScanning;
    /**
     * Set only by Barcode_open; true means the Scanner2D object serves close/start/stop, false
     * means the native methods do.
     */
    boolean Scanner2D_Soft;
    /**
     * Tracks a running scan on the Scanner2D path only, so repeated start or stop calls become
     * no-ops there.
     */
    boolean bScaning;
    Context m_contextContext;
    int mScanModel;
    /**
     * Latest code passed to ScanResults; null until the first result.
     */
    byte[] mScanCode;
    Scanner2D mScanner;
    ScanCallBack mScanCB;

    private native void SetScannerStart();

    private native void SetScannerStop();

    public native int GetPlatform();

    static {
        BarcodeJNI.bScanning = false;
        // Runs once at class load, so the native methods are bound before any instance calls them.
        System.loadLibrary("barcode");
    }

    public BarcodeJNI(final ScanCallBack scanCallBack) {
        super();
        this.Scanner2D_Soft = false;
        this.mScanCode = null;
        this.bScaning = false;
        this.mScanner = null;
        this.mScanModel = 1;
        this.m_contextContext = null;
        this.setmScanCB(scanCallBack);
    }

    public interface ScanCallBack {
        void onScanResults(final byte[] p0);
    }

    public native void setScannerOn();

    public native void setScannerOff();

    public native void setScannerFlg(final int p0);

    public void Barcode_open() {
        if (this.GetPlatform() == 4) {
            if (this.mScanner == null) {
                this.mScanner = new Scanner2D(this.mScanCB);
            }
            // If doOpen fails, the flag stays false and the native scanner is switched on instead.
            this.Scanner2D_Soft = this.mScanner.doOpen();
            if (!this.Scanner2D_Soft) {
                setScannerOn();
            }
        } else {
            this.Scanner2D_Soft = false;
            setScannerOn();
        }
    }

    public void Barcode_Close() {
        if (this.Scanner2D_Soft) {
            if (this.mScanner == null) {
                this.mScanner = new Scanner2D(this.mScanCB);
            }
            this.mScanner.doClose();
            // Dropping the engine means the next use builds a fresh Scanner2D, and clearing
            // bScaning lets the next start proceed.
            this.mScanner = null;
            this.bScaning = false;
        } else {
            setScannerOff();
        }
    }

    public void Barcode_StartScan() {
        if (this.Scanner2D_Soft) {
            if (!this.bScaning) {
                if (this.mScanner == null) {
                    this.mScanner = new Scanner2D(this.mScanCB);
                }
                this.mScanner.doStart();
                this.bScaning = true;
            }
        } else {
            this.SetScannerStart();
        }
    }

    public void Barcode_StopScan() {
        if (this.Scanner2D_Soft) {
            if (this.bScaning) {
                if (this.mScanner == null) {
                    this.mScanner = new Scanner2D(this.mScanCB);
                }
                this.mScanner.doStop();
                this.bScaning = false;
            }
        } else {
            this.SetScannerStop();
        }
    }

    public void setmScanCB(final ScanCallBack mScanCB) {
        this.mScanCB = mScanCB;
    }

    /**
     * Always stores the code, but forwards it only when a callback is set; without one the code is
     * just kept in mScanCode.
     */
    public void ScanResults(final byte[] mScanCode) {
        this.mScanCode = mScanCode;
        if (this.mScanCB != null) {
            this.mScanCB.onScanResults(mScanCode);
        }
    }

    public int Barcode_Write(final byte[] array) {
        return this.write(array);
    }

    public native int setScannerParameter(final int p0, final int p1);

    public native int write(final byte[] p0);
}
