-- Labels of the receipt menu's screens (m1receipt, and m3warehouse ScanReceiptByBill / ScanSowPutShelfBatch):
-- receive a wave by source bill or whole, receive an inbound bill into a box, review and delete received boxes,
-- put boxes away or sow them onto locations. WMS_GetProjectBill is in core.sql, WMS_GetMatSizeByBarcode in move.sql.
-- A request's own box is found by ReqID = SESSION_ID(): each request runs on a database session of its own.

-- label: WMS_Receipt_IsProBillType
-- [CompanyID, BillNo] -> only a wave whose source bills are all purchase arrivals (type 1) is received by wave
SELECT false AS IsOK, 'Wave ' || ?2 || ' has source bills other than purchase arrivals' AS Msg
 WHERE EXISTS (SELECT 1 FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = '0' AND SourceBillTypeID <> '1');

-- label: WMS_GetSourceBillNo
-- [CompanyID, BillNo, module code, PersonnelID, StockID] -> the wave's open source bills for this person or anyone
-- (also for the pick and box-up screens, labels/pick.sql: a wave by customer, SowingType 1, has a task per customer,
-- SourceBillNo the VendCustID and SourceBillTypeID its sowing storer; IsFin 1 once the task's quantity is done)
SELECT CASE WHEN A.SowingType = '1' THEN '' ELSE t.SourceBillNo END AS SourceBillNo,
       COALESCE(v.VendCustName, s.VendCustName, t.ExchangeObject) AS VendCustName,
       CASE WHEN A.SowingType = '1' THEN '' ELSE t.SourceBillTypeID END AS SourceBillTypeID,
       COALESCE(v.VendCustID, s.VendCustID) AS VendCustID, s.ManualBillNo,
       COALESCE(w.StorerID, '') AS SowingStorerID, COALESCE(w.StorerCode, '') AS SowingStorerCode,
       CASE WHEN t.TaskQty > 0 AND t.FinishedQty >= t.TaskQty THEN '1' ELSE '0' END AS IsFin,
       COALESCE(v.LinkMan, '') AS VendCustLinkMan
  FROM ProjectTask t JOIN ProjectBill A ON A.CompanyID = t.CompanyID AND A.BillNo = t.BillNo AND A.StockID = ?5
  LEFT JOIN SourceBill s ON A.SowingType <> '1' AND s.CompanyID = t.CompanyID AND s.SourceBillNo = t.SourceBillNo
   AND s.SourceBillTypeID = t.SourceBillTypeID
  LEFT JOIN VendCust v ON v.CompanyID = t.CompanyID
   AND v.VendCustID = CASE WHEN A.SowingType = '1' THEN t.SourceBillNo ELSE s.VendCustID END
  LEFT JOIN Storer w ON w.CompanyID = t.CompanyID
   AND w.StorerID = CASE WHEN A.SowingType = '1' THEN t.SourceBillTypeID ELSE v.SowingStorerID END
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.TaskStatus < 2 AND (t.PersonnelID = '' OR t.PersonnelID = ?4)
   AND t.TaskType = (SELECT TaskType FROM ModuleTaskType WHERE ModuleCode = ?3)
 ORDER BY t.SourceBillNo;

-- label: WMS_ReceiptTaskDetail
-- [CompanyID, BillNo, SourceBillNo, SourceBillTypeID] (source bill "" = the whole wave) -> Msg "1" when the wave
-- takes over-receipts; the lines of the wave's source bills with what they expect (Qty) and have received (InQty)
SELECT CASE WHEN OverReceipt = 1 THEN '1' ELSE '0' END AS Msg FROM ProjectBill WHERE CompanyID = ?1 AND BillNo = ?2;
SELECT t.CompanyID, t.BillNo, d.Sequence, d.SourceBillNo, d.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName,
       d.UnitID, d.SizeID, d.Qty, d.InQty, s.VendCustID, d.SourceBillTypeID, '' AS CreateType, '' AS ReceiptStatus,
       t.ExchangeObject, (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = d.CompanyID
                           AND c.MaterialID = d.MaterialID AND c.SizeID = d.SizeID) AS BarCode, z.SizeName
  FROM ProjectTask t JOIN SourceBillDetail d ON d.CompanyID = t.CompanyID AND d.SourceBillNo = t.SourceBillNo
   AND d.SourceBillTypeID = t.SourceBillTypeID
  LEFT JOIN SourceBill s ON s.CompanyID = d.CompanyID AND s.SourceBillNo = d.SourceBillNo
   AND s.SourceBillTypeID = d.SourceBillTypeID
  JOIN Material m ON m.CompanyID = d.CompanyID AND m.MaterialID = d.MaterialID
  JOIN MatSize z ON z.SizeID = d.SizeID
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.TaskType = '0'
   AND (COALESCE(?3, '') = '' OR (t.SourceBillNo = ?3 AND t.SourceBillTypeID = ?4))
 ORDER BY d.SourceBillNo, d.Sequence;

-- label: WMS_Receipt_GetSumBoxQty
-- [CompanyID, BillNo, SourceBillNo, SourceBillTypeID] -> MsgList [wave, boxes received, quantity received]
SELECT ?2 AS MsgList0, COUNT(DISTINCT b.BoxID) AS MsgList1, COALESCE(SUM(d.Qty), 0) AS MsgList2
  FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
 WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND (COALESCE(?3, '') = '' OR d.SourceBillNo = ?3);

-- label: WMS_Receipt_CheckBoxCodeIsExists
-- [CompanyID, StockID, "0", BoxCode] -> refuses a box code already used in the stock
SELECT false AS IsOK, 'Box ' || ?4 || ' is already used' AS Msg
 WHERE EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?4);

-- label: WMS_Receipt_Save
-- a row per scanned line: [CompanyID, BillNo, MaterialID, MaterialCode, MaterialShortName, SizeID, Barcode, SizeName,
-- UnitID, Qty, 0, "", BoxCode, Materialtype, VendCustID, SourceBillNo, SourceBillTypeID, "1", StockID, PersonnelID,
-- UserID, box made by the system (true/false), InRule]. The request's box (a system box is coded SB<BoxID>); each
-- line goes to the first source bill line of its material and size (of the source bill, if one is given) that is
-- still open, else to the first such line; a size the wave lacks is kept without a source bill line.
INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, PersonnelID, ReqID)
SELECT ?1, ?19, CASE WHEN ?22 = 'true' THEN NULL ELSE ?13 END, ?2, ?20, SESSION_ID()
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE ReqID = SESSION_ID());
UPDATE Box SET BoxCode = 'SB' || BoxID WHERE ReqID = SESSION_ID() AND BoxCode IS NULL;
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID, Sequence, Materialtype)
SELECT b.BoxID, ?3, ?6, CAST(?10 AS DECIMAL(18, 2)), COALESCE(l.SourceBillNo, ?16, ''), COALESCE(l.SourceBillTypeID, ?17, ''),
       l.Sequence, COALESCE(?14, '')
  FROM Box b LEFT JOIN (
       SELECT d.SourceBillNo, d.SourceBillTypeID, d.Sequence
         FROM ProjectTask t JOIN SourceBillDetail d ON d.CompanyID = t.CompanyID AND d.SourceBillNo = t.SourceBillNo
          AND d.SourceBillTypeID = t.SourceBillTypeID
        WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.TaskType = '0' AND d.MaterialID = ?3 AND d.SizeID = ?6
          AND (COALESCE(?16, '') = '' OR (t.SourceBillNo = ?16 AND t.SourceBillTypeID = ?17))
        ORDER BY CASE WHEN d.Qty > d.InQty THEN 0 ELSE 1 END, d.SourceBillNo, d.Sequence
        FETCH FIRST 1 ROW ONLY) l ON TRUE
 WHERE b.ReqID = SESSION_ID();
UPDATE SourceBillDetail d SET InQty = InQty + CAST(?10 AS DECIMAL(18, 2))
 WHERE EXISTS (SELECT 1 FROM BoxDetail x WHERE x.RowID = (SELECT MAX(y.RowID) FROM BoxDetail y JOIN Box b
                ON b.BoxID = y.BoxID WHERE b.ReqID = SESSION_ID())
                AND d.CompanyID = ?1 AND d.SourceBillNo = x.SourceBillNo AND d.SourceBillTypeID = x.SourceBillTypeID
                AND d.Sequence = x.Sequence);
UPDATE ProjectTask t SET FinishedQty = FinishedQty + CAST(?10 AS DECIMAL(18, 2))
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.TaskType = '0'
   AND EXISTS (SELECT 1 FROM BoxDetail x WHERE x.RowID = (SELECT MAX(y.RowID) FROM BoxDetail y JOIN Box b
                ON b.BoxID = y.BoxID WHERE b.ReqID = SESSION_ID())
                AND x.SourceBillNo = t.SourceBillNo AND x.SourceBillTypeID = t.SourceBillTypeID);

-- label: WMS_GetPrintBoxLabelData
-- [CompanyID, BillNo, module code, "", "", "", ""] -> list0: the wave's boxes; list1: their lines
SELECT BoxCode, BoxID FROM Box WHERE CompanyID = ?1 AND BillNo = ?2 ORDER BY BoxID;
SELECT d.BoxID, d.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, COALESCE(st.CNStateName, '') AS OperateNode,
       d.SizeID, z.SizeName, d.Qty
  FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
  JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = d.MaterialID
  JOIN MatSize z ON z.SizeID = d.SizeID
  LEFT JOIN SysState st ON st.StateFixFlag = 'TaskType'
   AND st.StateId = (SELECT TaskType FROM ModuleTaskType WHERE ModuleCode = ?3)
 WHERE b.CompanyID = ?1 AND b.BillNo = ?2
 ORDER BY d.BoxID, d.RowID;

-- label: WMS_Receipt_DeleteBoxResult
-- [CompanyID, BillNo, BoxCode, PersonnelID, UserID, TaskType] -> takes a received box back: its lines no longer
-- count as received
SELECT false AS IsOK, 'Box ' || COALESCE(?3, '') || ' is not in wave ' || ?2 AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BillNo = ?2 AND BoxCode = ?3);
UPDATE SourceBillDetail d SET InQty = InQty - (SELECT SUM(x.Qty) FROM Box b JOIN BoxDetail x ON x.BoxID = b.BoxID
         WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND b.BoxCode = ?3 AND x.SourceBillNo = d.SourceBillNo
           AND x.SourceBillTypeID = d.SourceBillTypeID AND x.Sequence = d.Sequence)
 WHERE d.CompanyID = ?1 AND EXISTS (SELECT 1 FROM Box b JOIN BoxDetail x ON x.BoxID = b.BoxID
         WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND b.BoxCode = ?3 AND x.SourceBillNo = d.SourceBillNo
           AND x.SourceBillTypeID = d.SourceBillTypeID AND x.Sequence = d.Sequence);
UPDATE ProjectTask t SET FinishedQty = FinishedQty - (SELECT COALESCE(SUM(x.Qty), 0) FROM Box b JOIN BoxDetail x
         ON x.BoxID = b.BoxID WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND b.BoxCode = ?3
           AND x.SourceBillNo = t.SourceBillNo AND x.SourceBillTypeID = t.SourceBillTypeID AND x.Sequence IS NOT NULL)
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.TaskType = '0';
DELETE FROM BoxDetail WHERE BoxID IN (SELECT BoxID FROM Box WHERE CompanyID = ?1 AND BillNo = ?2 AND BoxCode = ?3);
DELETE FROM Box WHERE CompanyID = ?1 AND BillNo = ?2 AND BoxCode = ?3;

-- label: GetInBillDetail
-- [CompanyID, BillNo, StockID] -> Msg: system parameter WM0002 ("0": only the bill's open lines, each up to what
-- it still expects); the bill's lines: InQty what is still expected, Qty 0 (nothing scanned yet)
SELECT false AS IsOK, 'Inbound bill ' || ?2 || ' not found' AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM InBill WHERE CompanyID = ?1 AND BillNo = ?2 AND StockID = ?3);
SELECT COALESCE((SELECT SysParaValue FROM SysParam WHERE CompanyID = ?1 AND SysParaCode = 'WM0002'), '0') AS Msg;
SELECT d.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, d.SizeID, z.SizeName,
       (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = d.CompanyID AND c.MaterialID = d.MaterialID
         AND c.SizeID = d.SizeID) AS BarCode, 0 AS Qty, d.Qty - d.InQty AS InQty
  FROM InBillDetail d JOIN Material m ON m.CompanyID = d.CompanyID AND m.MaterialID = d.MaterialID
  JOIN MatSize z ON z.SizeID = d.SizeID
 WHERE d.CompanyID = ?1 AND d.BillNo = ?2
 ORDER BY m.MaterialCode, d.SizeID;

-- label: WMS_SubmitBoxDetail list0
-- list0: [[CompanyID, BillNo, PersonnelID, BoxCode]] -> the box, received against the inbound bill
INSERT INTO Box (CompanyID, StockID, BoxCode, InBillNo, PersonnelID, ReqID)
SELECT ?1, StockID, ?4, ?2, ?3, SESSION_ID() FROM InBill WHERE CompanyID = ?1 AND BillNo = ?2;
-- label: WMS_SubmitBoxDetail list1
-- list1: [[Barcode, Qty]...] -> the box's lines; the bill's lines count them as received
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty)
SELECT b.BoxID, c.MaterialID, c.SizeID, CAST(?2 AS DECIMAL(18, 2))
  FROM Box b JOIN BarCode c ON c.CompanyID = b.CompanyID AND c.BarCode = ?1 WHERE b.ReqID = SESSION_ID();
UPDATE InBillDetail d SET InQty = InQty + CAST(?2 AS DECIMAL(18, 2))
 WHERE EXISTS (SELECT 1 FROM Box b JOIN BarCode c ON c.CompanyID = b.CompanyID AND c.BarCode = ?1
                WHERE b.ReqID = SESSION_ID() AND d.CompanyID = b.CompanyID AND d.BillNo = b.InBillNo
                  AND d.MaterialID = c.MaterialID AND d.SizeID = c.SizeID);

-- label: WMS_CheckProjectBillIsExists
-- [CompanyID, PersonnelID, StockID, BillNo, "PutShelf" or "Sowing"] -> refuses a wave without an open task of that kind
SELECT false AS IsOK, 'Wave ' || ?4 || ' has no open ' || CASE WHEN ?5 = 'Sowing' THEN 'sowing' ELSE 'put-away' END
       || ' task' AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?4 AND TaskStatus < 2
                    AND TaskType = CASE WHEN ?5 = 'Sowing' THEN '3' ELSE '4' END);

-- label: GetWaveBillNoByBoxCode
-- [CompanyID, StockID, BoxCode] -> Msg: the wave that puts away or sows the box's open lines ("" if none)
SELECT COALESCE((SELECT MIN(t.BillNo) FROM SowTask t JOIN Box b ON b.BoxID = t.BoxID
                   JOIN ProjectBill A ON A.CompanyID = t.CompanyID AND A.BillNo = t.BillNo AND A.StockID = ?2
                  WHERE t.CompanyID = ?1 AND b.BoxCode = ?3 AND t.Qty > t.SowQty), '') AS Msg;

-- label: WMS_GetBillNoByBoxCode
-- [CompanyID, BoxCode, StockID] -> the waves that put away or sow the box's open lines
SELECT 'Box ' || ?2 || ' has nothing to put away or sow' AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM SowTask t JOIN Box b ON b.BoxID = t.BoxID WHERE t.CompanyID = ?1 AND b.BoxCode = ?2
                    AND t.Qty > t.SowQty);
SELECT DISTINCT A.BillNo, A.ProjectType, A.SowingType, A.PickType
  FROM SowTask t JOIN Box b ON b.BoxID = t.BoxID
  JOIN ProjectBill A ON A.CompanyID = t.CompanyID AND A.BillNo = t.BillNo AND A.StockID = ?3
 WHERE t.CompanyID = ?1 AND b.BoxCode = ?2 AND t.Qty > t.SowQty
 ORDER BY A.BillNo;

-- label: WMS_GetMaterialSowingData
-- [CompanyID, PersonnelID, BillNo, code, StockID, "1": the code is a box code / "0": a material code or a size's
-- barcode (sow by material), TaskType] -> the wave's lines of that box or material: planned location, Qty planned,
-- SowBoxQty done, DifQty left
SELECT 'Nothing of ' || ?4 || ' in wave ' || ?3 AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM SowTask t LEFT JOIN Box b ON b.BoxID = t.BoxID
                     JOIN Material m ON m.CompanyID = t.CompanyID AND m.MaterialID = t.MaterialID
                    WHERE t.CompanyID = ?1 AND t.BillNo = ?3
                      AND CASE WHEN ?6 = '1' THEN b.BoxCode = ?4 ELSE m.MaterialCode = ?4
                               OR ?4 IN (SELECT c.BarCode FROM BarCode c WHERE c.CompanyID = t.CompanyID
                                          AND c.MaterialID = t.MaterialID AND c.SizeID = t.SizeID) END);
SELECT t.OperType, CASE t.OperType WHEN '0' THEN 'Sow' WHEN '1' THEN 'Sow by material' ELSE 'Put away' END AS OperTypeName,
       t.WaveSequence, t.BoxSequence, t.OldStorerID, t.ExpStorerID AS ExpSowingStorerID,
       COALESCE(s.StorerCode, '') AS ExpSowingStorerCode, t.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName,
       t.UnitID, t.SizeID, z.SizeName, (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = t.CompanyID
                                          AND c.MaterialID = t.MaterialID AND c.SizeID = t.SizeID) AS BarCode,
       t.BoxID, t.Qty, t.SowQty AS SowBoxQty, t.Qty - t.SowQty AS DifQty
  FROM SowTask t LEFT JOIN Box b ON b.BoxID = t.BoxID
  JOIN Material m ON m.CompanyID = t.CompanyID AND m.MaterialID = t.MaterialID
  JOIN MatSize z ON z.SizeID = t.SizeID
  LEFT JOIN Storer s ON s.CompanyID = t.CompanyID AND s.StorerID = t.ExpStorerID
 WHERE t.CompanyID = ?1 AND t.BillNo = ?3 AND CASE WHEN ?6 = '1' THEN b.BoxCode = ?4 ELSE m.MaterialCode = ?4
        OR ?4 IN (SELECT c.BarCode FROM BarCode c WHERE c.CompanyID = t.CompanyID AND c.MaterialID = t.MaterialID
                   AND c.SizeID = t.SizeID) END
 ORDER BY t.BoxSequence, t.WaveSequence;

-- label: WMS_SowPutSelf_CheckSowingStoreCode
-- [CompanyID, module code, StorerCode, StockID] -> Msg: the location's StorerID
SELECT false AS IsOK, 'Location ' || ?3 || ' not found' AS Msg
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?4 AND StorerCode = ?3);
SELECT StorerID AS Msg FROM Storer WHERE CompanyID = ?1 AND StockID = ?4 AND StorerCode = ?3;

-- label: WMS_MaterialSowTask
-- a row per line: [CompanyID, BillNo, OperType, WaveSequence, OldStorerID, ExpSowingStorerID, target StorerID,
-- MaterialID, MaterialCode, MaterialShortName, UnitID, SizeID, SizeName, Barcode, BoxID, BoxSequence, Qty, BoxCode,
-- StockID, PersonnelID, UserID] -> the line is done by Qty (no more than is left), the goods lie at the target, the
-- wave's put-away (OperType 2) or sowing task counts them; a line sent with its BoxID must name its box by BoxCode
SELECT false AS IsOK, 'Box ' || COALESCE(?18, '') || ' does not hold line ' || ?4 || ' of wave ' || ?2 AS Msg
 WHERE ?15 <> '' AND NOT EXISTS (SELECT 1 FROM SowTask t JOIN Box b ON b.BoxID = t.BoxID WHERE t.CompanyID = ?1
                                   AND t.BillNo = ?2 AND t.WaveSequence = ?4 AND b.BoxCode = ?18);
SELECT false AS IsOK, 'Only ' || (Qty - SowQty) || ' of ' || ?9 || ' ' || COALESCE(?13, '') || ' left' AS Msg
  FROM SowTask WHERE CompanyID = ?1 AND BillNo = ?2 AND WaveSequence = ?4 AND Qty - SowQty < CAST(?17 AS DECIMAL(18, 2));
UPDATE SowTask SET SowQty = SowQty + CAST(?17 AS DECIMAL(18, 2)) WHERE CompanyID = ?1 AND BillNo = ?2 AND WaveSequence = ?4;
MERGE INTO StorerInv i USING (VALUES (?1, ?19, ?7, ?8, ?12, CAST(?17 AS DECIMAL(18, 2)))) v(c, s, st, m, z, q)
   ON i.CompanyID = v.c AND i.StorerID = v.st AND i.MaterialID = v.m AND i.SizeID = v.z
 WHEN MATCHED THEN UPDATE SET Qty = i.Qty + v.q
 WHEN NOT MATCHED THEN INSERT (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES (v.c, v.s, v.st, v.m, v.z, v.q);
UPDATE ProjectTask SET FinishedQty = FinishedQty + CAST(?17 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = CASE WHEN ?3 = '2' THEN '4' ELSE '3' END;
