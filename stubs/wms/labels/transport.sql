Labels of the out menu's transport screens (m7outtran): hand over by source bill (ScanOutTranActivity) and by wave
(ScanOutTranByWaveActivity), ship a customer's boxes (ScanOutTran2Activity) with its results (ScanOutTran2Result), load
a vehicle (ScanLoadCarTranActivity). Tables: the out bills of schema.sql ("out: hand-over, transport and weighing").
WMS_GetProjectBill is in core.sql, WMS_GetSourceBillNo in receipt.sql, the box list of WMS_GetScanTaskSearchData in
pick.sql, WMS_GetExpressList and WMS_OutTran_BillCancel in out.sql.

-- label: OUT_GetWaveInfoByBoxCode
-- [CompanyID, StockID, BoxCode] -> the wave of a box waiting for its hand-over and the (first) source bill of its goods
SELECT 'Box ' || ?3 || ' waits for no hand-over' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?3 AND BillNo <> ''
                    AND Status = '1' AND OutBillNo = '');
SELECT b.BillNo AS WaveBillNo, d.SourceBillNo, d.SourceBillTypeID
  FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
 WHERE b.CompanyID = ?1 AND b.StockID = ?2 AND b.BoxCode = ?3 AND b.BillNo <> '' AND b.Status = '1' AND b.OutBillNo = ''
 ORDER BY d.SourceBillNo FETCH FIRST 1 ROW ONLY;

-- label: WMS_OutTran_Save list0
-- list0: [[CompanyID, "", module code, StockID, WaveBillNo, SourceBillNo, SourceBillTypeID, receiver, PersonnelID,
-- UserID, ExpressID, express bill no.]] -> an out bill (CK + number) handing over boxes of the source bill
INSERT INTO OutBill (CompanyID, OutBillNo, StockID, Label, WaveBillNo, SourceBillNo, SourceBillTypeID, Receiver, ExpressID,
    ExpressBillNo, PersonnelID, UserID, ReqID)
VALUES (?1, 'CK' || LPAD(CAST(NEXT VALUE FOR OutBillSeq AS VARCHAR), 4, '0'), ?4, 'WMS_OutTran_Save', ?5, COALESCE(?6, ''),
        COALESCE(?7, ''), COALESCE(?8, ''), COALESCE(?11, ''), COALESCE(?12, ''), ?9, ?10, SESSION_ID());
-- label: WMS_OutTran_Save list1
-- list1: [[BoxID, BoxCode, Qty]...] -> the box leaves with the out bill; the out-transfer tasks of the source bills of
-- its goods count what has left and end once none of their boxes is left. Refuses a box handed over before.
SELECT false AS IsOK, 'Box ' || BoxCode || ' was handed over with ' || OutBillNo AS Msg FROM Box
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT) AND OutBillNo <> '';
UPDATE Box SET OutBillNo = (SELECT OutBillNo FROM OutBill WHERE ReqID = SESSION_ID())
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT);
INSERT INTO OutBillBox (CompanyID, OutBillNo, BoxID, BoxCode, SourceBillNo, SourceBillTypeID, Qty)
SELECT CompanyID, OutBillNo, ?1, ?2, SourceBillNo, SourceBillTypeID, CAST(?3 AS DECIMAL(18, 2)) FROM OutBill
 WHERE ReqID = SESSION_ID();
UPDATE ProjectTask t SET BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0)),
       FinishedQty = (SELECT COALESCE(SUM(d.Qty), 0) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo <> ''
                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID),
       TaskStatus = CASE WHEN EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo = ''
                                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID)
                         THEN 1 ELSE 2 END
 WHERE t.CompanyID = :CompanyID AND t.TaskType = '6'
   AND t.BillNo = (SELECT b.BillNo FROM Box b WHERE b.CompanyID = :CompanyID AND b.BoxID = CAST(?1 AS INT))
   AND EXISTS (SELECT 1 FROM BoxDetail d WHERE d.BoxID = CAST(?1 AS INT) AND d.SourceBillNo = t.SourceBillNo
                AND d.SourceBillTypeID = t.SourceBillTypeID);

-- label: WMS_OutTran_Save_Wave list0
-- list0: [[CompanyID, "", module code, StockID, WaveBillNo, SourceBillNo, SourceBillTypeID, receiver, PersonnelID,
-- UserID, ExpressID]] -> an out bill (CK + number) handing over boxes of the wave
INSERT INTO OutBill (CompanyID, OutBillNo, StockID, Label, WaveBillNo, SourceBillNo, SourceBillTypeID, Receiver, ExpressID,
    PersonnelID, UserID, ReqID)
VALUES (?1, 'CK' || LPAD(CAST(NEXT VALUE FOR OutBillSeq AS VARCHAR), 4, '0'), ?4, 'WMS_OutTran_Save_Wave', ?5,
        COALESCE(?6, ''), COALESCE(?7, ''), COALESCE(?8, ''), COALESCE(?11, ''), ?9, ?10, SESSION_ID());
-- label: WMS_OutTran_Save_Wave list1
-- list1: [[BoxID, BoxCode, Qty]...] -> as WMS_OutTran_Save's boxes
SELECT false AS IsOK, 'Box ' || BoxCode || ' was handed over with ' || OutBillNo AS Msg FROM Box
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT) AND OutBillNo <> '';
UPDATE Box SET OutBillNo = (SELECT OutBillNo FROM OutBill WHERE ReqID = SESSION_ID())
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT);
INSERT INTO OutBillBox (CompanyID, OutBillNo, BoxID, BoxCode, SourceBillNo, SourceBillTypeID, Qty)
SELECT CompanyID, OutBillNo, ?1, ?2, SourceBillNo, SourceBillTypeID, CAST(?3 AS DECIMAL(18, 2)) FROM OutBill
 WHERE ReqID = SESSION_ID();
UPDATE ProjectTask t SET BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0)),
       FinishedQty = (SELECT COALESCE(SUM(d.Qty), 0) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo <> ''
                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID),
       TaskStatus = CASE WHEN EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo = ''
                                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID)
                         THEN 1 ELSE 2 END
 WHERE t.CompanyID = :CompanyID AND t.TaskType = '6'
   AND t.BillNo = (SELECT b.BillNo FROM Box b WHERE b.CompanyID = :CompanyID AND b.BoxID = CAST(?1 AS INT))
   AND EXISTS (SELECT 1 FROM BoxDetail d WHERE d.BoxID = CAST(?1 AS INT) AND d.SourceBillNo = t.SourceBillNo
                AND d.SourceBillTypeID = t.SourceBillTypeID);

-- ---- ship a customer's boxes (ScanOutTran2Activity, ScanOutTran2Result)

-- label: OutTran_GetBoxDetial4BoxOutTran
-- [CompanyID, StockID, BoxCode, "1"] -> the boxed-up boxes of the box's customer not yet shipped; MsgList the customer
-- [ObjectValue, ObjectCode, ObjectName] (its ID, its ID again as its code, its name)
SELECT 'Box ' || ?3 || ' has nothing to ship' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND StockID = ?2 AND BoxCode = ?3 AND VendCustID <> ''
                    AND Status = '1' AND OutBillNo = '');
SELECT v.VendCustID AS MsgList0, v.VendCustID AS MsgList1, v.VendCustName AS MsgList2
  FROM Box x JOIN VendCust v ON v.CompanyID = x.CompanyID AND v.VendCustID = x.VendCustID
 WHERE x.CompanyID = ?1 AND x.StockID = ?2 AND x.BoxCode = ?3 AND x.Status = '1' AND x.OutBillNo = '';
SELECT b.BoxCode, CAST(b.BoxID AS VARCHAR) AS BoxID
  FROM Box x JOIN Box b ON b.CompanyID = x.CompanyID AND b.StockID = x.StockID AND b.VendCustID = x.VendCustID
   AND b.Status = '1' AND b.OutBillNo = ''
 WHERE x.CompanyID = ?1 AND x.StockID = ?2 AND x.BoxCode = ?3 AND x.VendCustID <> '' AND x.Status = '1' AND x.OutBillNo = ''
 ORDER BY b.BoxCode;

-- label: OutTran_Submit4BoxOutTran list0
-- list0: [[CompanyID, StockID, UserID, PersonnelID, receiver, ObjectValue, ObjectCode, ObjectName, ExpressID]] -> an out
-- bill (CK + number) shipping boxes to the customer; their ERP out bill is made afterwards (the results' "out")
INSERT INTO OutBill (CompanyID, OutBillNo, StockID, Label, ObjectID, ObjectName, Receiver, ExpressID, PersonnelID, UserID,
    ReqID)
VALUES (?1, 'CK' || LPAD(CAST(NEXT VALUE FOR OutBillSeq AS VARCHAR), 4, '0'), ?2, 'OutTran_Submit4BoxOutTran', ?6, ?8,
        COALESCE(?5, ''), COALESCE(?9, ''), ?4, ?3, SESSION_ID());
-- label: OutTran_Submit4BoxOutTran list1
-- list1: [[BoxID, BoxCode]...] -> the box leaves with the out bill, as in a hand-over; refuses a box shipped before or
-- of another customer
SELECT false AS IsOK, 'Box ' || BoxCode || ' was shipped with ' || OutBillNo AS Msg FROM Box
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT) AND OutBillNo <> '';
SELECT false AS IsOK, 'Box ' || b.BoxCode || ' is not ' || o.ObjectName || '''s' AS Msg FROM Box b, OutBill o
 WHERE b.CompanyID = :CompanyID AND b.BoxID = CAST(?1 AS INT) AND o.ReqID = SESSION_ID() AND b.VendCustID <> o.ObjectID;
UPDATE Box SET OutBillNo = (SELECT OutBillNo FROM OutBill WHERE ReqID = SESSION_ID())
 WHERE CompanyID = :CompanyID AND BoxID = CAST(?1 AS INT);
INSERT INTO OutBillBox (CompanyID, OutBillNo, BoxID, BoxCode, SourceBillNo, SourceBillTypeID, Qty)
SELECT o.CompanyID, o.OutBillNo, ?1, ?2, b.SourceBillNo, COALESCE((SELECT MIN(d.SourceBillTypeID) FROM BoxDetail d
          WHERE d.BoxID = b.BoxID), ''), COALESCE((SELECT SUM(d.Qty) FROM BoxDetail d WHERE d.BoxID = b.BoxID), 0)
  FROM OutBill o JOIN Box b ON b.CompanyID = o.CompanyID AND b.BoxID = CAST(?1 AS INT) WHERE o.ReqID = SESSION_ID();
UPDATE ProjectTask t SET BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0)),
       FinishedQty = (SELECT COALESCE(SUM(d.Qty), 0) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo <> ''
                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID),
       TaskStatus = CASE WHEN EXISTS (SELECT 1 FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
                                       WHERE b.CompanyID = t.CompanyID AND b.BillNo = t.BillNo AND b.OutBillNo = ''
                                         AND d.SourceBillNo = t.SourceBillNo AND d.SourceBillTypeID = t.SourceBillTypeID)
                         THEN 1 ELSE 2 END
 WHERE t.CompanyID = :CompanyID AND t.TaskType = '6'
   AND t.BillNo = (SELECT b.BillNo FROM Box b WHERE b.CompanyID = :CompanyID AND b.BoxID = CAST(?1 AS INT))
   AND EXISTS (SELECT 1 FROM BoxDetail d WHERE d.BoxID = CAST(?1 AS INT) AND d.SourceBillNo = t.SourceBillNo
                AND d.SourceBillTypeID = t.SourceBillTypeID);

-- label: OutBoxConfrim_Result_Get
-- [StockID, filter on A (the out bill: ModifyDTM) and b (its boxes: BoxID, NewSourceBillNo)] -> the boxes shipped by
-- box: status 1 out, 2 out with its ERP bill (SysState WMS_OutStatus)
SELECT b.BoxCode, COALESCE(s.CNStateName, '') AS OutStatusName, FORMATDATETIME(A.ModifyDTM, 'yyyy-MM-dd HH:mm:ss') AS OutTime,
       COALESCE(p.PersonnelName, '') AS PersonnelName, b.SourceBillNo, b.NewSourceBillNo
  FROM OutBill A JOIN OutBillBox b ON b.CompanyID = A.CompanyID AND b.OutBillNo = A.OutBillNo
  LEFT JOIN SysState s ON s.StateFixFlag = 'WMS_OutStatus' AND s.StateId = CASE WHEN b.NewSourceBillNo > '' THEN '2' ELSE '1' END
  LEFT JOIN Personnel p ON p.CompanyID = A.CompanyID AND p.PersonnelID = A.PersonnelID
 WHERE A.CompanyID = :CompanyID AND A.StockID = ?1 AND A.Label = 'OutTran_Submit4BoxOutTran' /*$2*/
 ORDER BY A.ModifyDTM DESC, b.BoxCode;

-- label: OutBoxConfrim_Result_FinishFailed
-- [CompanyID, StockID] -> the boxes shipped by box get their ERP out bill (XS and their out bill's number); IsAsk with
-- a message when none waits for one
SELECT true AS IsAsk, 'No shipped box waits for its out bill' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM OutBillBox b JOIN OutBill A ON A.CompanyID = b.CompanyID AND A.OutBillNo = b.OutBillNo
                    WHERE b.CompanyID = ?1 AND A.StockID = ?2 AND A.Label = 'OutTran_Submit4BoxOutTran'
                      AND b.NewSourceBillNo = '');
UPDATE OutBillBox b SET NewSourceBillNo = 'XS' || SUBSTRING(b.OutBillNo, 3)
 WHERE b.CompanyID = ?1 AND b.NewSourceBillNo = ''
   AND EXISTS (SELECT 1 FROM OutBill A WHERE A.CompanyID = b.CompanyID AND A.OutBillNo = b.OutBillNo AND A.StockID = ?2
                AND A.Label = 'OutTran_Submit4BoxOutTran');

-- ---- load a vehicle (ScanLoadCarTranActivity)

-- label: WMS_LoadCar_Remember
-- [CompanyID, StockID] -> MsgList [drivers, car codes, transport persons] of the stock's earlier loads, comma-joined
SELECT COALESCE(LISTAGG(DISTINCT Driver, ',') WITHIN GROUP (ORDER BY Driver), '') AS MsgList0,
       COALESCE(LISTAGG(DISTINCT CarCode, ',') WITHIN GROUP (ORDER BY CarCode), '') AS MsgList1,
       COALESCE(LISTAGG(DISTINCT TransPers, ',') WITHIN GROUP (ORDER BY TransPers), '') AS MsgList2
  FROM LoadBill WHERE CompanyID = ?1 AND StockID = ?2;

-- label: WMS_GetLoadCarDetail
-- [CompanyID, BoxCode] -> a boxed-up box's lines by source bill, in the screen's nine columns; refuses a box loaded before
SELECT false AS IsOK, 'Box ' || ?2 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Box WHERE CompanyID = ?1 AND BoxCode = ?2 AND BillNo <> '' AND Status = '1');
SELECT false AS IsOK, 'Box ' || ?2 || ' is on ' || LoadBillNo AS Msg FROM Box
 WHERE CompanyID = ?1 AND BoxCode = ?2 AND LoadBillNo <> '';
SELECT b.CompanyID, CAST(b.BoxID AS VARCHAR) AS BoxID, b.BoxCode, b.BillNo AS WaveBillNo, d.SourceBillNo, d.SourceBillTypeID,
       COALESCE(v.VendCustName, '') AS ExchangeObject, SUM(d.Qty) AS Qty, COALESCE(st.CNStateName, d.SourceBillTypeID) AS BillTypeName
  FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID
  LEFT JOIN VendCust v ON v.CompanyID = b.CompanyID AND v.VendCustID = b.VendCustID
  LEFT JOIN SysState st ON st.StateFixFlag = 'SourceBillType' AND st.StateId = d.SourceBillTypeID
 WHERE b.CompanyID = ?1 AND b.BoxCode = ?2 AND b.BillNo <> '' AND b.Status = '1'
 GROUP BY b.CompanyID, b.BoxID, b.BoxCode, b.BillNo, d.SourceBillNo, d.SourceBillTypeID, v.VendCustName, st.CNStateName
 ORDER BY d.SourceBillNo;

-- label: WMS_LoadCarTran_Save list0
-- list0: [[CompanyID, StockID, PersonnelID, UserID, driver, car code, transport person]] -> a load bill (ZC + number)
INSERT INTO LoadBill (CompanyID, LoadBillNo, StockID, Driver, CarCode, TransPers, PersonnelID, UserID, ReqID)
VALUES (?1, 'ZC' || LPAD(CAST(NEXT VALUE FOR LoadBillSeq AS VARCHAR), 4, '0'), ?2, ?5, ?6, ?7, ?3, ?4, SESSION_ID());
-- label: WMS_LoadCarTran_Save list1
-- list1: the scanned lines [CompanyID, BoxID, BoxCode, WaveBillNo, SourceBillNo, SourceBillTypeID, ExchangeObject, Qty,
-- BillTypeName] -> the box is on the load bill; refuses a box another load bill took
SELECT false AS IsOK, 'Box ' || BoxCode || ' is on ' || LoadBillNo AS Msg FROM Box
 WHERE CompanyID = ?1 AND BoxID = CAST(?2 AS INT) AND LoadBillNo <> ''
   AND LoadBillNo <> (SELECT LoadBillNo FROM LoadBill WHERE ReqID = SESSION_ID());
UPDATE Box SET LoadBillNo = (SELECT LoadBillNo FROM LoadBill WHERE ReqID = SESSION_ID())
 WHERE CompanyID = ?1 AND BoxID = CAST(?2 AS INT);
INSERT INTO LoadBillBox (CompanyID, LoadBillNo, BoxID, BoxCode, WaveBillNo, SourceBillNo, SourceBillTypeID, ExchangeObject,
    Qty, BillTypeName)
SELECT ?1, LoadBillNo, ?2, ?3, ?4, ?5, ?6, ?7, CAST(?8 AS DECIMAL(18, 2)), ?9 FROM LoadBill WHERE ReqID = SESSION_ID();
