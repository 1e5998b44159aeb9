/*
 * Holds process-wide static state: device type codes and the current device, a debug switch, login
 * and session values, the stock location and print point in use, and a cached ERP system parameter
 * table. The table must be set with setERPSysParam before lookups; until then every parameter
 * reads as an empty string. isUseMoveStorer and isOutBoxTran are switches read from that table. A
 * few string helpers for hex text, letter-digit checks and barcode trimming sit alongside.
 */
package com.hk.alsalia.comm;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

/**
 * 全局通用值
 */
public class Comm {
	/**
	 * Device_IDATA has no initializer, so it is 0; DeviceModel also starts at 0 and so equals
	 * Device_IDATA until assigned.
	 */
	public static int Device_IDATA;
    public static int Device_XiaoBang=1;
    public static int Device_Intermec=2;
    public static int Device_KT45Q=3;
    public static int Device_UROVO=4;
    public static int Device_LiDe=5;

    public static int DeviceModel;
    
    /**
     * 是否调试模式,打开将输出System.out.println
     */
    public static boolean debug=false;
    
    public static boolean QuickPickType=false;
    
    /**
     * 是否使用蓝牙打印
     */
    public static boolean isUseBluetooth=false;
	
    public static int screenHeight = 800;
    public static int screenWidth = 480;
    public static int pageSize=6000;

	public static String SessionKey="";
	
	public static String UserID="";
	public static String APIKey="";//对接公司标识作为Key值
	public static String CompanyID="";
	
	public static int OutTranType=0;

	/**
	 * 0:原始。1：波次按SKU汇总
	 */
	public static int PickBySKU=0;
	
	/**
	 * 拣货下架所用库位
	 */
	public static String StockID;
	public static String StockName;
	//箱打印点
	public static String PrintPointID;
	public static String PrintPointCode;
	
	public static String IMEI="";	
	

	private static DataTable dtERPSysParam;
	
	public static void setERPSysParam(DataTable dt){
		dtERPSysParam=dt;
	}
	
	/**
	 * Returns SysParaValue of the first row whose SysParaCode matches; a missing table or missing
	 * code both give "", so callers cannot tell an absent parameter from an empty one.
	 */
	public static String getERPSysParam(String SysParaCode){
		if (!DataTable.isNull(dtERPSysParam)){
			DataRow dr=dtERPSysParam.selectFrist("SysParaCode", SysParaCode);
			if (dr!=null){
				return dr.get("SysParaValue");
			}
		}
		return "";
	}
	
	
	public static void print(String msg){
		if (debug){
			System.out.println(msg);
		}
	}
	
	/**
	 * 是否将条码使用移动路线绑定
	 * @return
	 */
	public static boolean isUseMoveStorer(){
		// Only the exact text "1" turns this on; "", "0" or any other value gives false.
		if ("1".equals(getERPSysParam("WM0008"))){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否从周转箱取货
	 * @return
	 */
	public static boolean isOutBoxTran(){
		if ("1".equals(getERPSysParam("WM0014"))){
			return true;
		}
		return false;
	}


	/**
     * 16进制表示的字符串按UTF-8转换为字符串
     * @param s 16进制表示的字符串
     * @return 转换后的字符串，输入为空时返回null
     */
    public synchronized static String hexStringToString(String s){  
        if (s == null || s.equals("")) {
            return null;  
        }  
        // Spaces are stripped first so spaced pairs parse; the byte count is length/2 rounded
        // down, so a 5-character input makes 2 bytes and its last digit is ignored.
        s = s.replace(" ", "");  
        byte[] baKeyword = new byte[s.length() / 2];  
        for (int i = 0; i < baKeyword.length; i++) {  
            try {  
                // A pair that fails to parse leaves that byte as 0 and the loop goes on.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(    
                        s.substring(i * 2, i * 2 + 2), 16));  
            } catch (Exception e) {  
                e.printStackTrace();
            }  
        }  
        try {  
            // If decoding throws, s keeps the space-stripped input and that is returned.
            s = new String(baKeyword,"UTF-8");    
            new String();
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return s;
    }  
    
    
    
    //判断数据为字母或数字
    public synchronized static boolean isLetterDigit(String str){
        // Needs at least one character, and only ASCII letters or digits; an empty string gives
        // false and null throws NullPointerException.
        String regex = "^[a-z0-9A-Z]+$";
        return str.matches(regex);
    }
    
    public static String formatBarCode(String code){
        // Drops the last 11 characters: a 15-character code keeps its first 4; a code shorter than
        // 11 characters throws StringIndexOutOfBoundsException.
        code = code.substring(0,code.length()-11);
        return code;
    }
 
}
