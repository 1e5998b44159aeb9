/*
 * Serializable record tying an RFID tag to a box code, a scan flag and a storage location, reached
 * through getters and setters. The RFID field is read and written as the tag ID.
 */
package com.hk.alsalia.pojo;

import java.io.Serializable;

/**
 * 按波次拣货时， 保存的RFID瓶签条码, 以及箱子和条码的对应关系
 */
@SuppressWarnings("serial")
public class RFIDCode implements Serializable {

	// 瓶签条码
	private String RFID;

	// 箱码
	private String BoxCode;

	// 是否已经扫描
	private String IsScan;

	// 储位ID
	private String StorerID;

	/**
	 * Box code and scan flag start empty, while StorerID stays null until it is set.
	 */
	public RFIDCode(String tag) {
		this.RFID = tag;
		this.BoxCode = "";
		this.IsScan = "";
	}

	public RFIDCode(String tag, String boxCode) {
		this.RFID = tag;
		this.BoxCode = boxCode;
		this.IsScan = "";
	}

	public String getTagID() {
		return RFID;
	}

	public void setTagID(String tagID) {
		this.RFID = tagID;
	}

	public String getBoxCode() {
		return BoxCode;
	}

	public void setBoxCode(String boxCode) {
		BoxCode = boxCode;
	}

	public String getIsScan() {
		return IsScan;
	}

	public void setIsScan(String isScan) {
		IsScan = isScan;
	}

	public String getStorerID() {
		return StorerID;
	}

	public void setStorerID(String storerID) {
		StorerID = storerID;
	}
}
