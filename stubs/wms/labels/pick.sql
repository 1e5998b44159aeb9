Labels of the out menu's picking screens (m4out: ScanPickActivity, ScanPickByDummyActivity, ScanPick2Activity,
ScanPick2ByDummyActivity, ScanPick4SKUActivity, ScanPick4PackActivity, ScanPick4PackResultActivity) and the box-up
(ScanBoxUpActivity). The waves and their sources come from WMS_GetProjectBill (core.sql) and WMS_GetSourceBillNo
(receipt.sql); the task checks from CheckCallProjectTask, CheckFinishProjectTask and SetFinishedTask (tasklist.sql).

A wave's pick lines (PickLine, read through PickLineView) belong to source bills; the screens name a source bill by
[SourceOrCust, TypeOrStorer] = [SourceBillNo, SourceBillTypeID], or with a module code ending in _Cust a customer by
[VendCustID, sowing StorerID]; an empty SourceOrCust (a wave picked whole, PickType not 0) means all the wave's lines.
A pick takes the goods off their storer (the virtual picks only count them), adds to the line's PickQty and to the
FinishedQty of the pick task (type 2) of its source bill or customer. The box-up packs picked goods into boxes.

-- label: WMS_GetScanTaskSearchData
-- [CompanyID, WaveBillNo, module code, SourceOrCust, TypeOrStorer, PersonnelID (box-up: StockID), MaterialID
--  (box-up: UserID), StockID]
-- pick modules (WMS_MaterialPick...): list0 the storers to pick from, list1 the lines, list2 the stock of each line's
-- size at its storer. Box-up (WMS_MaterialBoxUp...): list0 the picked sizes with the quantity boxed so far
-- (SowBoxQty) and left to box (DifQty), Msg the number of boxes packed. Out-transfer (WMS_MaterialOutTran..., labels/
-- out.sql): list0 the wave's boxed-up boxes not yet handed over (holding goods of the source bill, if one is given),
-- Msg what the wave's hand-over needs (OutTranNeed). list0 holds the columns of all three.
SELECT * FROM (
  SELECT L.ExpStorerID, L.ExpStorerCode, L.ParentStorerCode, CASE WHEN SUM(L.DifQty) = 0 THEN '1' ELSE '0' END AS IsFin,
         MIN(L.BarCode) AS BarCode, CAST(NULL AS VARCHAR) AS CompanyID, CAST(NULL AS VARCHAR) AS WaveBillNo,
         CAST(NULL AS VARCHAR) AS MaterialID, CAST(NULL AS VARCHAR) AS MaterialCode,
         CAST(NULL AS VARCHAR) AS MaterialShortName, CAST(NULL AS VARCHAR) AS UnitID, CAST(NULL AS VARCHAR) AS SizeID,
         CAST(NULL AS VARCHAR) AS SizeName, CAST(NULL AS VARCHAR) AS BoxWeight, CAST(NULL AS DECIMAL) AS SowingQty,
         CAST(NULL AS DECIMAL) AS DifQty, CAST(NULL AS DECIMAL) AS SowBoxQty, CAST(NULL AS VARCHAR) AS VendCustID,
         CAST(NULL AS VARCHAR) AS VendCustAddress, CAST(NULL AS VARCHAR) AS SowingStorerID,
         CAST(NULL AS VARCHAR) AS SourceBillNo, CAST(NULL AS VARCHAR) AS SourceBillTypeID,
         CAST(NULL AS VARCHAR) AS ReceiptStatus, CAST(NULL AS VARCHAR) AS ExchangeObject,
         CAST(NULL AS VARCHAR) AS BoxCode, CAST(NULL AS VARCHAR) AS BoxID, CAST(NULL AS DECIMAL) AS Qty
    FROM PickLineView L
   WHERE ?3 LIKE 'WMS_MaterialPick%' AND L.CompanyID = ?1 AND L.BillNo = ?2
     AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
          OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
   GROUP BY L.ExpStorerID, L.ExpStorerCode, L.ParentStorerCode
  UNION ALL
  SELECT NULL, NULL, NULL, NULL, G.BarCode, G.CompanyID, G.WaveBillNo, G.MaterialID, G.MaterialCode,
         G.MaterialShortName, G.UnitID, G.SizeID, G.SizeName, '', G.SowingQty, G.SowingQty - G.SowBoxQty, G.SowBoxQty,
         G.VendCustID, G.VendCustAddress, G.SowingStorerID, G.SourceBillNo, G.SourceBillTypeID, '', G.VendCustName,
         NULL, NULL, NULL
    FROM (SELECT L.CompanyID, L.BillNo AS WaveBillNo, L.MaterialID, L.MaterialCode, L.MaterialShortName, L.UnitID,
                 L.SizeID, L.SizeName, L.BarCode, L.VendCustID, L.VendCustName, L.VendCustAddress, L.SowingStorerID,
                 L.SourceBillNo, L.SourceBillTypeID, SUM(L.PickQty) AS SowingQty,
                 COALESCE((SELECT SUM(d.Qty) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                            WHERE b.CompanyID = L.CompanyID AND b.BillNo = L.BillNo AND d.SourceBillNo = L.SourceBillNo
                              AND d.MaterialID = L.MaterialID AND d.SizeID = L.SizeID), 0) AS SowBoxQty
            FROM PickLineView L
           WHERE ?3 LIKE 'WMS_MaterialBoxUp%' AND L.CompanyID = ?1 AND L.BillNo = ?2 AND L.PickQty > 0
             AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
                  OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
           GROUP BY L.CompanyID, L.BillNo, L.MaterialID, L.MaterialCode, L.MaterialShortName, L.UnitID, L.SizeID,
                 L.SizeName, L.BarCode, L.VendCustID, L.VendCustName, L.VendCustAddress, L.SowingStorerID,
                 L.SourceBillNo, L.SourceBillTypeID) G
  UNION ALL
  SELECT NULL, NULL, NULL, NULL, NULL, b.CompanyID, b.BillNo, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
         b.VendCustID, NULL, NULL, NULL, NULL, NULL, NULL, b.BoxCode, CAST(b.BoxID AS VARCHAR),
         (SELECT SUM(d.Qty) FROM BoxDetail d WHERE d.BoxID = b.BoxID)
    FROM Box b
   WHERE ?3 LIKE 'WMS_MaterialOutTran%' AND b.CompanyID = ?1 AND b.BillNo = ?2 AND b.Status = '1' AND b.OutBillNo = ''
     AND EXISTS (SELECT 1 FROM BoxDetail d WHERE d.BoxID = b.BoxID
                  AND (COALESCE(?4, '') = '' OR (d.SourceBillNo = ?4 AND d.SourceBillTypeID = ?5)))
) T ORDER BY ExpStorerCode, MaterialCode, SizeID, BoxCode;
SELECT L.CompanyID, L.BillNo, L.Sequence, L.SourceBillNo, L.SourceBillTypeID, L.ExpStorerCode, L.ExpStorerID,
       L.SowingStorerID, L.VendCustID, L.VendCustAddress, L.MaterialID, L.MaterialCode, L.MaterialShortName, L.UnitID,
       L.SizeID, L.SizeName, L.BarCode, L.Qty, L.DifQty, L.PickQty
  FROM PickLineView L
 WHERE ?3 LIKE 'WMS_MaterialPick%' AND L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
 ORDER BY L.Sequence;
SELECT L.Sequence, L.MaterialID, L.SizeID, I.StorerID, I.Qty AS StorerQty
  FROM PickLineView L JOIN StorerInv I ON I.CompanyID = L.CompanyID AND I.StorerID = L.ExpStorerID
   AND I.MaterialID = L.MaterialID AND I.SizeID = L.SizeID
 WHERE ?3 LIKE 'WMS_MaterialPick%' AND L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
 ORDER BY L.Sequence;
SELECT CAST(COUNT(*) AS VARCHAR) AS Msg FROM Box b
 WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND (b.SourceBillNo = ?4 OR b.VendCustID = ?4)
HAVING ?3 LIKE 'WMS_MaterialBoxUp%';
SELECT OutTranNeed AS Msg FROM ProjectBill WHERE CompanyID = ?1 AND BillNo = ?2 AND ?3 LIKE 'WMS_MaterialOutTran%';

-- label: WMS_GetScanTaskSearchData2
-- the same list0 (storers), list1 (lines) and list2 (stock) for the virtual picks (ScanPickByDummyActivity,
-- ScanPick2ByDummyActivity)
SELECT L.ExpStorerID, L.ExpStorerCode, L.ParentStorerCode, CASE WHEN SUM(L.DifQty) = 0 THEN '1' ELSE '0' END AS IsFin,
       MIN(L.BarCode) AS BarCode
  FROM PickLineView L
 WHERE L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
 GROUP BY L.ExpStorerID, L.ExpStorerCode, L.ParentStorerCode
 ORDER BY L.ExpStorerCode;
SELECT L.CompanyID, L.BillNo, L.Sequence, L.SourceBillNo, L.SourceBillTypeID, L.ExpStorerCode, L.ExpStorerID,
       L.SowingStorerID, L.VendCustID, L.VendCustAddress, L.MaterialID, L.MaterialCode, L.MaterialShortName, L.UnitID,
       L.SizeID, L.SizeName, L.BarCode, L.Qty, L.DifQty, L.PickQty
  FROM PickLineView L
 WHERE L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
 ORDER BY L.Sequence;
SELECT L.Sequence, L.MaterialID, L.SizeID, I.StorerID, I.Qty AS StorerQty
  FROM PickLineView L JOIN StorerInv I ON I.CompanyID = L.CompanyID AND I.StorerID = L.ExpStorerID
   AND I.MaterialID = L.MaterialID AND I.SizeID = L.SizeID
 WHERE L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5))
 ORDER BY L.Sequence;

-- label: WMS_MaterialPickTask
-- rows [CompanyID, StockID, PersonnelID, UserID, BillNo, Sequence, SourceBillNo, SourceBillTypeID, ExpStorerID,
--  SowingStorerID, VendCustID, VendCustAddress, MaterialID, MaterialCode, MaterialShortName, UnitID, SizeID, SizeName,
--  Barcode, Qty, ExpStorerCode (, BoxCode: the pack pick's box, else "")]
-- refuses more than the line has left or its storer holds; takes the goods off the storer; the pack pick's box
-- (still being filled, Status 0) is made on its first pick
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
SELECT false AS IsOK, 'Storer ' || ?21 || ' holds too few of ' || ?14 || ' ' || ?18 AS Msg FROM DUAL
 WHERE COALESCE((SELECT Qty FROM StorerInv WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13
                    AND SizeID = ?17), 0) < CAST(?20 AS DECIMAL(18, 2));
UPDATE StorerInv SET Qty = Qty - CAST(?20 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13 AND SizeID = ?17;
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, BoxCode, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, COALESCE(?22, ''), ?3, ?4, 'WMS_MaterialPickTask');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);
INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, PersonnelID, SourceBillNo, VendCustID, SowingStorerID, Status)
  SELECT ?1, ?2, ?22, ?5, ?3, ?7, ?11, ?10, '0' FROM DUAL
   WHERE COALESCE(?22, '') <> '' AND NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?22 AND Status = '0');
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID, Sequence)
  SELECT BoxID, ?13, ?17, ?20, ?7, ?8, ?6 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?22 AND Status = '0';

-- label: WMS_MaterialPickTask_Cust
-- the same, for a wave picked by customer
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
SELECT false AS IsOK, 'Storer ' || ?21 || ' holds too few of ' || ?14 || ' ' || ?18 AS Msg FROM DUAL
 WHERE COALESCE((SELECT Qty FROM StorerInv WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13
                    AND SizeID = ?17), 0) < CAST(?20 AS DECIMAL(18, 2));
UPDATE StorerInv SET Qty = Qty - CAST(?20 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13 AND SizeID = ?17;
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, BoxCode, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, COALESCE(?22, ''), ?3, ?4, 'WMS_MaterialPickTask_Cust');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);
INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, PersonnelID, SourceBillNo, VendCustID, SowingStorerID, Status)
  SELECT ?1, ?2, ?22, ?5, ?3, ?7, ?11, ?10, '0' FROM DUAL
   WHERE COALESCE(?22, '') <> '' AND NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?22 AND Status = '0');
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID, Sequence)
  SELECT BoxID, ?13, ?17, ?20, ?7, ?8, ?6 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?22 AND Status = '0';

-- label: WMS_MaterialPickTask_0
-- whole storers (ScanPick2Activity): the same rows and then [ExpStorerID, Qty, ""]; no box
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
SELECT false AS IsOK, 'Storer ' || ?21 || ' holds too few of ' || ?14 || ' ' || ?18 AS Msg FROM DUAL
 WHERE COALESCE((SELECT Qty FROM StorerInv WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13
                    AND SizeID = ?17), 0) < CAST(?20 AS DECIMAL(18, 2));
UPDATE StorerInv SET Qty = Qty - CAST(?20 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND StorerID = ?9 AND MaterialID = ?13 AND SizeID = ?17;
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, ?3, ?4, 'WMS_MaterialPickTask_0');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);

-- label: WMS_MaterialPickTask3
-- virtual pick (ScanPickByDummyActivity), rows as WMS_MaterialPickTask: counts the pick, moves no stock
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, ?3, ?4, 'WMS_MaterialPickTask3');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);

-- label: WMS_MaterialPickTask3_Cust
-- the same, for a wave picked by customer
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, ?3, ?4, 'WMS_MaterialPickTask3_Cust');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);

-- label: WMS_MaterialPickTask2
-- virtual whole storers (ScanPick2ByDummyActivity), rows as WMS_MaterialPickTask_0: counts the pick, moves no stock
SELECT false AS IsOK, 'Only ' || DifQty || ' of ' || MaterialCode || ' ' || SizeName || ' left to pick at '
       || ExpStorerCode AS Msg
  FROM PickLineView WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6 AND DifQty < CAST(?20 AS DECIMAL(18, 2));
UPDATE PickLine SET PickQty = PickQty + CAST(?20 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?5 AND Sequence = ?6;
INSERT INTO PickLog (CompanyID, BillNo, Sequence, StorerID, MaterialID, SizeID, Qty, PersonnelID, UserID, Label)
  VALUES (?1, ?5, ?6, ?9, ?13, ?17, ?20, ?3, ?4, 'WMS_MaterialPickTask2');
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?20 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '2' AND SourceBillNo IN (?7, ?11);

-- label: WMS_GetProjectData
-- [CompanyID, "WMS_MaterialPick", PersonnelID, StockID] -> the pack pick's pick bills: the open pick tasks of the
-- stock's waves picked by source (PickType 0), for this person or anyone, each a source bill or a customer, with
-- the box being filled for it (BoxCode)
SELECT T.BillNo || '-' || T.RowIndex AS PickBillNo, COALESCE(V.VendCustName, T.ExchangeObject) AS VendCustName,
       COALESCE((SELECT MAX(b.BoxCode) FROM Box b WHERE b.CompanyID = T.CompanyID AND b.BillNo = T.BillNo
                    AND b.Status = '0' AND (b.SourceBillNo = T.SourceBillNo OR b.VendCustID = T.SourceBillNo)), '')
         AS BoxCode,
       A.BillNo, A.ProjectType, A.SowingType, COALESCE(V.VendCustID, '') AS VendCustID,
       COALESCE(S.StorerID, '') AS SowingStorerID, COALESCE(S.StorerCode, '') AS SowingStorerCode,
       CASE WHEN A.SowingType = '1' THEN '' ELSE T.SourceBillNo END AS SourceBillNo,
       CASE WHEN A.SowingType = '1' THEN '' ELSE T.SourceBillTypeID END AS SourceBillTypeID,
       CASE WHEN T.TaskQty > 0 AND T.FinishedQty >= T.TaskQty THEN '1' ELSE '0' END AS IsFin
  FROM ProjectTask T JOIN ProjectBill A ON A.CompanyID = T.CompanyID AND A.BillNo = T.BillNo
  JOIN ModuleTaskType M ON M.TaskType = T.TaskType AND M.ModuleCode = ?2
  LEFT JOIN SourceBill B ON A.SowingType <> '1' AND B.CompanyID = T.CompanyID AND B.SourceBillNo = T.SourceBillNo
   AND B.SourceBillTypeID = T.SourceBillTypeID
  LEFT JOIN VendCust V ON V.CompanyID = T.CompanyID
   AND V.VendCustID = CASE WHEN A.SowingType = '1' THEN T.SourceBillNo ELSE B.VendCustID END
  LEFT JOIN Storer S ON S.CompanyID = T.CompanyID
   AND S.StorerID = CASE WHEN A.SowingType = '1' THEN T.SourceBillTypeID ELSE V.SowingStorerID END
 WHERE T.CompanyID = ?1 AND A.StockID = ?4 AND A.PickType = '0' AND T.TaskStatus < 2
   AND (T.PersonnelID = '' OR T.PersonnelID = ?3)
 ORDER BY T.BillNo, T.RowIndex;

-- label: WMS_CheckBoxPrefix
-- [CompanyID, StockID, box type "3", BoxCode, BillNo, SowingStorerID, PersonnelID] -> refuses a code without a
-- prefix of the box type (BoxPrefix), a box being filled for another wave, and a box already boxed up
SELECT false AS IsOK, 'Box code ' || ?4 || ' has no prefix of box type ' || ?3 AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM BoxPrefix WHERE CompanyID = ?1 AND BoxType = ?3 AND ?4 LIKE Prefix || '%');
SELECT false AS IsOK, 'Box ' || BoxCode || ' is being filled for wave ' || BillNo AS Msg FROM Box
 WHERE CompanyID = ?1 AND BoxCode = ?4 AND Status = '0' AND BillNo <> ?5;
SELECT false AS IsOK, 'Box ' || BoxCode || ' is boxed up' AS Msg FROM Box
 WHERE CompanyID = ?1 AND BoxCode = ?4 AND Status = '1'
   AND NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?4 AND Status = '0');

-- label: WMS_CheckBoxData
-- [CompanyID, StockID, BoxCode, BillNo, SowingStorerID, PersonnelID] -> the box's rows: its wave (WaveBillNo) and
-- IsFlag "true" once boxed up, "false" while being filled; none for a new box
SELECT BillNo AS WaveBillNo, CASE WHEN Status = '1' THEN 'true' ELSE 'false' END AS IsFlag FROM Box
 WHERE CompanyID = ?1 AND BoxCode = ?3 ORDER BY BoxID;

-- label: WMS_checkBoxUp1
-- [CompanyID, BillNo, module code, SourceOrCust, TypeOrStorer, PersonnelID, StockID] -> IsAsk true when the source
-- bill or customer has nothing left to pick (the pack pick then finishes at once), else false with what is left
SELECT CASE WHEN COALESCE(SUM(L.DifQty), 0) = 0 THEN true ELSE false END AS IsAsk,
       CASE WHEN COALESCE(SUM(L.DifQty), 0) = 0 THEN 'All picked' ELSE SUM(L.DifQty) || ' pieces not picked' END AS Msg
  FROM PickLineView L
 WHERE L.CompanyID = ?1 AND L.BillNo = ?2
   AND (COALESCE(?4, '') = '' OR (?3 LIKE '%Cust' AND L.VendCustID = ?4)
        OR (?3 NOT LIKE '%Cust' AND L.SourceBillNo = ?4 AND L.SourceBillTypeID = ?5));

-- label: WMS_FinishPickAndBoxUp
-- [CompanyID, BillNo, SourceOrCust, TypeOrStorer, PersonnelID, TaskType "2", SowingStorerID, BoxCode, UserID,
--  StockID, SourceBillParamType] -> finishes the pick task of the source bill or customer and boxes up the box being
-- filled; IsAsk true: done
UPDATE ProjectTask SET TaskStatus = 2, EndDate = LOCALTIMESTAMP(0)
 WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = ?6 AND SourceBillNo = ?3;
SELECT true AS IsAsk, CASE WHEN EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?8 AND Status = '0')
       THEN 'Pick finished, box ' || ?8 || ' boxed up' ELSE 'Pick finished' END AS Msg FROM DUAL;
UPDATE Box SET Status = '1' WHERE CompanyID = ?1 AND BoxCode = ?8 AND Status = '0';

-- label: WMS_PackPick_MaterialBoxUp list0
-- [[CompanyID, BillNo, SowingStorerCode, BoxCode, "", "0", module code, SourceOrCust, TypeOrStorer, TaskType, StockID,
--   PersonnelID, UserID, SowingStorerID, PrintPointID, PrintPointCode]] -> boxes up the pack pick's box (its label
-- goes to the print point); refuses an empty box
SELECT false AS IsOK, 'Box ' || ?4 || ' holds nothing' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                    WHERE b.CompanyID = ?1 AND b.BoxCode = ?4 AND b.Status = '0');
UPDATE Box SET Status = '1', PrintPointID = ?15 WHERE CompanyID = ?1 AND BoxCode = ?4 AND Status = '0';

-- label: Wms_ScanPickBoxSelectByPack
-- [CompanyID, StockID, BoxCode] -> what the pack pick put into the box, by storer and size
SELECT S.StorerCode, M.MaterialCode, M.MaterialName AS MaterialShortName, Z.SizeName,
       (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = G.CompanyID AND c.MaterialID = G.MaterialID
           AND c.SizeID = G.SizeID) AS Barcode, SUM(G.Qty) AS Qty
  FROM PickLog G JOIN Storer S ON S.CompanyID = G.CompanyID AND S.StorerID = G.StorerID
  JOIN Material M ON M.CompanyID = G.CompanyID AND M.MaterialID = G.MaterialID
  JOIN MatSize Z ON Z.SizeID = G.SizeID
 WHERE G.CompanyID = ?1 AND S.StockID = ?2 AND G.BoxCode = ?3
 GROUP BY S.StorerCode, M.MaterialCode, M.MaterialName, Z.SizeName, G.CompanyID, G.MaterialID, G.SizeID
 ORDER BY S.StorerCode, M.MaterialCode, Z.SizeName;

-- label: WMS_MaterialBoxUp
-- rows [CompanyID, StockID, PersonnelID, UserID, WaveBillNo, MaterialID, MaterialCode, MaterialShortName, SizeID,
--  Barcode, SizeName, UnitID, Qty, DifQty left after it, VendCustID, SourceBillNo, SourceBillTypeID, VendCustAddress,
--  SowingStorerID, BoxWeight, ""]: one submit is one box (OB + its BoxID) of that weight; refuses more than is picked
-- and not yet boxed; counts the box-up task (type 5) of the source bill or customer
SELECT false AS IsOK, 'Only ' || (P.Picked - COALESCE(X.Boxed, 0)) || ' of ' || ?7 || ' ' || ?11 || ' left to box'
       AS Msg
  FROM (SELECT COALESCE(SUM(PickQty), 0) AS Picked FROM PickLine WHERE CompanyID = ?1 AND BillNo = ?5
           AND SourceBillNo = ?16 AND MaterialID = ?6 AND SizeID = ?9) P,
       (SELECT SUM(d.Qty) AS Boxed FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID WHERE b.CompanyID = ?1
           AND b.BillNo = ?5 AND d.SourceBillNo = ?16 AND d.MaterialID = ?6 AND d.SizeID = ?9) X
 WHERE P.Picked - COALESCE(X.Boxed, 0) < CAST(?13 AS DECIMAL(18, 2));
INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, PersonnelID, ReqID, SourceBillNo, VendCustID, SowingStorerID,
    Weight, Status)
  SELECT ?1, ?2, '', ?5, ?3, SESSION_ID(), ?16, ?15, ?19, CAST(COALESCE(NULLIF(?20, ''), '0') AS DECIMAL(18, 3)), '1'
    FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM Box WHERE ReqID = SESSION_ID());
UPDATE Box SET BoxCode = 'OB' || BoxID WHERE ReqID = SESSION_ID() AND BoxCode = '';
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID)
  SELECT BoxID, ?6, ?9, ?13, ?16, ?17 FROM Box WHERE ReqID = SESSION_ID();
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?13 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '5' AND SourceBillNo IN (?16, ?15);

-- label: WMS_MaterialBoxUp_Cust
-- the same, for a wave by customer
SELECT false AS IsOK, 'Only ' || (P.Picked - COALESCE(X.Boxed, 0)) || ' of ' || ?7 || ' ' || ?11 || ' left to box'
       AS Msg
  FROM (SELECT COALESCE(SUM(PickQty), 0) AS Picked FROM PickLine WHERE CompanyID = ?1 AND BillNo = ?5
           AND SourceBillNo = ?16 AND MaterialID = ?6 AND SizeID = ?9) P,
       (SELECT SUM(d.Qty) AS Boxed FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID WHERE b.CompanyID = ?1
           AND b.BillNo = ?5 AND d.SourceBillNo = ?16 AND d.MaterialID = ?6 AND d.SizeID = ?9) X
 WHERE P.Picked - COALESCE(X.Boxed, 0) < CAST(?13 AS DECIMAL(18, 2));
INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, PersonnelID, ReqID, SourceBillNo, VendCustID, SowingStorerID,
    Weight, Status)
  SELECT ?1, ?2, '', ?5, ?3, SESSION_ID(), ?16, ?15, ?19, CAST(COALESCE(NULLIF(?20, ''), '0') AS DECIMAL(18, 3)), '1'
    FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM Box WHERE ReqID = SESSION_ID());
UPDATE Box SET BoxCode = 'OB' || BoxID WHERE ReqID = SESSION_ID() AND BoxCode = '';
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID)
  SELECT BoxID, ?6, ?9, ?13, ?16, ?17 FROM Box WHERE ReqID = SESSION_ID();
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?13 AS DECIMAL(18, 2)), TaskStatus = GREATEST(TaskStatus, 1),
       BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '5' AND SourceBillNo IN (?16, ?15);
