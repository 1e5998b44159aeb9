/*
 * Holds one size-level barcode record for a material: its ID, code, category, year, size, both
 * barcodes and a price. It also builds the four-line list text shown for a record. The instance
 * method and the static DataRow method produce the same layout, so a list can show either a loaded
 * object or a raw row.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;

/**
 * 货品尺码条码信息
 */
@SuppressWarnings("serial")
public class MaterialSize {

	public Integer id;

	public String CompanyID = "";

	public String MaterialID = "";// 货品ID

	public String MaterialCode = "";// 货号

	public String MaterialShortName = "";// 货品简称

	public String CardID = "";// 大类ID

	public String CardName = "";// 大类名称

	public String YearNo = "";// 年度

	public String SizeID = "";// 尺码ID

	public String SizeName = "";// 尺码名称

	public String MatBarcode = "";// 货品的条形码（货号生成的条形码）

	public String Barcode = "";// 尺码条码

	public double Price;// 价格

	public String UnitID = "";// 单位ID

	public Long time = 0L;// 记录系统时间

	public boolean AllowUsed = true;// 是否使用

	public MaterialSize() {

	}

	public MaterialSize(String MaterialID, String MaterialCode, String MaterialShortName, String CardID,
			String CardName, String YearNo, String SizeID, String SizeName, String MatBarcode, String Barcode) {
		super();
		this.MaterialID = MaterialID;
		this.MaterialCode = MaterialCode;
		this.MaterialShortName = MaterialShortName;
		this.CardID = CardID;
		this.CardName = CardName;
		this.YearNo = YearNo;
		this.SizeID = SizeID;
		this.SizeName = SizeName;
		this.MatBarcode = MatBarcode;
		this.Barcode = Barcode;
	}

	/**
	 * Two records match when MaterialID and SizeID agree ignoring case, so M01/S equals m01/s.
	 * Barcodes, price and names are not compared.
	 */
	public boolean isEquals(MaterialSize rb) {
		return MaterialID.equalsIgnoreCase(rb.MaterialID) && SizeID.equalsIgnoreCase(rb.SizeID);
	}

	/**
	 * Joins size name, material code, short name and barcode with CRLF and no trailing break, e.g.
	 * L, A100, Shirt, 6901 become "L\r\nA100\r\nShirt\r\n6901".
	 */
	public String getListShowString() {
		StringBuilder builder = new StringBuilder();
		builder.append(SizeName).append("\r\n")
				.append(MaterialCode).append("\r\n")
				.append(MaterialShortName).append("\r\n")
				.append(Barcode);
		return builder.toString();
	}

	public static String getListShowStringFromDataRow(DataRow dr) {
		StringBuilder builder = new StringBuilder();
		builder.append(dr.get("SizeName")).append("\r\n")
				.append(dr.get("MaterialCode")).append("\r\n")
				.append(dr.get("MaterialShortName")).append("\r\n")
				.append(dr.get("BarCode"));
		return builder.toString();
	}
}
