/*
 * Builds the local SQLite schema for the app. CreateDatabase runs a fixed sequence of CREATE TABLE
 * IF NOT EXISTS statements inside one transaction, then adds a missing IsFin column, seeds one
 * IDNameCache row and finally rebuilds the vwScanMat view. The view reads MatSize, MatInfo and
 * SizeInfo, so it is created only after those three tables. Most columns are TEXT COLLATE NOCASE,
 * so key lookups and comparisons on them ignore case.
 */
package com.hk.alsalia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBCreate {


	/**
	 * Called from DBHelper2.onCreate. All statements share one transaction, so either the whole
	 * schema plus the seed row is committed or nothing is.
	 */
	public static void CreateDatabase(SQLiteDatabase db) {


		db.beginTransaction();
		try {

			System.out.println("CreateDatabase");

			create_SqlResultBuffer(db);
			create_SysState(db);

			create_IdNameCache(db);

            create_MaterialSize(db);
            createBarCode(db);

			create_MatSizeInfo(db);

			create_MatInfo(db);
			create_SizeInfo(db);
			create_CheckMaster(db);
			create_CheckDetail(db);


			create_MaterialStorer(db);

			create_EwsSingleSowing(db);
			createTaskListDao(db);
			create_PackageBarCodeInfo(db);
			// create_CheckDetail already declares IsFin, so this ALTER only runs when an older
			// CheckBillDetail table was kept by CREATE TABLE IF NOT EXISTS.
			CheckBillDetail_ALTER(db);

			// Runs after the tables exist, because the insert needs IDNameCache.
			insert_IdNameCache(db);
			System.out.println("insertOver");

            System.out.println("CreateView");
			// Last step, since the view selects from MatSize, MatInfo and SizeInfo.
			create_ViewScanMat(db);
			System.out.println("CreateViewSuccess");

			System.out.println("CreateDatabaseSuccess");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is printed and rethrown, so the caller sees the failure while
			// setTransactionSuccessful is skipped and the work is rolled back.
			System.out.println("CreateDatabaseException:" + e.getMessage());
			e.printStackTrace();
			throw (RuntimeException) e;

		} finally {
			// Runs on every path; without setTransactionSuccessful it rolls the whole schema back.
			db.endTransaction();
		}


	}


	private static void CheckBillDetail_ALTER(SQLiteDatabase db) {
		if(!isFieldExist(db, "CheckBillDetail", "IsFin"))
			db.execSQL(" ALTER TABLE CheckBillDetail ADD COLUMN IsFin Integer ");
	}
	/**
	 * Reads the CREATE TABLE text that SQLite keeps in sqlite_master and checks whether the field
	 * name occurs anywhere in it, case-sensitively. A missing table yields no row and so false.
	 * Example: the CheckBillDetail text contains "IsFin Integer", so asking for IsFin returns
	 * true.
	 */
	private static boolean isFieldExist(SQLiteDatabase db,String tableName,String fieldName) {
        boolean isExist = false;
        Cursor res = null;
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName);
        try{
            res =  db.rawQuery(sql,null);
            if(res != null) {
                if(res.moveToFirst()) {
                    String tableSql = res.getString(res.getColumnIndex("sql"));
                    isExist = tableSql != null && tableSql.contains(fieldName);
                }
            }
        } finally {
            // Closes the cursor even if reading the column throws.
            if(res != null) {
                res.close();
            }
        }
        return isExist;
    }
	private static void create_EwsSingleSowing(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS EwsSingleSowing ("
				+ "PickQty TEXT COLLATE NOCASE,"
				+ "StorerID TEXT COLLATE NOCASE,"
				+ "SowingNo TEXT COLLATE NOCASE,"
				+ "CompanyID TEXT COLLATE NOCASE,"
				+ "WaveBillNo TEXT COLLATE NOCASE,"
				+ "BarCode TEXT COLLATE NOCASE,"
				+ "OrderOutNo TEXT COLLATE NOCASE,"
				+ "StockID TEXT COLLATE NOCASE,"
				+ "tagList TEXT COLLATE NOCASE,"
				+ "PickBillNo TEXT COLLATE NOCASE)");
	}
	/**
	 * The composite key lets one billNo appear once per CompanyID and StockID pair; inserting the
	 * same triple twice violates the key.
	 */
	private static void createTaskListDao(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TaskList ("
				+ "billNo TEXT COLLATE NOCASE, "
				+ "isRead TEXT COLLATE NOCASE, "
				+ "CompanyID TEXT COLLATE NOCASE, "
				+ "StockID TEXT COLLATE NOCASE, "
				+ "ModifyDTM TEXT COLLATE NOCASE,"
				+ " PRIMARY KEY (billNo,CompanyID,StockID) )");
	}


	/**
	 * The id is AUTOINCREMENT, so ids are never reused after rows are deleted. time is declared
	 * LONG, which SQLite gives NUMERIC affinity.
	 */
	public static void create_SqlResultBuffer(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS SqlResultBuffer ("
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " CompanyID TEXT COLLATE NOCASE," + " sqlStr TEXT COLLATE NOCASE," + " paramStr TEXT COLLATE NOCASE,"
				+ " resultAsJson TEXT COLLATE NOCASE," + " time LONG"
				+ ")");
	}

	public static void create_SysState(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS SysState ("
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT," + " StateFixFlag TEXT COLLATE NOCASE," + " StateId TEXT COLLATE NOCASE,"
				+ " CNStateName TEXT COLLATE NOCASE," + " TWStateName TEXT COLLATE NOCASE," + " ENStateName TEXT COLLATE NOCASE,"
				+ " StateType TEXT COLLATE NOCASE," + " time LONG"
				+ ")");
	}

	/**
	 * Has no unique constraint on type or strID, so repeated inserts of the same pair add
	 * duplicate rows.
	 */
	public static void create_IdNameCache(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS IDNameCache ("
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT," + " type TEXT COLLATE NOCASE," + " strID TEXT COLLATE NOCASE,"
				+ " strCode TEXT COLLATE NOCASE," + " strName TEXT COLLATE NOCASE," + " time LONG"
				+ ")");
	}

	private static void create_MaterialSize(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS MaterialSize ("
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT," + " MaterialID TEXT COLLATE NOCASE,"
				+ " MaterialCode TEXT COLLATE NOCASE," + " MaterialName TEXT COLLATE NOCASE,"
				+ " CardID TEXT COLLATE NOCASE," + " CardName TEXT COLLATE NOCASE,"
				+ " YearNo TEXT COLLATE NOCASE," + " SizeID TEXT COLLATE NOCASE,"
				+ " SizeName TEXT COLLATE NOCASE," + " MatBarcode TEXT COLLATE NOCASE,"
				+ " Barcode TEXT COLLATE NOCASE," + " time LONG"
				+ ")");

	}


	/**
	 * The single column is also the key, so each barcode value can be stored only once, ignoring
	 * case.
	 */
	private static void createBarCode(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE IF NOT EXISTS BarCode ("
                + " BarCode TEXT COLLATE NOCASE," + " PRIMARY KEY (BarCode) )");
    }

    /**
     * Holds one barcode per MaterialID and SizeID pair and is the driving table of vwScanMat.
     */
    private static void create_MatSizeInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MatSize ("
                + " MaterialID TEXT COLLATE NOCASE," + " SizeID TEXT COLLATE NOCASE,"
                + " BarCode TEXT COLLATE NOCASE," + " PRIMARY KEY (MaterialID,SizeID) )");
    }


	/**
	 * MaterialID is the key that vwScanMat joins MatSize against.
	 */
	private static void create_MatInfo(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS MatInfo ( "
				+ "MaterialID TEXT COLLATE NOCASE, "
				+ "MaterialCode TEXT COLLATE NOCASE, "
				+ "MaterialShortName TEXT COLLATE NOCASE, "
				+ "CardID TEXT COLLATE NOCASE, "
				+ "YearNo TEXT COLLATE NOCASE, "
				+ "ProRetailPrice TEXT COLLATE NOCASE, "
				+ "ModifyDTM TEXT COLLATE NOCASE, "
				+ "PRIMARY KEY (MaterialID) )");
	}
	/**
	 * SizeID is the key that vwScanMat joins MatSize against.
	 */
	private static void create_SizeInfo(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS SizeInfo ("
				+ " SizeID TEXT COLLATE NOCASE," + " SizeCode TEXT COLLATE NOCASE,"
				+ " SizeName TEXT COLLATE NOCASE," + " ModifyDTM TEXT COLLATE NOCASE,"
				+ " PRIMARY KEY (SizeID) )");
	}
    /**
     * Keyed by CompanyID and PackageID, so each company's package ids are unique only within that
     * company.
     */
    private static void create_PackageBarCodeInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Package ("
                + " CompanyID TEXT COLLATE NOCASE," + " PackageID TEXT COLLATE NOCASE,"
                + " PackageBarCode TEXT COLLATE NOCASE," + " BarCode TEXT COLLATE NOCASE,"
                + " RuleNum TEXT COLLATE NOCASE," + " Remark TEXT COLLATE NOCASE,"
                + " ModifyDTM TEXT COLLATE NOCASE," + " PRIMARY KEY (CompanyID, PackageID) )");
    }


	/**
	 * A bill is identified by company, bill number and source bill number together.
	 */
	private static void create_CheckMaster(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE IF NOT EXISTS CheckBillMaster( "
				+" CompanyID TEXT COLLATE NOCASE,"
				+" BillNo TEXT COLLATE NOCASE,"
				+" SourceBillNo TEXT COLLATE NOCASE,"
				+" SourceBillTypeID TEXT COLLATE NOCASE,"
				+" ConfirmStatus TEXT COLLATE NOCASE,"
				+" StockID TEXT COLLATE NOCASE,"
				+" PersonnelID TEXT COLLATE NOCASE,"
				+" ProjectType TEXT COLLATE NOCASE,"
				+" CheckType TEXT COLLATE NOCASE,"
				+" CheckBound TEXT COLLATE NOCASE,"
				+" ModifyDTM TEXT COLLATE NOCASE,"
				+" PRIMARY KEY (CompanyID,BillNo,SourceBillNo) )" );
	}

	/**
	 * Extends the CheckBillMaster key with StorerID, giving one row per storer on a bill. Flag and
	 * IsFin are the only integer columns.
	 */
	private static void create_CheckDetail(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS CheckBillDetail("
				+" CompanyID TEXT COLLATE NOCASE,"
				+" BillNo TEXT COLLATE NOCASE,"
				+" SourceBillNo TEXT COLLATE NOCASE,"
				+" PersonnelID TEXT COLLATE NOCASE,"
				+" StorerID TEXT COLLATE NOCASE,"
				+" StorerCode TEXT COLLATE NOCASE,"
				+" ParentStorerCode TEXT COLLATE NOCASE,"
				+" Flag Integer,"
				+" IsFin Integer,"
				+" PRIMARY KEY (CompanyID,BillNo,SourceBillNo,StorerID) )" );
	}





	/**
	 * Adds BarCode to the detail key, so each barcode is counted once per storer on a bill, with
	 * its count in Qty.
	 */
	private static void create_MaterialStorer(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS MaterialStorer("
				+" CompanyID TEXT COLLATE NOCASE,"
				+" BillNo TEXT COLLATE NOCASE,"
				+" SourceBillNo TEXT COLLATE NOCASE,"
				+" StorerID TEXT COLLATE NOCASE,"
				+" BarCode TEXT COLLATE NOCASE,"
				+" tagList TEXT COLLATE NOCASE,"
				+" MaterialID TEXT COLLATE NOCASE,"
				+" SizeID TEXT COLLATE NOCASE,"
				+" CardID TEXT COLLATE NOCASE,"
				+" YearNo TEXT COLLATE NOCASE,"
				+" Qty Integer,"
				+" PRIMARY KEY (CompanyID,BillNo,SourceBillNo,StorerID,BarCode) )" );
	}



    /**
     * The LEFT JOINs keep every MatSize row. Example: a MatSize row whose SizeID has no SizeInfo
     * row still appears, with SizeName null.
     */
    private static void create_ViewScanMat(SQLiteDatabase db) {
        // CREATE VIEW here has no IF NOT EXISTS, so an existing view must be dropped first or the
        // create would fail.
        db.execSQL("DROP VIEW IF EXISTS vwScanMat");
		db.execSQL("CREATE VIEW vwScanMat AS "
				+" SELECT a.MaterialID,a.SizeID,a.BarCode, b.MaterialCode, b.MaterialShortName,c.SizeName,b.CardID,b.YearNo,b.ProRetailPrice "
				+" FROM MatSize a "
				+" LEFT JOIN MatInfo b ON a.MaterialID = b.MaterialID"
				+" LEFT JOIN SizeInfo c ON a.SizeID = c.SizeID" );
    }


	/**
	 * Public entry used by DBHelper2.onUpgrade to rebuild the view after columns change.
	 */
	public static void repace_ViewScanMat(SQLiteDatabase db) {
		create_ViewScanMat(db);
	}


	/**
	 * Adds one row on each call. The table has no unique key, so calling it again stores another
	 * copy.
	 */
	public static void insert_IdNameCache(SQLiteDatabase db) {
		db.execSQL("insert into IDNameCache (type,strID,strName) values ('AppApk','isDataBaseRebuild','1') ");
	}

}
