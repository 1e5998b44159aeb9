Labels of the out menu's task screens (m4out): create an out wave from a transfer bill (CreateTasksActivity,
CreateTaskReview2Activity, CreateTaskReviewActivity, with m3warehouse SelectStocksActivity), the direct outbound of
boxes (ScanBoxCreateOutWaveActivity with SelectStockActivity), sow by material (ScanSowMatActivity: its
WMS_GetMaterialSowingData and WMS_MaterialSowTask are in receipt.sql), hand over by wave (WaveNumberTransActivity) and
weighing (WeightDoActivity, WeightQueryActivity). CreateTask_GetZone is in ews.sql, WMS_GetProjectBill in core.sql.

-- label: Bas_GetWMSSDStock1
-- [CompanyID, StockID, filter on b (StockCode, StockName)] -> the warehouse stocks (their code is their ID)
SELECT b.StockID, b.StockCode, b.StockName
  FROM (SELECT CompanyID, StockID, StockID AS StockCode, StockName FROM Stock) b
 WHERE b.CompanyID = ?1 /*$3*/
 ORDER BY b.StockCode;

-- label: Bas_GetOtherSDStock
-- [CompanyID, StockID, filter on b (StockCode, StockName)] -> the stocks goods are transferred to. (m3warehouse
-- SelectStocksActivity sends [CompanyID, filter]: its filter is not applied.)
SELECT b.StockID, b.StockCode, b.StockName FROM OtherStock b
 WHERE b.CompanyID = ?1 /*$3*/
 ORDER BY b.StockCode;

-- ---- create an out wave from a transfer bill

-- label: CreateTask_GetTaskDetails
-- [CompanyID, OutStockID, filter on a (InStockID, BillNo), begin, end] -> the stock's transfer bills checked in the
-- period that have no wave yet, with their quantity and the stock they go to (ExchangeObject)
SELECT a.BillNo, a.ManualBillNo, (SELECT SUM(d.Qty) FROM TransferBillDetail d WHERE d.CompanyID = a.CompanyID
          AND d.BillNo = a.BillNo) AS Qty, a.BillTypeID, FORMATDATETIME(a.CheckDate, 'yyyy-MM-dd') AS CheckDate,
       COALESCE(o.StockName, '') AS ExchangeObject
  FROM TransferBill a LEFT JOIN OtherStock o ON o.CompanyID = a.CompanyID AND o.StockID = a.InStockID
 WHERE a.CompanyID = ?1 AND a.OutStockID = ?2 AND a.WaveBillNo = '' AND a.ByBox = 0
   AND a.CheckDate >= CAST(?4 AS TIMESTAMP) AND a.CheckDate <= CAST(?5 AS TIMESTAMP) /*$3*/
 ORDER BY a.BillNo;

-- label: CreateTask_GetArea
-- no list -> the kinds of storer (Storer.ExtentCode) to take goods from (IsSelect: the choice dialog's tick)
SELECT StateId, CNStateName, '0' AS IsSelect FROM SysState WHERE StateFixFlag = 'ExtentCode' ORDER BY StateId;

-- label: CreateTask_GetOutBillSize
-- [CompanyID, StockID, storer kinds 'k1','k2', sub-areas 'id1','id2', BillNo, BillTypeID] -> the bill's lines, each
-- with the storer of the chosen kinds and sub-areas that holds most of its size (column 5, StorerID; '' if none)
SELECT d.BillNo, d.MaterialID, d.SizeID, d.Qty, '' AS SowingStorerID,
       COALESCE((SELECT i.StorerID FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
                  WHERE i.CompanyID = d.CompanyID AND s.StockID = ?2 AND i.MaterialID = d.MaterialID
                    AND i.SizeID = d.SizeID AND i.Qty > 0 AND LOCATE('''' || s.ExtentCode || '''', ?3) > 0
                    AND LOCATE('''' || s.SubAreaID || '''', ?4) > 0
                  ORDER BY i.Qty DESC, s.StorerCode FETCH FIRST 1 ROW ONLY), '') AS StorerID,
       m.MaterialCode, z.SizeName
  FROM TransferBillDetail d JOIN TransferBill a ON a.CompanyID = d.CompanyID AND a.BillNo = d.BillNo
  JOIN Material m ON m.CompanyID = d.CompanyID AND m.MaterialID = d.MaterialID
  JOIN MatSize z ON z.SizeID = d.SizeID
 WHERE d.CompanyID = ?1 AND d.BillNo = ?5 AND a.BillTypeID = ?6
 ORDER BY d.Sequence;

-- label: CreateTask_GetStorer
-- [CompanyID, StockID, StorerCode] -> Msg: the storer's ID
SELECT false AS IsOK, 'Storer ' || ?3 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?2 AND StorerCode = ?3);
SELECT StorerID AS Msg FROM Storer WHERE CompanyID = ?1 AND StockID = ?2 AND StorerCode = ?3;

-- label: CreateTask_CreateWaveBillOut
-- a row per line: [CompanyID, BillNo, BillTypeID, MaterialID, SizeID, StorerID, Qty, StockID, UserID, PersonnelID,
-- SowingStorerID] -> one out wave (OW + number) for the bill, picked by source bill: the bill becomes its source
-- bill, each line a pick line from its storer, the pick task counts them; Msg the new wave's number. Refuses a bill
-- that already has a wave.
SELECT false AS IsOK, 'Bill ' || BillNo || ' already has wave ' || WaveBillNo AS Msg FROM TransferBill
 WHERE CompanyID = ?1 AND BillNo = ?2 AND WaveBillNo <> '' AND COALESCE(ReqID, -1) <> SESSION_ID();
UPDATE TransferBill SET WaveBillNo = 'OW' || LPAD(CAST(NEXT VALUE FOR OutWaveSeq AS VARCHAR), 4, '0'),
       ReqID = SESSION_ID(), PersonnelID = ?10, UserID = ?9
 WHERE CompanyID = ?1 AND BillNo = ?2 AND WaveBillNo = '';
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, PickType, SowingType, CheckType, Remark)
SELECT ?1, t.WaveBillNo, ?8, '1', '0', '0', '2', 'Transfer ' || t.BillNo FROM TransferBill t
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2
   AND NOT EXISTS (SELECT 1 FROM ProjectBill p WHERE p.CompanyID = ?1 AND p.BillNo = t.WaveBillNo);
INSERT INTO SourceBill (CompanyID, SourceBillNo, SourceBillTypeID, VendCustID, VendCustName, ManualBillNo)
SELECT ?1, t.BillNo, t.BillTypeID, t.InStockID, COALESCE(o.StockName, ''), t.ManualBillNo
  FROM TransferBill t LEFT JOIN OtherStock o ON o.CompanyID = t.CompanyID AND o.StockID = t.InStockID
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2
   AND NOT EXISTS (SELECT 1 FROM SourceBill s WHERE s.CompanyID = ?1 AND s.SourceBillNo = ?2 AND s.SourceBillTypeID = ?3);
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, SourceBillNo, SourceBillTypeID, ExchangeObject)
SELECT ?1, t.WaveBillNo, 1, '2', ?2, ?3, COALESCE(o.StockName, '')
  FROM TransferBill t LEFT JOIN OtherStock o ON o.CompanyID = t.CompanyID AND o.StockID = t.InStockID
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2
   AND NOT EXISTS (SELECT 1 FROM ProjectTask p WHERE p.CompanyID = ?1 AND p.BillNo = t.WaveBillNo);
UPDATE ProjectTask SET TaskQty = TaskQty + CAST(?7 AS DECIMAL(18, 2)), SourceQty = SourceQty + CAST(?7 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND BillNo = (SELECT WaveBillNo FROM TransferBill WHERE CompanyID = ?1 AND BillNo = ?2);
INSERT INTO PickLine (CompanyID, BillNo, Sequence, SourceBillNo, SourceBillTypeID, ExpStorerID, MaterialID, SizeID, Qty)
SELECT ?1, t.WaveBillNo, COALESCE((SELECT MAX(l.Sequence) FROM PickLine l WHERE l.CompanyID = ?1
          AND l.BillNo = t.WaveBillNo), 0) + 1, ?2, ?3, ?6, ?4, ?5, CAST(?7 AS DECIMAL(18, 2))
  FROM TransferBill t WHERE t.CompanyID = ?1 AND t.BillNo = ?2;
SELECT WaveBillNo AS Msg FROM TransferBill WHERE CompanyID = ?1 AND BillNo = ?2;

-- ---- direct outbound of boxes

-- label: WMS_CheckBoxIsTransfer
-- [CompanyID, StockID, BoxCode] -> the boxes standing at the box's storer (only the box, if it stands at none) that
-- have not left; Msg the storer's ID. Refuses an unknown box and one that has left.
SELECT false AS IsOK, 'Box ' || ?3 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?3);
SELECT false AS IsOK, 'Box ' || ?3 || ' has left with transfer bill ' || TransferBillNo AS Msg FROM Box
 WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?3 AND TransferBillNo <> '';
SELECT StorerID AS Msg FROM Box WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?3;
SELECT COALESCE(s.StorerCode, '') AS StorerCode, b.BoxCode, b.BoxID,
       COALESCE((SELECT SUM(d.Qty) FROM BoxDetail d WHERE d.BoxID = b.BoxID), 0) AS Qty
  FROM Box x JOIN Box b ON b.CompanyID = x.CompanyID AND b.StockID = x.StockID AND b.TransferBillNo = ''
   AND (b.BoxID = x.BoxID OR (x.StorerID <> '' AND b.StorerID = x.StorerID))
  LEFT JOIN Storer s ON s.CompanyID = b.CompanyID AND s.StorerID = b.StorerID
 WHERE x.CompanyID = ?1 AND x.StockID = ?2 AND x.BoxCode = ?3
 ORDER BY b.BoxCode;

-- label: WMS_SubmitBoxIsTransfer list0
-- list0: [[CompanyID, StockID, OutStockID, InStockID, UserID, PersonnelID, remark]] -> a transfer bill (DB + number)
-- whose goods leave at once
INSERT INTO TransferBill (CompanyID, BillNo, OutStockID, InStockID, ByBox, Remark, ReqID, PersonnelID, UserID)
VALUES (?1, 'DB' || LPAD(CAST(NEXT VALUE FOR TransferBillSeq AS VARCHAR), 4, '0'), ?3, ?4, 1, ?7, SESSION_ID(), ?6, ?5);
-- label: WMS_SubmitBoxIsTransfer list1
-- list1: [[BoxCode]...] -> the box leaves with the bill, its lines become the bill's; refuses a box that has left
SELECT false AS IsOK, 'Box ' || ?1 || ' has left with transfer bill ' || TransferBillNo AS Msg FROM Box
 WHERE CompanyID = :CompanyID AND BoxCode = ?1 AND TransferBillNo <> '';
UPDATE Box SET TransferBillNo = (SELECT BillNo FROM TransferBill WHERE ReqID = SESSION_ID() AND ByBox = 1)
 WHERE CompanyID = :CompanyID AND BoxCode = ?1;
INSERT INTO TransferBillDetail (CompanyID, BillNo, Sequence, MaterialID, SizeID, Qty)
SELECT t.CompanyID, t.BillNo, COALESCE((SELECT MAX(x.Sequence) FROM TransferBillDetail x WHERE x.CompanyID = t.CompanyID
          AND x.BillNo = t.BillNo), 0) + ROW_NUMBER() OVER (ORDER BY d.RowID), d.MaterialID, d.SizeID, d.Qty
  FROM TransferBill t JOIN Box b ON b.CompanyID = t.CompanyID AND b.BoxCode = ?1 JOIN BoxDetail d ON d.BoxID = b.BoxID
 WHERE t.ReqID = SESSION_ID() AND t.ByBox = 1;

-- ---- sow by material

-- label: WMS_Sow_CheckSowingStoreCode
-- [CompanyID, StockID, MaterialID, SizeID, StorerCode] -> Msg: the storer's ID; refuses a storer not in the stock
SELECT false AS IsOK, 'Storer ' || ?5 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?2 AND StorerCode = ?5);
SELECT StorerID AS Msg FROM Storer WHERE CompanyID = ?1 AND StockID = ?2 AND StorerCode = ?5;

-- ---- hand over by wave (the out-transfer tasks, type 6; labels/transport.sql hands over by source bill and wave)

-- label: GetTaskProjectBillNo
-- [CompanyID, module code, PersonnelID, StockID] -> the waves of the stock with an open task of the module's type for
-- this person or anyone, each with its first such task's source bill and customer
SELECT A.BillNo, A.ProjectType, A.PickType, A.CreateBoxType, A.Classify, A.InRule, t.ExchangeObject AS VendCustName,
       t.SourceBillNo, t.SourceBillTypeID, A.Remark
  FROM ProjectBill A JOIN ProjectTask t ON t.CompanyID = A.CompanyID AND t.BillNo = A.BillNo
 WHERE A.CompanyID = ?1 AND A.StockID = ?4
   AND t.RowIndex = (SELECT MIN(x.RowIndex) FROM ProjectTask x JOIN ModuleTaskType m ON m.TaskType = x.TaskType
                      WHERE x.CompanyID = A.CompanyID AND x.BillNo = A.BillNo AND m.ModuleCode = ?2 AND x.TaskStatus < 2
                        AND (x.PersonnelID = '' OR x.PersonnelID = ?3))
 ORDER BY A.BillNo;

-- label: GetScanTaskSearchData
-- [CompanyID, WaveBillNo, PersonnelID, StockID] -> the wave's boxed-up boxes not yet handed over, a line per box and
-- source bill of its goods
SELECT d.SourceBillNo, d.SourceBillTypeID, b.BoxCode, CAST(b.BoxID AS VARCHAR) AS BoxID, SUM(d.Qty) AS Qty
  FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
  JOIN ProjectBill A ON A.CompanyID = b.CompanyID AND A.BillNo = b.BillNo AND A.StockID = ?4
 WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND b.Status = '1' AND b.OutBillNo = ''
 GROUP BY d.SourceBillNo, d.SourceBillTypeID, b.BoxCode, b.BoxID
 ORDER BY b.BoxCode, d.SourceBillNo;

-- label: WMS_GetExpressList
-- no list -> the express companies
SELECT VendCustID, VendCustName FROM Express WHERE CompanyID = :CompanyID ORDER BY VendCustID;

-- label: CreateBatchOutBill list0
-- list0: [[CompanyID, WaveBillNo, StockID, PersonnelID, UserID, receiver, ExpressID]] -> an out bill (CK + number)
INSERT INTO OutBill (CompanyID, OutBillNo, StockID, Label, WaveBillNo, Receiver, ExpressID, PersonnelID, UserID, ReqID)
VALUES (?1, 'CK' || LPAD(CAST(NEXT VALUE FOR OutBillSeq AS VARCHAR), 4, '0'), ?3, 'CreateBatchOutBill', ?2, ?6,
        COALESCE(?7, ''), ?4, ?5, SESSION_ID());
-- label: CreateBatchOutBill list1
-- list1: [[SourceBillNo, SourceBillTypeID, BoxID, BoxCode, Qty]...] -> the box leaves with the bill; the source bill's
-- out-transfer task counts the goods and is finished once none of its boxes is left. Refuses a box handed over before.
SELECT false AS IsOK, 'Box ' || BoxCode || ' was handed over with ' || OutBillNo AS Msg FROM Box
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?3 AS INT) AND OutBillNo <> ''
   AND OutBillNo <> (SELECT OutBillNo FROM OutBill WHERE ReqID = SESSION_ID());
UPDATE Box SET OutBillNo = (SELECT OutBillNo FROM OutBill WHERE ReqID = SESSION_ID())
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?3 AS INT);
INSERT INTO OutBillBox (CompanyID, OutBillNo, BoxID, BoxCode, SourceBillNo, SourceBillTypeID, Qty)
SELECT CompanyID, OutBillNo, ?3, ?4, ?1, ?2, CAST(?5 AS DECIMAL(18, 2)) FROM OutBill WHERE ReqID = SESSION_ID();
UPDATE ProjectTask t SET FinishedQty = FinishedQty + CAST(?5 AS DECIMAL(18, 2)), BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0)),
       TaskStatus = CASE WHEN EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID WHERE b.CompanyID = t.CompanyID
                          AND b.BillNo = t.BillNo AND b.OutBillNo = '' AND d.SourceBillNo = ?1 AND d.SourceBillTypeID = ?2)
                         THEN 1 ELSE 2 END
 WHERE t.CompanyID = :CompanyID AND t.TaskType = '6' AND t.SourceBillNo = ?1 AND t.SourceBillTypeID = ?2
   AND t.BillNo = (SELECT WaveBillNo FROM OutBill WHERE ReqID = SESSION_ID());

-- label: WMS_OutTran_BillCancel
-- [CompanyID, StockID, PersonnelID, UserID, WaveBillNo, SourceBillNo, SourceBillTypeID] -> the source bill's open
-- out-transfer task ends with nothing handed over; refuses one that still has boxes to hand over
SELECT false AS IsOK, 'Wave ' || ?5 || ' has no open hand-over of ' || ?6 AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '6' AND SourceBillNo = ?6
                    AND SourceBillTypeID = ?7 AND TaskStatus < 2);
SELECT false AS IsOK, 'Source bill ' || ?6 || ' has boxes to hand over' AS Msg FROM DUAL
 WHERE EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID WHERE b.CompanyID = ?1 AND b.BillNo = ?5
                AND b.Status = '1' AND b.OutBillNo = '' AND d.SourceBillNo = ?6 AND d.SourceBillTypeID = ?7);
UPDATE ProjectTask SET TaskStatus = 2, PersonnelID = ?3, EndDate = LOCALTIMESTAMP(0)
 WHERE CompanyID = ?1 AND BillNo = ?5 AND TaskType = '6' AND SourceBillNo = ?6 AND SourceBillTypeID = ?7;

-- ---- weighing shipments (WeightDoActivity, WeightQueryActivity)

-- label: Weight_GetWaveBillNo4Weight
-- [CompanyID, StockID, begin, end] -> the waves of the stock with boxes for customers boxed up in the period
SELECT DISTINCT b.BillNo AS WaveBillNo FROM Box b
 WHERE b.CompanyID = ?1 AND b.StockID = ?2 AND b.BillNo <> '' AND b.Status = '1' AND b.VendCustID <> ''
   AND b.CreateDTM >= CAST(?3 AS TIMESTAMP) AND b.CreateDTM <= CAST(?4 AS TIMESTAMP)
 ORDER BY WaveBillNo;

-- label: Weight_GetConsignee
-- [CompanyID, WaveBillNo] -> the wave's consignees (its boxes' customers, ConsigneeType 1) and their boxes
SELECT b.VendCustID AS ConsigneeID, '1' AS ConsigneeType, v.VendCustName AS ConsigneeName, COUNT(*) AS BoxCount
  FROM Box b JOIN VendCust v ON v.CompanyID = b.CompanyID AND v.VendCustID = b.VendCustID
 WHERE b.CompanyID = ?1 AND b.BillNo = ?2 AND b.Status = '1'
 GROUP BY b.VendCustID, v.VendCustName
 ORDER BY b.VendCustID;

-- label: Weight_GetCartList
-- [CompanyID, StockID, WaveBillNo, ConsigneeID, ConsigneeType] -> the stock's carts with their own weight
SELECT CartCode, CartID, Weight FROM Cart WHERE CompanyID = ?1 AND StockID = ?2 ORDER BY CartCode;

-- label: Weight_GetWeightInfo
-- [CompanyID, StockID, WaveBillNo, ConsigneeID, ConsigneeType] -> the consignee's weigh bill, read by index: [0] its
-- number, [1] times weighed, [2] weight, [3] boxes weighed; no row before the first weighing
SELECT w.BillNo, COUNT(d.Sequence) AS Times, COALESCE(SUM(d.Weight), 0) AS WeightSum, COALESCE(SUM(d.BoxCount), 0) AS BoxSum
  FROM WeightBill w LEFT JOIN WeightDetail d ON d.CompanyID = w.CompanyID AND d.BillNo = w.BillNo
 WHERE w.CompanyID = ?1 AND w.StockID = ?2 AND w.WaveBillNo = ?3 AND w.ConsigneeID = ?4 AND w.ConsigneeType = ?5
 GROUP BY w.BillNo;

-- label: Weight_PostWeight
-- [CompanyID, StockID, UserID, WaveBillNo, ConsigneeID, ConsigneeType, SourceBoxCount, BillNo, net weight, box count,
-- CartID] -> a weighing on the consignee's weigh bill (WB + number, made by its first weighing)
INSERT INTO WeightBill (CompanyID, BillNo, StockID, WaveBillNo, ConsigneeID, ConsigneeType, SourceBoxCount, UserID)
SELECT ?1, 'WB' || LPAD(CAST(NEXT VALUE FOR WeightBillSeq AS VARCHAR), 4, '0'), ?2, ?4, ?5, ?6,
       CAST(COALESCE(NULLIF(?7, ''), '0') AS INT), ?3 FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM WeightBill WHERE CompanyID = ?1 AND StockID = ?2 AND WaveBillNo = ?4 AND ConsigneeID = ?5
                    AND ConsigneeType = ?6);
INSERT INTO WeightDetail (CompanyID, BillNo, Sequence, BoxCount, Weight, CartID, UserID)
SELECT w.CompanyID, w.BillNo, COALESCE((SELECT MAX(d.Sequence) FROM WeightDetail d WHERE d.CompanyID = w.CompanyID
          AND d.BillNo = w.BillNo), 0) + 1, CAST(COALESCE(NULLIF(?10, ''), '0') AS INT), CAST(?9 AS DECIMAL(18, 3)),
       COALESCE(?11, ''), ?3
  FROM WeightBill w
 WHERE w.CompanyID = ?1 AND w.StockID = ?2 AND w.WaveBillNo = ?4 AND w.ConsigneeID = ?5 AND w.ConsigneeType = ?6;

-- label: Weight_GetWeightList
-- [CompanyID, StockID, WaveBillNo, ConsigneeID, ConsigneeType] -> list0 the weigh bill, list1 its weighings, list2
-- their count and sums
SELECT BillNo FROM WeightBill
 WHERE CompanyID = ?1 AND StockID = ?2 AND WaveBillNo = ?3 AND ConsigneeID = ?4 AND ConsigneeType = ?5;
SELECT ROW_NUMBER() OVER (ORDER BY d.Sequence) AS RowNumber, d.BoxCount, d.Weight, d.BillNo, d.Sequence
  FROM WeightBill w JOIN WeightDetail d ON d.CompanyID = w.CompanyID AND d.BillNo = w.BillNo
 WHERE w.CompanyID = ?1 AND w.StockID = ?2 AND w.WaveBillNo = ?3 AND w.ConsigneeID = ?4 AND w.ConsigneeType = ?5
 ORDER BY d.Sequence;
SELECT COUNT(*) AS SeqCount, COALESCE(SUM(d.BoxCount), 0) AS BoxSum, COALESCE(SUM(d.Weight), 0) AS WeightSum
  FROM WeightBill w JOIN WeightDetail d ON d.CompanyID = w.CompanyID AND d.BillNo = w.BillNo
 WHERE w.CompanyID = ?1 AND w.StockID = ?2 AND w.WaveBillNo = ?3 AND w.ConsigneeID = ?4 AND w.ConsigneeType = ?5;

-- label: Weight_DeleteWeightDetail
-- [CompanyID, UserID, BillNo, Sequence] -> drops a weighing
SELECT false AS IsOK, 'Weighing ' || ?4 || ' of ' || ?3 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM WeightDetail WHERE CompanyID = ?1 AND BillNo = ?3 AND Sequence = CAST(?4 AS INT));
DELETE FROM WeightDetail WHERE CompanyID = ?1 AND BillNo = ?3 AND Sequence = CAST(?4 AS INT);
