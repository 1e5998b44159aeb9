-- Labels of the main screen, settings and the caches (MainActivity, MainSetActivity, comm/TaskGet*Cache).

-- label: WMS_GetModuleRight
-- [CompanyID, UserID] -> MsgList [browse codes, edit codes], comma-separated (MainActivity.getModuleRight)
SELECT COALESCE(LISTAGG(CASE WHEN CanBrowse = 1 THEN ModuleCode END, ',') WITHIN GROUP (ORDER BY ModuleCode), '') AS MsgList0,
       COALESCE(LISTAGG(CASE WHEN CanEdit = 1 THEN ModuleCode END, ',') WITHIN GROUP (ORDER BY ModuleCode), '') AS MsgList1
  FROM ModuleRight WHERE CompanyID = ? AND UserID = ?;

-- label: GetERPSysParam
-- [CompanyID] -> SysParaCode, SysParaValue (Comm.getERPSysParam; WM0025 "1" starts the new-task watch)
SELECT SysParaCode, SysParaName, SysParaValue FROM SysParam WHERE CompanyID = ? ORDER BY SysParaCode;

-- label: GetERPConfig
-- [CompanyID, "WOS"] -> CKey, CValue (OneKeyPick, OneKeyReceipt)
SELECT CKey, CValue FROM ERPConfig WHERE CompanyID = ? AND OSType = ? ORDER BY CKey;

-- label: WMS_SysState
-- [] -> StateFixFlag, StateId, CNStateName (names of task types and states, cached by the app)
SELECT StateFixFlag, StateId, CNStateName FROM SysState ORDER BY StateFixFlag, StateId;

-- label: WOS_StockNameCache
-- no list: the request's CompanyID
SELECT StockID, StockName FROM Stock WHERE CompanyID = :CompanyID ORDER BY StockID;

-- label: WOS_PersonnelNameCache
SELECT PersonnelID, PersonnelName FROM Personnel WHERE CompanyID = :CompanyID ORDER BY PersonnelID;

-- label: GetMatSizeBarcodeCache
-- endpoint GetMatSizeBarcodeCache (no list): every barcode of the company with its material and size
SELECT m.MaterialID, m.MaterialCode, m.MaterialName, m.CardID, m.CardName, m.YearNo, s.SizeID, s.SizeName, b.BarCode
  FROM BarCode b JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = b.MaterialID
  JOIN MatSize s ON s.SizeID = b.SizeID
 WHERE b.CompanyID = :CompanyID ORDER BY b.BarCode;

-- label: WMS_GetStockList
-- no list (MainSetActivity stock picker) -> StockID, StockName
SELECT StockID, StockName FROM Stock WHERE CompanyID = :CompanyID ORDER BY StockID;

-- label: WMS_GetPrinterList
-- [CompanyID, StockID] -> PrintPointID, PrintPointCode
SELECT PrintPointID, PrintPointCode FROM PrintPoint WHERE CompanyID = ? AND StockID = ? ORDER BY PrintPointCode;

-- label: WMS_GetTaskListInfoNoMsg
-- [CompanyID, PersonnelID, filter on A (ProjectBill) and B (ProjectTask), StockID] -> BillNo, TaskType
-- (the main screen's new-task watch): tasks of the stock for this person or for anyone
SELECT A.BillNo, B.TaskType, B.RowIndex, B.TaskStatus
  FROM ProjectBill A JOIN ProjectTask B ON B.CompanyID = A.CompanyID AND B.BillNo = A.BillNo
 WHERE A.CompanyID = ?1 AND (B.PersonnelID = '' OR B.PersonnelID = ?2) AND A.StockID = ?4 /*$3*/
 ORDER BY A.BillNo, B.RowIndex;

-- label: InvalidateSessionKey
-- no list: ends the request's session (MainActivity.onDestroy)
DELETE FROM Sessions WHERE SessionKey = :SessionKey;

-- label: WMS_GetProjectBill
-- [CompanyID, module code, PersonnelID, StockID] -> the waves of the stock with an open task of the module's task type
-- (ModuleTaskType) for this person or for anyone; shared by the scan screens of every module
SELECT A.BillNo, A.ProjectType, A.CreateBoxType, A.PickType, A.SowingType, A.Classify, A.InRule, A.CheckType, A.Remark
  FROM ProjectBill A
 WHERE A.CompanyID = ?1 AND A.StockID = ?4
   AND EXISTS (SELECT 1 FROM ProjectTask B JOIN ModuleTaskType T ON T.TaskType = B.TaskType
                WHERE B.CompanyID = A.CompanyID AND B.BillNo = A.BillNo AND T.ModuleCode = ?2 AND B.TaskStatus < 2
                  AND (B.PersonnelID = '' OR B.PersonnelID = ?3))
 ORDER BY A.BillNo;

-- label: Base_CurrentTime
-- no list (DataSynActivity) -> Msg the server's time, where a download's period ends
SELECT FORMATDATETIME(LOCALTIMESTAMP(0), 'yyyy-MM-dd HH:mm:ss') AS Msg;

-- label: Base_MatSize
-- DataSynActivity (paged): [pageIndex, pageSize, CompanyID, StockID, begin, end] -> MsgList0 the row count, then the
-- page of barcodes changed in the period (BarcodeDao keeps BarCode)
SELECT COUNT(*) AS MsgList0 FROM BarCode
 WHERE CompanyID = ?3 AND ModifyDTM >= CAST(?5 AS TIMESTAMP) AND ModifyDTM <= CAST(?6 AS TIMESTAMP);
SELECT BarCode, MaterialID, SizeID, FORMATDATETIME(ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM FROM BarCode
 WHERE CompanyID = ?3 AND ModifyDTM >= CAST(?5 AS TIMESTAMP) AND ModifyDTM <= CAST(?6 AS TIMESTAMP)
 ORDER BY BarCode OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;

-- label: Base_MatInfo
-- DataSynActivity (paged): [pageIndex, pageSize, CompanyID, StockID, begin, end] -> MsgList0, then the page of
-- materials changed in the period (MatInfo's columns)
SELECT COUNT(*) AS MsgList0 FROM Material
 WHERE CompanyID = ?3 AND ModifyDTM >= CAST(?5 AS TIMESTAMP) AND ModifyDTM <= CAST(?6 AS TIMESTAMP);
SELECT MaterialID, MaterialCode, MaterialName AS MaterialShortName, CardID, YearNo, ProRetailPrice,
       FORMATDATETIME(ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM FROM Material
 WHERE CompanyID = ?3 AND ModifyDTM >= CAST(?5 AS TIMESTAMP) AND ModifyDTM <= CAST(?6 AS TIMESTAMP)
 ORDER BY MaterialID OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;

-- label: Base_SizeInfo
-- DataSynActivity (paged): [pageIndex, pageSize, filter on ModifyDTM] -> MsgList0, then the page of sizes
SELECT COUNT(*) AS MsgList0 FROM (SELECT SizeID, ModifyDTM FROM MatSize) T WHERE /*$3*/;
SELECT SizeID, SizeCode, SizeName, FORMATDATETIME(ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM
  FROM (SELECT SizeID, SizeName AS SizeCode, SizeName, ModifyDTM FROM MatSize) T WHERE /*$3*/
 ORDER BY SizeID OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;

-- label: Base_PackageBarCodeInfo
-- DataSynActivity (paged): [pageIndex, pageSize, filter on CompanyID, AllowUsed, ModifyDTM] -> MsgList0, then the
-- page of box barcodes (pojo Package's columns)
SELECT COUNT(*) AS MsgList0 FROM PackageBarCode T WHERE /*$3*/;
SELECT CompanyID, PackageID, PackageBarCode, BarCode, RuleNum, Remark,
       FORMATDATETIME(ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM FROM PackageBarCode T WHERE /*$3*/
 ORDER BY PackageID OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;
