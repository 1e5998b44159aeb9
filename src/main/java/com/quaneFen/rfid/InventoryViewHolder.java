/*
 * Holds the eleven views of one inventory list row. The constructor sets each of them once, and no
 * setter replaces them afterwards. Getters expose four of them: the box code, the tag body, the
 * serial number and the read count.
 */
package com.quaneFen.rfid;

import android.widget.LinearLayout;
import android.widget.TextView;

//盘点列表项的控件
public class InventoryViewHolder {
    private LinearLayout textWrap;
    private TextView tagcode;		//箱码
    private TextView tagData;		//标签主体
    private TextView tag_lsnumber;	//流水号
    private TextView countView;		//读取次数
    private TextView memoryBankTitle;
    private TextView memoryBankData;
    private TextView pc;
    private TextView rssi;
    private TextView phase;
    private TextView channel;

    /**
     * Arguments go straight into the fields of the same name. All of them except the first are
     * TextViews, so a pair passed in swapped order still compiles and lands in the wrong field.
     */
    public InventoryViewHolder(LinearLayout textWrap, TextView tagcode, TextView tagData, TextView tag_lsnumber,
                               TextView countView, TextView memoryBankTitle, TextView memoryBankData, TextView pc,
                               TextView rssi, TextView phase, TextView channel) {
        this.textWrap = textWrap;
        this.tagcode = tagcode;
        this.tagData = tagData;
        this.tag_lsnumber = tag_lsnumber;
        this.countView = countView;
        this.memoryBankTitle = memoryBankTitle;
        this.memoryBankData = memoryBankData;
        this.pc = pc;
        this.rssi = rssi;
        this.phase = phase;
        this.channel = channel;
    }

    public TextView getTagcode() {
        return tagcode;
    }

    //标签主体
    public TextView getTextView() {
        return tagData;
    }

    public TextView getTag_lsnumber() {
        return tag_lsnumber;
    }

    public TextView getCountView() {
        return countView;
    }
}
