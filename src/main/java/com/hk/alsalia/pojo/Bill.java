/*
 * Wraps one bill header row in a one-row DataTable; get reads a column from that row, and
 * detailList and grandsonList stay null until a caller assigns them.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

public class Bill {
    public DataTable detailList;
    public DataTable grandsonList;

    DataTable billInfo = new DataTable();
    public String billNo;

    public Bill(DataColumn columns, DataRow billInfo) {
        this.billInfo.setColumns(columns);
        this.billInfo.addRow(billInfo);
        // Must come after addRow, because get reads row 0.
        this.billNo = get("BillNo");
    }

    public String get(String key) {
        return billInfo.getValue(0, key);
    }

}
