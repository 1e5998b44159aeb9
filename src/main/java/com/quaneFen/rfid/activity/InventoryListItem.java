package com.quaneFen.rfid.activity;

/**
 * 读取到的一个标签，以Gson传回扫描界面（data_read）
 * Plain fields only, so Gson writes and reads it back unchanged; the reader fields may be null.
 */
public class InventoryListItem {
    private String tagID;			//标签内容（已解码）
    private int count;				//读取次数
    private String memoryBank;
    private String memoryBankData;
    private String pc;
    private String rssi;
    private String phase;
    private String channel;

    public InventoryListItem(String tagID, int count, String memoryBank, String memoryBankData,
                             String pc, String rssi, String phase, String channel) {
        this.tagID = tagID;
        this.count = count;
        this.memoryBank = memoryBank;
        this.memoryBankData = memoryBankData;
        this.pc = pc;
        this.rssi = rssi;
        this.phase = phase;
        this.channel = channel;
    }

    public String getTagID() {
        return tagID;
    }

    public int getCount() {
        return count;
    }
}
