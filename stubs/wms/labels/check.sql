-- Labels of the stock check (m5check: Main5Activity and its screens) and the check-bill download of DataSynActivity.
-- Tables: CheckBill, CheckStorer, CheckLine (schema.sql).

-- label: Base_PickTaskBillNo
-- DataSynActivity (paged): [pageIndex, pageSize, filter on CompanyID, PersonnelID, ModifyDTM] -> MsgList0 the row
-- count, then the page: the open check bills with a storer for the person (CheckBillMaster's columns)
SELECT COUNT(*) AS MsgList0 FROM (
  SELECT DISTINCT c.CompanyID, c.BillNo, s.PersonnelID, FORMATDATETIME(c.ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM
    FROM CheckBill c JOIN CheckStorer s ON s.CompanyID = c.CompanyID AND s.BillNo = c.BillNo
   WHERE c.ConfirmStatus = '0') T WHERE /*$3*/;
SELECT * FROM (
  SELECT DISTINCT c.CompanyID, c.BillNo, t.SourceBillNo, t.SourceBillTypeID, c.ConfirmStatus, p.StockID, s.PersonnelID,
         p.ProjectType, p.CheckType, c.CheckBound, FORMATDATETIME(c.ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM
    FROM CheckBill c JOIN ProjectBill p ON p.CompanyID = c.CompanyID AND p.BillNo = c.BillNo
    JOIN ProjectTask t ON t.CompanyID = c.CompanyID AND t.BillNo = c.BillNo AND t.TaskType = '11'
    JOIN CheckStorer s ON s.CompanyID = c.CompanyID AND s.BillNo = c.BillNo
   WHERE c.ConfirmStatus = '0') T WHERE /*$3*/
 ORDER BY BillNo OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;

-- label: Base_PickTaskSourceBill
-- DataSynActivity (paged): [pageIndex, pageSize, filter on CompanyID, PersonnelID, ModifyDTM] -> MsgList0, then the
-- storers of the open check bills with who counts them (CheckBillDetail's columns; ParentStorerCode: the ground storer)
SELECT COUNT(*) AS MsgList0 FROM (
  SELECT s.CompanyID, s.PersonnelID, FORMATDATETIME(s.ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM
    FROM CheckStorer s JOIN CheckBill c ON c.CompanyID = s.CompanyID AND c.BillNo = s.BillNo
    JOIN ProjectTask t ON t.CompanyID = c.CompanyID AND t.BillNo = c.BillNo AND t.TaskType = '11'
   WHERE c.ConfirmStatus = '0') T WHERE /*$3*/;
SELECT * FROM (
  SELECT s.CompanyID, s.BillNo, t.SourceBillNo, s.PersonnelID, s.StorerID, st.StorerCode,
         COALESCE(ps.StorerCode, '') AS ParentStorerCode, s.Flag, s.IsFin,
         FORMATDATETIME(s.ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS ModifyDTM
    FROM CheckStorer s JOIN CheckBill c ON c.CompanyID = s.CompanyID AND c.BillNo = s.BillNo
    JOIN ProjectTask t ON t.CompanyID = c.CompanyID AND t.BillNo = c.BillNo AND t.TaskType = '11'
    JOIN Storer st ON st.CompanyID = s.CompanyID AND st.StorerID = s.StorerID
    LEFT JOIN Storer ps ON ps.CompanyID = st.CompanyID AND ps.StorerID = st.ParentStorerID
   WHERE c.ConfirmStatus = '0') T WHERE /*$3*/
 ORDER BY BillNo, StorerCode OFFSET (CAST(?1 AS INT) - 1) * CAST(?2 AS INT) ROWS FETCH NEXT CAST(?2 AS INT) ROWS ONLY;

-- label: Base_GetMatSizeInfoByBarcode
-- [Barcode] (ScanStoreCheck, BigOrSmallCheck) or [CompanyID, Barcode] (ScanStoreCheckSection) -> the barcode's
-- material and size, saved by BarcodeDao.saveMatSizeInfo
SELECT b.BarCode, b.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, m.CardID, m.YearNo,
       b.SizeID, s.SizeName
  FROM BarCode b JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = b.MaterialID
  JOIN MatSize s ON s.SizeID = b.SizeID
 WHERE b.CompanyID = :CompanyID AND b.BarCode = COALESCE(CAST(?2 AS VARCHAR), ?1);

-- label: WMS_CheckWmsStorer
-- [CompanyID, StockID, StorerCode, BillNo, SourceBillNo] -> Msg the StorerID of a storer not in the bill's list;
-- refused when the stock has no such storer
SELECT CASE WHEN st.StorerID IS NULL THEN 0 ELSE 1 END AS IsOK,
       COALESCE(st.StorerID, 'Storer ' || ?3 || ' does not exist') AS Msg
  FROM (VALUES 1) v(x)
  LEFT JOIN Storer st ON st.CompanyID = ?1 AND st.StockID = ?2 AND LOWER(st.StorerCode) = LOWER(?3);

-- label: Wms_addStorerForCheck
-- [CompanyID, BillNo, SourceBillNo, StorerID, StorerCode, PersonnelID]: the storer joins the bill, counted by the person
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?2, ?4, ?6, LOCALTIMESTAMP(0));

-- label: Wms_addStorerForCheckByBig
-- as Wms_addStorerForCheck (BigOrSmallCheck, BigOrSmallCheckByMat)
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?2, ?4, ?6, LOCALTIMESTAMP(0));

-- label: StorerCheck_Submit list0
-- one storer's count (ScanStoreCheck, ScanStoreCheckSection): list0 [[CompanyID, StockID, BillNo, UserID,
-- PersonnelID, StorerID, StorerCode (, SourceBillNo, SourceBillTypeID)]]; list1 rows [Barcode, Qty, tagList JSON,
-- MaterialID, SizeID, CardID, YearNo]. The count replaces the storer's earlier one; the storer is marked uploaded.
SELECT false AS IsOK, 'Check bill ' || BillNo || ' is closed' AS Msg FROM CheckBill
 WHERE CompanyID = ?1 AND BillNo = ?3 AND ConfirmStatus <> '0';
SET @C = ?1; SET @S = ?2; SET @Bill = ?3; SET @U = ?4; SET @P = ?5; SET @Storer = ?6;
SET @Src = (SELECT MIN(SourceBillNo) FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?3 AND TaskType = '11');
DELETE FROM CheckLine WHERE CompanyID = ?1 AND BillNo = ?3 AND StorerID = ?6;
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, Flag, IsFin, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?3, ?6, ?5, 2, 1, LOCALTIMESTAMP(0));
-- label: StorerCheck_Submit list1
INSERT INTO CheckLine (CompanyID, StockID, BillNo, SourceBillNo, StorerID, BarCode, MaterialID, SizeID, CardID, YearNo,
  Qty, Tags, PersonnelID, UserID)
SELECT @C, @S, @Bill, @Src, @Storer, ?1, COALESCE(NULLIF(?4, ''), b.MaterialID), COALESCE(NULLIF(?5, ''), b.SizeID),
       COALESCE(NULLIF(?6, ''), m.CardID), COALESCE(NULLIF(?7, ''), m.YearNo), CAST(?2 AS DECIMAL(18, 2)), NULLIF(?3, ''), @P, @U
  FROM (VALUES 1) v(x) LEFT JOIN BarCode b ON b.CompanyID = @C AND b.BarCode = ?1
  LEFT JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = b.MaterialID;

-- label: StorerCheckByBig_Submit list0
-- as StorerCheck_Submit (BigOrSmallCheck): list0 [[CompanyID, StockID, BillNo, UserID, PersonnelID, StorerID,
-- StorerCode]]; list1 rows [Barcode, Qty, tagList JSON, MaterialID, SizeID, CardID, YearNo]
SELECT false AS IsOK, 'Check bill ' || BillNo || ' is closed' AS Msg FROM CheckBill
 WHERE CompanyID = ?1 AND BillNo = ?3 AND ConfirmStatus <> '0';
SET @C = ?1; SET @S = ?2; SET @Bill = ?3; SET @U = ?4; SET @P = ?5; SET @Storer = ?6;
SET @Src = (SELECT MIN(SourceBillNo) FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?3 AND TaskType = '11');
DELETE FROM CheckLine WHERE CompanyID = ?1 AND BillNo = ?3 AND StorerID = ?6;
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, Flag, IsFin, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?3, ?6, ?5, 2, 1, LOCALTIMESTAMP(0));
-- label: StorerCheckByBig_Submit list1
INSERT INTO CheckLine (CompanyID, StockID, BillNo, SourceBillNo, StorerID, BarCode, MaterialID, SizeID, CardID, YearNo,
  Qty, Tags, PersonnelID, UserID)
SELECT @C, @S, @Bill, @Src, @Storer, ?1, COALESCE(NULLIF(?4, ''), b.MaterialID), COALESCE(NULLIF(?5, ''), b.SizeID),
       COALESCE(NULLIF(?6, ''), m.CardID), COALESCE(NULLIF(?7, ''), m.YearNo), CAST(?2 AS DECIMAL(18, 2)), NULLIF(?3, ''), @P, @U
  FROM (VALUES 1) v(x) LEFT JOIN BarCode b ON b.CompanyID = @C AND b.BarCode = ?1
  LEFT JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = b.MaterialID;

-- label: WMS_SubmitUpdateCheck
-- [CompanyID, BillNo, PersonnelID] (section check "complete"): the bill's check task is finished
UPDATE ProjectTask SET TaskStatus = 2, EndDate = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = '11';
SELECT 'Check ' || ?2 || ' finished' AS Msg;

-- label: WMS_StoreCheck_GetProjectCheckStorer
-- online check by material: [CompanyID, BillNo, CheckType, CheckBound "1", PersonnelID, SourceBillNo] -> MsgList
-- [check plan, MaterialCondition]; the person's storers of the bill, Flag "1" once counted. A bill of another bound
-- gives nothing.
SELECT t.SourceBillNo AS MsgList0, c.MaterialCondition AS MsgList1
  FROM CheckBill c JOIN ProjectTask t ON t.CompanyID = c.CompanyID AND t.BillNo = c.BillNo AND t.TaskType = '11'
 WHERE c.CompanyID = ?1 AND c.BillNo = ?2 AND c.CheckBound = ?4 AND t.SourceBillNo = ?6;
SELECT st.StorerCode, s.StorerID, CAST(s.IsFin AS VARCHAR) AS Flag
  FROM CheckStorer s JOIN CheckBill c ON c.CompanyID = s.CompanyID AND c.BillNo = s.BillNo
  JOIN Storer st ON st.CompanyID = s.CompanyID AND st.StorerID = s.StorerID
 WHERE s.CompanyID = ?1 AND s.BillNo = ?2 AND c.CheckBound = ?4 AND s.PersonnelID = ?5
 ORDER BY st.StorerCode;

-- label: WMS_StoreCheck_GetProjectCheckStorerByBig
-- online big/small check by material: as WMS_StoreCheck_GetProjectCheckStorer (CheckBound "0"), with the Qty counted
SELECT t.SourceBillNo AS MsgList0, c.MaterialCondition AS MsgList1
  FROM CheckBill c JOIN ProjectTask t ON t.CompanyID = c.CompanyID AND t.BillNo = c.BillNo AND t.TaskType = '11'
 WHERE c.CompanyID = ?1 AND c.BillNo = ?2 AND c.CheckBound = ?4 AND t.SourceBillNo = ?6;
SELECT st.StorerCode, s.StorerID, CAST(s.IsFin AS VARCHAR) AS Flag,
       (SELECT COALESCE(SUM(l.Qty), 0) FROM CheckLine l WHERE l.CompanyID = s.CompanyID AND l.BillNo = s.BillNo
           AND l.StorerID = s.StorerID) AS Qty
  FROM CheckStorer s JOIN CheckBill c ON c.CompanyID = s.CompanyID AND c.BillNo = s.BillNo
  JOIN Storer st ON st.CompanyID = s.CompanyID AND st.StorerID = s.StorerID
 WHERE s.CompanyID = ?1 AND s.BillNo = ?2 AND c.CheckBound = ?4 AND s.PersonnelID = ?5
 ORDER BY st.StorerCode;

-- label: WMS_StoreCheck_CheckCheckMaterialCondition
-- [CompanyID, MaterialID, MaterialCondition]: refused when the material's code is outside the condition
SELECT false AS IsOK, 'Material ' || MaterialCode || ' is not in this check' AS Msg FROM Material
 WHERE CompanyID = ?1 AND MaterialID = ?2 AND MaterialCode NOT LIKE COALESCE(NULLIF(?3, ''), '%');

-- label: WMS_DelStorerMaterialCheck
-- [CompanyID, StockID, BillNo, SourceBillNo, StorerID, PersonnelID]: a counted storer is counted again: its lines go
DELETE FROM CheckLine WHERE CompanyID = ?1 AND BillNo = ?3 AND StorerID = ?5;
UPDATE CheckStorer SET Flag = 0, IsFin = 0, ModifyDTM = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND BillNo = ?3 AND StorerID = ?5;

-- label: StorerCheck_Submit4Mat
-- one storer's count, a row a line: [CompanyID, BillID "", "WMS_StoreCheckLog", StockID, MaterialID, MaterialCode,
-- MaterialShortName, UnitID, SizeID, Barcode, Qty, FixAdjust, SourceBillNo, SourceBillTypeID, PersonnelID, StorerID,
-- StorerCode, BillNo, UserID, Remark (, tags JSON, CardID, YearNo in RFID mode)]; a blank line (Barcode "") counts
-- the storer empty. The storer is marked counted.
SELECT false AS IsOK, 'Check bill ' || BillNo || ' is closed' AS Msg FROM CheckBill
 WHERE CompanyID = ?1 AND BillNo = ?18 AND ConfirmStatus <> '0';
INSERT INTO CheckLine (CompanyID, StockID, BillNo, SourceBillNo, StorerID, BarCode, MaterialID, SizeID, CardID, YearNo,
  Qty, Tags, PersonnelID, UserID)
SELECT ?1, ?4, ?18, ?13, ?16, ?10, ?5, ?9, COALESCE(NULLIF(?22, ''), m.CardID), COALESCE(NULLIF(?23, ''), m.YearNo),
       CAST(?11 AS DECIMAL(18, 2)), NULLIF(?21, ''), ?15, ?19
  FROM (VALUES 1) v(x) LEFT JOIN Material m ON m.CompanyID = ?1 AND m.MaterialID = ?5
 WHERE COALESCE(?10, '') <> '';
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, Flag, IsFin, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?18, ?16, ?15, 2, 1, LOCALTIMESTAMP(0));

-- label: StorerCheck_Submit4MatByBig
-- as StorerCheck_Submit4Mat (BigOrSmallCheckByMat)
SELECT false AS IsOK, 'Check bill ' || BillNo || ' is closed' AS Msg FROM CheckBill
 WHERE CompanyID = ?1 AND BillNo = ?18 AND ConfirmStatus <> '0';
INSERT INTO CheckLine (CompanyID, StockID, BillNo, SourceBillNo, StorerID, BarCode, MaterialID, SizeID, CardID, YearNo,
  Qty, Tags, PersonnelID, UserID)
SELECT ?1, ?4, ?18, ?13, ?16, ?10, ?5, ?9, COALESCE(NULLIF(?22, ''), m.CardID), COALESCE(NULLIF(?23, ''), m.YearNo),
       CAST(?11 AS DECIMAL(18, 2)), NULLIF(?21, ''), ?15, ?19
  FROM (VALUES 1) v(x) LEFT JOIN Material m ON m.CompanyID = ?1 AND m.MaterialID = ?5
 WHERE COALESCE(?10, '') <> '';
MERGE INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID, Flag, IsFin, ModifyDTM) KEY (CompanyID, BillNo, StorerID)
  VALUES (?1, ?18, ?16, ?15, 2, 1, LOCALTIMESTAMP(0));

-- label: WMS_QueryStorerCheckResult
-- result of the online check by material: [CompanyID, PersonnelID, BillNo, SourceBillNo, storer code or its start]
-- -> the person's counted lines per storer and barcode
SELECT st.StorerCode, m.MaterialCode, m.MaterialName AS MaterialShortName, z.SizeName, l.BarCode AS Barcode,
       SUM(l.Qty) AS Qty
  FROM CheckLine l JOIN Storer st ON st.CompanyID = l.CompanyID AND st.StorerID = l.StorerID
  LEFT JOIN Material m ON m.CompanyID = l.CompanyID AND m.MaterialID = l.MaterialID
  LEFT JOIN MatSize z ON z.SizeID = l.SizeID
 WHERE l.CompanyID = ?1 AND l.PersonnelID = ?2 AND l.BillNo = ?3 AND l.SourceBillNo = ?4
   AND LOWER(st.StorerCode) LIKE LOWER(?5) || '%'
 GROUP BY st.StorerCode, m.MaterialCode, m.MaterialName, z.SizeName, l.BarCode
 ORDER BY st.StorerCode, l.BarCode;

-- label: WMS_QueryStorerCheckResultByBig
-- result of the online big/small check: as WMS_QueryStorerCheckResult, with the StorerID
SELECT l.StorerID, st.StorerCode, m.MaterialCode, m.MaterialName AS MaterialShortName, z.SizeName, l.BarCode AS Barcode,
       SUM(l.Qty) AS Qty
  FROM CheckLine l JOIN Storer st ON st.CompanyID = l.CompanyID AND st.StorerID = l.StorerID
  LEFT JOIN Material m ON m.CompanyID = l.CompanyID AND m.MaterialID = l.MaterialID
  LEFT JOIN MatSize z ON z.SizeID = l.SizeID
 WHERE l.CompanyID = ?1 AND l.PersonnelID = ?2 AND l.BillNo = ?3 AND l.SourceBillNo = ?4
   AND LOWER(st.StorerCode) LIKE LOWER(?5) || '%'
 GROUP BY l.StorerID, st.StorerCode, m.MaterialCode, m.MaterialName, z.SizeName, l.BarCode
 ORDER BY st.StorerCode, l.BarCode;

-- label: WMS_GetStorer_RFID_WaveBillNo
-- [CompanyID, BillNo, StorerID, Barcode, "11" (a check)] -> one cell: the JSON array of the tags counted for the
-- barcode on the storer
SELECT '[' || LISTAGG(SUBSTRING(Tags, 2, LENGTH(Tags) - 2), ',') WITHIN GROUP (ORDER BY ID) || ']' AS Tags
  FROM CheckLine WHERE CompanyID = ?1 AND BillNo = ?2 AND StorerID = ?3 AND BarCode = ?4 AND LENGTH(Tags) > 2
HAVING COUNT(*) > 0;
