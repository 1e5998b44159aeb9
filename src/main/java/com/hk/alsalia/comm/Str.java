/*
 * Holds string constants used as keys, mostly JSON field names. The task classes read replies with
 * some of them: IsAsk is read as a boolean, and totalCount and list are used to read the material
 * size barcode cache reply.
 */
package com.hk.alsalia.comm;

public class Str {
        public static final String ClientVersion = "ClientVersion";
        public static final String BillNo = "BillNo";
        public static final String IsCut = "IsCut";
        /**
         * Key of the JSON array of rows that TaskGetMatSizeCache turns into a DataTable.
         */
        public static final String list = "list";
        /**
         * Key of the row count that TaskGetMatSizeCache compares against 1000 to decide whether a
         * missing row list is acceptable.
         */
        public static final String totalCount = "totalCount";
        public static final String IMEI = "IMEI";

        public static final String CompanyID = "CompanyID";
        public static final String CompanyName = "CompanyName";
        public static final String UserID = "UserID";
        public static final String UserCode = "UserCode";
        public static final String UserName = "UserName";
        public static final String UserPassword = "UserPassword";

        /**
         * The constant name and its key text differ, so search for "AllowUsed" when matching reply
         * fields.
         */
        public static final String UserAllowUsed = "AllowUsed";
        public static final String Language = "Language";
        /**
         * The key text is "NewPassword", without the User prefix that the constant name has.
         */
        public static final String UserNewPassword = "NewPassword";
        public static final String ServiceIP = "ServiceIP";
        public static final String SqlFilter = "SqlFilter";

        //WebService返回关键字
        public static final String IsAsk = "IsAsk";
        /**
         * The key text is the short form "Msg", not "Message".
         */
        public static final String Message = "Msg";
        public static final String MsgList = "MsgList";
        /**
         * The key text is "IsOK", even though the constant is named IsSuccess.
         */
        public static final String IsSuccess = "IsOK";
        public static final String ErrCode = "ErrCode";

        //更新
        public static final String Update_VersionNo = "VersionNo";
        public static final String Update_UpdateDTM = "UpdateDTM";
        public static final String Update_VerContent = "VerContent";
        public static final String Update_MobileType = "MobileType";

        public static final String IndexStart = "IndexStart";
        public static final String IndexEnd = "IndexEnd";

        //Module
        public static final String ModuleCode = "ModuleCode";
        public static final String ModuleDetail = "ModuleDetail";
        public static final String ModuleGrandson = "ModuleGrandson";

        public static final String SessionKey = "SessionKey";
        public static final String APIKey = "APIKey";
        public static final String OSType = "OSType";
        /**
         * This key is lowercase, unlike most of the other keys here.
         */
        public static final String Label = "label";
}
