package com.quaneFen.rfid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk.alsalia.BaseApplication;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HkDialogLoading;
import com.quaneFen.rfid.ClassItem;
import com.quaneFen.rfid.RRUA100API;
import com.quaneFen.rfid.adapter.DialogListAdapter;
import com.quaneFen.rfid.adapter.rruModifiedInventoryAdapter;

import java.util.ArrayList;
import java.util.ListIterator;

//盘点碎片
public class rruInventoryFragment extends Fragment{
    TextView totalNoOfTags, uniqueTags;

    public rruModifiedInventoryAdapter adapter;
    private ListView listView;
    private Button inventoryButton;
    private Button submit;

    private ArrayList<BarCodeSum> barCodeList = new ArrayList<>();
    private volatile ArrayList<ClassItem> classItems;
    public class BarCodeSum {
        public BarCodeSum(String barCode, int count) {
            this.barCode = barCode;
            this.count = count;
        }

        private String barCode;
        // 箱码前缀
        private int count;
        // 标签主体数量

        public String getBarCode() {
            return barCode;
        }

        public void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }

    private Runnable updateListTable = new Runnable() {
        @Override
        public void run() {
            try {
                updateList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static rruInventoryFragment newInstance() {
        rruInventoryFragment fragment = new rruInventoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory,container,false);

        totalNoOfTags = (TextView) view.findViewById(R.id.inventoryCountText);
        uniqueTags = (TextView) view.findViewById(R.id.inventoryUniqueText);
        if (totalNoOfTags != null) totalNoOfTags.setText(String.valueOf(BaseApplication.TOTAL_TAGS));
        if (uniqueTags != null) uniqueTags.setText(String.valueOf(BaseApplication.UNIQUE_TAGS));

        classItems = new ArrayList<ClassItem>();
        listView = (ListView) view.findViewById(R.id.inventoryList);
        adapter = new rruModifiedInventoryAdapter(getActivity(), R.layout.inventory_list_item, classItems);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);

        inventoryButton = (Button)view.findViewById(R.id.inventoryButton);
        if (inventoryButton != null && BaseApplication.mIsInventoryRunning) {
            inventoryButton.setText(getString(R.string.stop_title));
        }

        //开始/停止 点击事件处理函数
        inventoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(!BaseApplication.mA100.isConnected()){
                  ((rruMainActivity)getActivity()).selectItem(1);
                }
                if(!((Button)paramView).getText().equals(getString(R.string.stop_title))){
                    inventoryStart();// Change the inventory command and data source here!
                }else {
                    BaseApplication.mA100.A100_readStop();
                    BaseApplication.mA100.A100_clear_inventory();
                }
            }
        });

        submit=(Button)view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        /*
                        * 「提交」：
                        * 若扫描未停止，停止扫描。
                        * 检查条码，有错误条码则提示。
                        * 整理好带数据的Inventory，确认后返回。
                        * */
                if(BaseApplication.mA100!=null&&BaseApplication.mIsInventoryRunning){
                    BaseApplication.mA100.A100_readStop();
                    BaseApplication.mA100.A100_clear_inventory();
                }
                if (classItems.size()>0){
                    HkDialogLoading loading = new HkDialogLoading(getActivity());

                    loading.show();

                    ArrayList<InventoryListItem> tagsReadInventory = new ArrayList<>();

                    for(ClassItem item:classItems){//逐条件弄清楚分散存储的Rfid数据
                        String nRBT = Comm.hexStringToString(item.getUID()).replace("\u0000", "");//初始化变量，为后面排除错码写条件。
                        if(nRBT.length()>11&&Comm.isLetterDigit(nRBT)){//检查条码是否是数字与字母的组合
                            tagsReadInventory.add(new InventoryListItem(nRBT, 1, null, null, null, null,null, null));//添加（写），这里很简单。设置了条码和数量后，默认为1.
                            boolean flag = false;//标记，判断是否存在
                            String barCodeHead = nRBT.substring(0, nRBT.length() - 11);//记录箱码号，排除标签主体后即得
                            for (ListIterator<BarCodeSum>it = barCodeList.listIterator(); it.hasNext(); ) {//迭代遍历箱码链表元素
                                BarCodeSum sum = it.next();//获取当前元素，并移动指针
                                if (sum.getBarCode().equals(barCodeHead)) {//若该箱码已存在
                                    flag = true;//标注找到相同箱码号
                                    sum.count+=1;//相同箱码号，箱码内包含标签主体数+1
                                    break;
                                }
                            }
                            if (!flag) {//若无相同箱码号
                                BarCodeSum sum = new BarCodeSum(barCodeHead, 1);//新建实例
                                barCodeList.add(sum);//放入List
                            }
                        } else {
                            Toast.makeText(getActivity(),"请先处理错误条码！", Toast.LENGTH_SHORT).show();
                            barCodeList.clear();
                            loading.hide();
                            return;
                        }
                    }
                    loading.hide();
                    {//初始化Dialog用弹窗提示确认
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_rfid_dialog, null);
                        ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
                        listView.setAdapter(new DialogListAdapter(rruInventoryFragment.this,barCodeList));
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setView(view);
                        dialog.setTitle("扫描汇总");
                        dialog.setMessage("是否确认?");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //返回扫描结果
                                barCodeList.clear();//清空Dialog提示的记录本
                                Intent intent = getActivity().getIntent();
                                intent.putExtra("data_read", new Gson().toJson(tagsReadInventory));
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().onBackPressed();
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //取消
                                barCodeList.clear();
                            }
                        });
                        //为Dialog关闭添加事件，便于无论哪一个按键被点击，记录本可被清零
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                barCodeList.clear();
                            }
                        });
                        dialog.show();//显示
                    }
                }else {
                    Toast.makeText(getActivity(),"暂无扫描结果！", Toast.LENGTH_SHORT).show();
                    return;
                    //若未扫描
                }
            }
        });
        return view;
    }



    public void ClearTotalItem() {
        try {
            classItems.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void UdateTotalCount() {
        try {
            uniqueTags.setText(String.valueOf(adapter.getCount()));
            totalNoOfTags.setText(String.valueOf(adapter.getCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void UdateTotalCount(int nCount) {
        try {
            uniqueTags.setText(String.valueOf(nCount));
            totalNoOfTags.setText(String.valueOf(nCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void AddSingleItem(String nBTN) {
        boolean bFind = false;
        try {
            for (ClassItem item : classItems) {
                if (item.getUID().equals(nBTN)) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                ClassItem ClassItem = new ClassItem(0, nBTN, "", "", 1);
                classItems.add(ClassItem);
                updateList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateList(){
        this.UdateTotalCount();
        adapter.notifyDataSetChanged();
    }

    public void inventoryStart(){
        barCodeList.clear();
        BaseApplication.mA100.A100_set_inventory_mode(RRUA100API.InventoryMode.INVENTORY_WITHUSER,"01 02 24");
        BaseApplication.mA100.A100_readStart();
    }

    public void setBtnText(int id) {
        if (inventoryButton != null) {
            inventoryButton.setText(id);
        }
    }

    //注销时的逻辑
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(BaseApplication.mA100!=null&&BaseApplication.mIsInventoryRunning){
            BaseApplication.mA100.A100_readStop();
            BaseApplication.mA100.A100_clear_inventory();
        }
    }
}
