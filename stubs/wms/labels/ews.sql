-- Labels of the EWS module (m6ews: Main6Activity and its screens). Tables: EwsWave, EwsPickBill, EwsPickDetail
-- (view EwsPickLine), EwsException, EwsReplenish, EwsReplenishDetail (schema.sql). Storers are looked up by
-- WMS_StoreDown_CheckStoreCodeGetStoreID and StorerQueryByCode (move.sql).

-- ---- pick bills (EwsPickActivity, EwsTaskActivity)

-- label: EWMS_GetPickBill
-- [CompanyID, StockID, filter on b (bill no) or a (remark), filter on b (type), UserID, PersonnelID, begin, end]
-- -> the stock's open pick bills of waves dated in the range, unclaimed or claimed by this user
SELECT b.PickBillNo, b.WaveBillNo, a.Remark, b.PickBillType, SUM(d.Qty) AS Qty, b.PickUserID, b.PickPersonnelID
  FROM EwsPickBill b JOIN EwsWave a ON a.CompanyID = b.CompanyID AND a.WaveBillNo = b.WaveBillNo
  JOIN EwsPickDetail d ON d.CompanyID = b.CompanyID AND d.PickBillNo = b.PickBillNo
 WHERE b.CompanyID = ?1 AND b.StockID = ?2 AND b.PickBillStatus <> '2'
   AND (b.PickUserID = '' OR (b.PickUserID = ?5 AND b.PickPersonnelID = ?6))
   AND a.BillDate BETWEEN ?7 AND ?8 /*$3*/ /*$4*/
 GROUP BY b.PickBillNo, b.WaveBillNo, a.Remark, b.PickBillType, b.PickUserID, b.PickPersonnelID
 ORDER BY b.PickBillNo;

-- label: EWMS_GetPickBillByBillNo
-- [CompanyID, StockID, PickBillNo, UserID, PersonnelID] -> the scanned bill; refused when another worker claimed it
SELECT false AS IsOK, 'Pick bill ' || b.PickBillNo || ' is claimed by ' || COALESCE(p.PersonnelName, b.PickPersonnelID) AS Msg
  FROM EwsPickBill b LEFT JOIN Personnel p ON p.CompanyID = b.CompanyID AND p.PersonnelID = b.PickPersonnelID
 WHERE b.CompanyID = ?1 AND b.StockID = ?2 AND b.PickBillNo = ?3 AND b.PickUserID <> ''
   AND NOT (b.PickUserID = ?4 AND b.PickPersonnelID = ?5);
SELECT PickBillStatus, PickBillType, PickBillNo FROM EwsPickBill WHERE CompanyID = ?1 AND StockID = ?2 AND PickBillNo = ?3;

-- label: EWS_CheckPickBillStatus
-- [CompanyID, StockID, PickBillNo, UserID, PersonnelID, PickBillType]: the worker claims the bill
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsPickBill WHERE CompanyID = ?1 AND StockID = ?2 AND PickBillNo = ?3);
SELECT false AS IsOK, 'Pick bill ' || b.PickBillNo || ' is claimed by ' || COALESCE(p.PersonnelName, b.PickPersonnelID) AS Msg
  FROM EwsPickBill b LEFT JOIN Personnel p ON p.CompanyID = b.CompanyID AND p.PersonnelID = b.PickPersonnelID
 WHERE b.CompanyID = ?1 AND b.PickBillNo = ?3 AND b.PickUserID <> '' AND NOT (b.PickUserID = ?4 AND b.PickPersonnelID = ?5);
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' is picked' AS Msg FROM EwsPickBill
 WHERE CompanyID = ?1 AND PickBillNo = ?3 AND PickBillStatus = '2';
UPDATE EwsPickBill SET PickUserID = ?4, PickPersonnelID = ?5, PickBillStatus = '1',
       PickBeginTime = COALESCE(PickBeginTime, LOCALTIMESTAMP(0)), ModifyDTM = LOCALTIMESTAMP(0)
 WHERE CompanyID = ?1 AND PickBillNo = ?3;

-- label: EWS_CheckPersonnel
-- [CompanyID, StockID, PickBillNo, UserID, PersonnelID] -> IsAsk true when the bill is this worker's
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsPickBill WHERE CompanyID = ?1 AND StockID = ?2 AND PickBillNo = ?3);
SELECT PickUserID = ?4 AND PickPersonnelID = ?5 AS IsAsk FROM EwsPickBill WHERE CompanyID = ?1 AND PickBillNo = ?3;

-- label: EWS_CancelPersonnel
-- [CompanyID, StockID, PickBillNo, UserID, PersonnelID]: the worker releases his claim
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' is not claimed by you' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsPickBill WHERE CompanyID = ?1 AND StockID = ?2 AND PickBillNo = ?3
                      AND PickUserID = ?4 AND PickPersonnelID = ?5);
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' is picked' AS Msg FROM EwsPickBill
 WHERE CompanyID = ?1 AND PickBillNo = ?3 AND PickBillStatus = '2';
UPDATE EwsPickBill SET PickUserID = '', PickPersonnelID = '', PickBillStatus = '0', ModifyDTM = LOCALTIMESTAMP(0)
 WHERE CompanyID = ?1 AND PickBillNo = ?3;

-- label: EWMS_selectMyTask
-- [CompanyID, StockID, UserID, PersonnelID, filter on A (bill no, ModifyDTM), status 0 undone / 1 done / 2 all]
-- -> the stock's pick bills claimed by this worker or by nobody: orders (BillQty) and pieces (Qty), picked ones
-- (ScanBillQty: orders with no open line; ScanQty), the claiming worker
SELECT A.PickBillNo, A.PickBeginTime, A.PickBillType, COUNT(DISTINCT d.OrderOutNo) AS BillQty, SUM(d.Qty) AS Qty,
       COUNT(DISTINCT d.OrderOutNo) - COUNT(DISTINCT CASE WHEN d.PickQty < d.Qty THEN d.OrderOutNo END) AS ScanBillQty,
       SUM(d.PickQty) AS ScanQty, COALESCE(p.PersonnelName, '') AS PersonnelName
  FROM EwsPickBill A JOIN EwsPickDetail d ON d.CompanyID = A.CompanyID AND d.PickBillNo = A.PickBillNo
  LEFT JOIN Personnel p ON p.CompanyID = A.CompanyID AND p.PersonnelID = A.PickPersonnelID
 WHERE A.CompanyID = ?1 AND A.StockID = ?2 AND (A.PickUserID = '' OR (A.PickUserID = ?3 AND A.PickPersonnelID = ?4))
   AND (?6 = '2' OR (?6 = '1') = (A.PickBillStatus = '2')) /*$5*/
 GROUP BY A.PickBillNo, A.PickBeginTime, A.PickBillType, p.PersonnelName
 ORDER BY A.PickBillNo;

-- ---- hot pick (EwsHotPick2Activity)

-- label: EWMS_GetHotBillDetailList
-- [CompanyID, StockID, PickBillNo, filter on a (PickStorerID)] -> the bill's open lines summed by storer and barcode
SELECT a.BarCode, a.StorerCode, SUM(a.PickQty) AS PickQty, SUM(a.Qty) AS Qty, a.PickStorerID, a.PickStorerID AS StorerID,
       a.MaterialID, a.MaterialCode, a.SizeID, a.SizeName, a.CardID, a.YearNo
  FROM EwsPickLine a
 WHERE a.CompanyID = ?1 AND a.StockID = ?2 AND a.PickBillNo = ?3 AND a.BillStatus = '0' /*$4*/
 GROUP BY a.BarCode, a.StorerCode, a.PickStorerID, a.MaterialID, a.MaterialCode, a.SizeID, a.SizeName, a.CardID, a.YearNo
 ORDER BY a.StorerCode;

-- label: EWS_UpdateHotPickBillStatus
-- [CompanyID, PickBillNo, StorerID, StockID, BarCode, UserID, PersonnelID]: the bill's open lines of the barcode at the
-- storer are picked; their pieces leave the storer's stock
SET @need = (SELECT COALESCE(SUM(Qty - PickQty), 0) FROM EwsPickLine
              WHERE CompanyID = ?1 AND PickBillNo = ?2 AND PickStorerID = ?3 AND BarCode = ?5 AND BillStatus = '0');
SELECT false AS IsOK, 'Storer holds only ' || CAST(COALESCE(SUM(i.Qty), 0) AS INT) || ' of ' || ?5 AS Msg
  FROM BarCode c LEFT JOIN StorerInv i ON i.CompanyID = c.CompanyID AND i.StorerID = ?3 AND i.MaterialID = c.MaterialID
   AND i.SizeID = c.SizeID
 WHERE c.CompanyID = ?1 AND c.BarCode = ?5 HAVING COALESCE(SUM(i.Qty), 0) < @need;
UPDATE StorerInv i SET Qty = Qty - @need
 WHERE i.CompanyID = ?1 AND i.StorerID = ?3
   AND EXISTS (SELECT 1 FROM BarCode c WHERE c.CompanyID = ?1 AND c.BarCode = ?5 AND c.MaterialID = i.MaterialID AND c.SizeID = i.SizeID);
UPDATE EwsPickDetail d SET PickQty = Qty
 WHERE d.CompanyID = ?1 AND d.PickBillNo = ?2 AND d.PickStorerID = ?3 AND d.BillStatus = '0'
   AND EXISTS (SELECT 1 FROM BarCode c WHERE c.CompanyID = ?1 AND c.BarCode = ?5 AND c.MaterialID = d.MaterialID AND c.SizeID = d.SizeID);
UPDATE EwsPickBill SET ModifyDTM = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND PickBillNo = ?2;

-- label: EWS_FinishBillNo
-- [CompanyID, StockID, PickBillNo, UserID, PersonnelID, JSON [[Barcode, StorerID, SizeID, MaterialID, CardID, YearNo]..]]
-- the worker's bill is picked
SELECT false AS IsOK, 'Pick bill ' || ?3 || ' is not claimed by you' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsPickBill WHERE CompanyID = ?1 AND StockID = ?2 AND PickBillNo = ?3
                      AND PickUserID = ?4 AND PickPersonnelID = ?5);
UPDATE EwsPickBill SET PickBillStatus = '2', FinishTime = LOCALTIMESTAMP(0), ModifyDTM = LOCALTIMESTAMP(0), FinishList = ?6
 WHERE CompanyID = ?1 AND PickBillNo = ?3;

-- ---- single / multi pick (EwsSinglePickActivity)

-- label: EWMS_GetBillDetailList
-- [CompanyID, StockID, PickBillNo, PickBillType] -> the bill's lines in walking order (storer, sowing number);
-- BillStatus 1: the order was canceled
SELECT a.Qty, a.PickQty, a.BarCode, a.PickStorerID AS StorerID, a.StorerCode, a.SowingNo, a.SizeID, a.SizeName,
       a.MaterialID, a.MaterialCode, a.CardID, a.YearNo, '' AS tagList, a.PickBillNo, a.OrderOutNo, a.PickStorerID, a.BillStatus
  FROM EwsPickLine a
 WHERE a.CompanyID = ?1 AND a.StockID = ?2 AND a.PickBillNo = ?3 AND a.PickBillType = ?4
 ORDER BY a.StorerCode, a.SowingNo, a.RowIndex;

-- label: EWS_UpdatePickBillStatus
-- [CompanyID, PickBillNo, OrderOutNo, PickStorerID, BarCode, StockID, UserID, PersonnelID]: the order's open lines of
-- the barcode at the storer are picked and leave the storer's stock -> IsAsk true; else IsAsk false and Msg 'Canceled'
-- (the order was canceled) or 'No stock' (the storer holds too few), the texts the app compares with its own
SET @need = (SELECT COALESCE(SUM(Qty - PickQty), 0) FROM EwsPickLine
              WHERE CompanyID = ?1 AND PickBillNo = ?2 AND OrderOutNo = ?3 AND PickStorerID = ?4 AND BarCode = ?5
                AND BillStatus = '0');
SET @canceled = EXISTS (SELECT 1 FROM EwsPickLine WHERE CompanyID = ?1 AND PickBillNo = ?2 AND OrderOutNo = ?3
                          AND PickStorerID = ?4 AND BarCode = ?5 AND BillStatus = '1');
SET @stock = (SELECT COALESCE(SUM(i.Qty), 0) FROM StorerInv i JOIN BarCode c ON c.CompanyID = i.CompanyID
                 AND c.MaterialID = i.MaterialID AND c.SizeID = i.SizeID
               WHERE i.CompanyID = ?1 AND i.StorerID = ?4 AND c.BarCode = ?5);
SELECT NOT @canceled AND @stock >= @need AS IsAsk,
       CASE WHEN @canceled THEN 'Canceled' WHEN @stock < @need THEN 'No stock' ELSE '' END AS Msg;
UPDATE StorerInv i SET Qty = Qty - @need
 WHERE i.CompanyID = ?1 AND i.StorerID = ?4 AND NOT @canceled AND @stock >= @need
   AND EXISTS (SELECT 1 FROM BarCode c WHERE c.CompanyID = ?1 AND c.BarCode = ?5 AND c.MaterialID = i.MaterialID AND c.SizeID = i.SizeID);
UPDATE EwsPickDetail d SET PickQty = Qty
 WHERE d.CompanyID = ?1 AND d.PickBillNo = ?2 AND d.OrderOutNo = ?3 AND d.PickStorerID = ?4 AND d.BillStatus = '0'
   AND NOT @canceled AND @stock >= @need
   AND EXISTS (SELECT 1 FROM BarCode c WHERE c.CompanyID = ?1 AND c.BarCode = ?5 AND c.MaterialID = d.MaterialID AND c.SizeID = d.SizeID);
UPDATE EwsPickBill SET ModifyDTM = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND PickBillNo = ?2;

-- ---- sowing (EwsSowingActivity, EwsSingleSowingActivity; the sowing progress stays on the device)

-- label: EWMS_GetSowingBillList
-- [CompanyID, StockID, filter on a (wave no), filter on b (type), UserID, PersonnelID, begin, end]
-- -> picked single/multi-item bills of waves dated in the range, with their picked pieces
SELECT b.PickBillNo, b.WaveBillNo, a.Remark, b.PickBillType, SUM(d.PickQty) AS Qty, b.PickUserID, b.PickPersonnelID
  FROM EwsPickBill b JOIN EwsWave a ON a.CompanyID = b.CompanyID AND a.WaveBillNo = b.WaveBillNo
  JOIN EwsPickDetail d ON d.CompanyID = b.CompanyID AND d.PickBillNo = b.PickBillNo
 WHERE b.CompanyID = ?1 AND b.StockID = ?2 AND b.PickBillStatus = '2' AND b.PickBillType IN ('1', '2')
   AND a.BillDate BETWEEN ?7 AND ?8 /*$3*/ /*$4*/
 GROUP BY b.PickBillNo, b.WaveBillNo, a.Remark, b.PickBillType, b.PickUserID, b.PickPersonnelID
 ORDER BY b.PickBillNo;

-- label: EWMS_GetSowBillDetailList
-- [CompanyID, StockID, PickBillNo, PickBillType] -> the picked lines to sow (Qty: the pieces picked), by sowing number
SELECT a.WaveBillNo, a.BarCode, a.OrderBillNo, a.OrderType, a.PickStorerID, a.SizeID, a.MaterialID, a.CardID, a.YearNo,
       '' AS tagList, a.StorerCode, a.SowingNo, a.PickQty, a.PickQty AS Qty, a.SizeName, a.MaterialCode,
       a.PickStorerID AS StorerID, a.CompanyID, a.PickBillNo, a.OrderOutNo, a.StockID
  FROM EwsPickLine a
 WHERE a.CompanyID = ?1 AND a.StockID = ?2 AND a.PickBillNo = ?3 AND a.PickBillType = ?4 AND a.PickQty > 0
 ORDER BY a.SowingNo, a.RowIndex;

-- ---- exception goods (HandleExceptionActivity)

-- label: EWMS_checkExceptionMat
-- [CompanyID, StockID, BarCode, begin, end] -> the oldest exception goods of the barcode in the range still to put
-- back: the suggested storer, Qty left, UpQty put back
SELECT e.StorerID, s.StorerCode, e.SizeID, z.SizeName, e.MaterialID, m.MaterialCode, m.CardID, m.YearNo,
       e.Qty - e.UpQty AS Qty, e.UpQty
  FROM EwsException e JOIN BarCode c ON c.CompanyID = e.CompanyID AND c.MaterialID = e.MaterialID AND c.SizeID = e.SizeID
  JOIN Storer s ON s.CompanyID = e.CompanyID AND s.StorerID = e.StorerID
  JOIN Material m ON m.CompanyID = e.CompanyID AND m.MaterialID = e.MaterialID JOIN MatSize z ON z.SizeID = e.SizeID
 WHERE e.CompanyID = ?1 AND e.StockID = ?2 AND c.BarCode = ?3 AND e.CreateDTM BETWEEN ?4 AND ?5 AND e.Qty > e.UpQty
 ORDER BY e.CreateDTM, e.ID;

-- label: EWMS_UpExceptionMat
-- [CompanyID, StockID, BarCode, StorerCode, count, begin, end, UserID, PersonnelID, MaterialID, SizeID, CardID, YearNo,
-- StorerID, tags (JSON of RFIDCode)]: count pieces of the oldest exception goods in the range go back on the storer
SET @id = (SELECT ID FROM EwsException WHERE CompanyID = ?1 AND StockID = ?2 AND MaterialID = ?10 AND SizeID = ?11
              AND StorerID = ?14 AND CreateDTM BETWEEN ?6 AND ?7 AND Qty > UpQty ORDER BY CreateDTM, ID LIMIT 1);
SELECT false AS IsOK, 'No exception goods of ' || ?3 || ' to put on ' || ?4 AS Msg FROM DUAL WHERE @id IS NULL;
SELECT false AS IsOK, 'Only ' || CAST(Qty - UpQty AS INT) || ' of ' || ?3 || ' left to put back' AS Msg FROM EwsException
 WHERE ID = @id AND Qty - UpQty < CAST(?5 AS DECIMAL(18, 2));
UPDATE EwsException SET UpQty = UpQty + CAST(?5 AS DECIMAL(18, 2)), UpTags = ?15 WHERE ID = @id;
MERGE INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) KEY (CompanyID, StorerID, MaterialID, SizeID)
  VALUES (?1, ?2, ?14, ?10, ?11, COALESCE((SELECT Qty FROM StorerInv WHERE CompanyID = ?1 AND StorerID = ?14
          AND MaterialID = ?10 AND SizeID = ?11), 0) + CAST(?5 AS DECIMAL(18, 2)));

-- ---- replenishment (EwsClaimActivity, EwsDownReckonActivity, EwsUpReckonActivity, EwsDownCofirmAcitivity)

-- label: EWS_GetClaimBill
-- [CompanyID, StockID, begin, end, filter on a (signer, SignStatus)] -> replenishment bills dated in the range
SELECT a.BillNo, a.SignStatus, COALESCE(p.PersonnelName, '') AS PersonnelName, SUM(d.Qty) AS Qty, a.SignUserID,
       a.SignPersonnelID
  FROM EwsReplenish a JOIN EwsReplenishDetail d ON d.CompanyID = a.CompanyID AND d.BillNo = a.BillNo
  LEFT JOIN Personnel p ON p.CompanyID = a.CompanyID AND p.PersonnelID = a.SignPersonnelID
 WHERE a.CompanyID = ?1 AND a.StockID = ?2 AND a.BillDate BETWEEN ?3 AND ?4 /*$5*/
 GROUP BY a.BillNo, a.SignStatus, p.PersonnelName, a.SignUserID, a.SignPersonnelID
 ORDER BY a.BillNo;

-- label: EWS_SignClaimBill
-- [CompanyID, StockID, BillNo, UserID, PersonnelID]: the worker signs for the bill
SELECT false AS IsOK, 'Bill ' || a.BillNo || ' is signed by ' || COALESCE(p.PersonnelName, a.SignPersonnelID) AS Msg
  FROM EwsReplenish a LEFT JOIN Personnel p ON p.CompanyID = a.CompanyID AND p.PersonnelID = a.SignPersonnelID
 WHERE a.CompanyID = ?1 AND a.StockID = ?2 AND a.BillNo = ?3 AND a.SignUserID <> ''
   AND NOT (a.SignUserID = ?4 AND a.SignPersonnelID = ?5);
SELECT false AS IsOK, 'Bill ' || ?3 || ' is finished' AS Msg FROM EwsReplenish WHERE CompanyID = ?1 AND BillNo = ?3 AND SignStatus = 2;
UPDATE EwsReplenish SET SignUserID = ?4, SignPersonnelID = ?5, SignStatus = 1 WHERE CompanyID = ?1 AND StockID = ?2 AND BillNo = ?3;

-- label: EWS_ClaimCancelPersonnel
-- [CompanyID, StockID, BillNo, UserID, PersonnelID]: the worker gives the bill back
SELECT false AS IsOK, 'Bill ' || ?3 || ' is not signed by you' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsReplenish WHERE CompanyID = ?1 AND StockID = ?2 AND BillNo = ?3
                      AND SignUserID = ?4 AND SignPersonnelID = ?5);
SELECT false AS IsOK, 'Bill ' || ?3 || ' is finished' AS Msg FROM EwsReplenish WHERE CompanyID = ?1 AND BillNo = ?3 AND SignStatus = 2;
UPDATE EwsReplenish SET SignUserID = '', SignPersonnelID = '', SignStatus = 0 WHERE CompanyID = ?1 AND BillNo = ?3;

-- label: CreateTask_GetZone
-- [CompanyID, StockID] -> the stock's sub-areas to choose from (IsSelect: the choice dialog's tick)
SELECT SubAreaID, SubAreaCode AS SubAreaName, '0' AS IsSelect FROM SubArea WHERE CompanyID = ?1 AND StockID = ?2
 ORDER BY SubAreaCode;

-- label: EWS_GetReplenishDetail
-- [CompanyID, StockID, sub-areas 'id1','id2' (or '' for all), BillNo, bill type] -> the bill's lines still to take
-- down (Qty), each from the storer of the chosen sub-areas that holds most of it (other than the pick storer)
SELECT x.MaterialID, x.SizeID, m.MaterialCode, z.SizeName,
       (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = x.CompanyID AND c.MaterialID = x.MaterialID AND c.SizeID = x.SizeID) AS BarCode,
       COALESCE(s.StorerID, '') AS StorerID, COALESCE(s.StorerCode, '') AS StorerCode, 0 AS PickQty, x.Qty - x.DownQty AS Qty
  FROM (SELECT d.*, (SELECT i.StorerID FROM StorerInv i JOIN Storer t ON t.CompanyID = i.CompanyID AND t.StorerID = i.StorerID
                      WHERE i.CompanyID = d.CompanyID AND t.StockID = ?2 AND i.MaterialID = d.MaterialID AND i.SizeID = d.SizeID
                        AND i.Qty > 0 AND i.StorerID <> d.ToStorerID AND (?3 = '' OR LOCATE('''' || t.SubAreaID || '''', ?3) > 0)
                      ORDER BY i.Qty DESC, t.StorerCode LIMIT 1) AS FromStorerID
          FROM EwsReplenishDetail d WHERE d.CompanyID = ?1 AND d.BillNo = ?4 AND d.Qty > d.DownQty) x
  JOIN Material m ON m.CompanyID = x.CompanyID AND m.MaterialID = x.MaterialID JOIN MatSize z ON z.SizeID = x.SizeID
  LEFT JOIN Storer s ON s.CompanyID = x.CompanyID AND s.StorerID = x.FromStorerID
 ORDER BY x.RowIndex;

-- label: EWS_GetReplenishUpDetail
-- [CompanyID, StockID, sub-areas 'id1','id2' (or '' for all), BillNo, bill type] -> the bill's lines taken down and
-- still to put up on their pick storers of the chosen sub-areas (ExpStorerCode; also as StorerID/StorerCode)
SELECT d.MaterialID, d.SizeID, m.MaterialCode, z.SizeName,
       (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = d.CompanyID AND c.MaterialID = d.MaterialID AND c.SizeID = d.SizeID) AS BarCode,
       s.StorerCode AS ExpStorerCode, s.StorerID, s.StorerCode, 0 AS ConfirmQty, 0 AS PickQty, d.DownQty - d.UpQty AS Qty
  FROM EwsReplenishDetail d JOIN Material m ON m.CompanyID = d.CompanyID AND m.MaterialID = d.MaterialID
  JOIN MatSize z ON z.SizeID = d.SizeID JOIN Storer s ON s.CompanyID = d.CompanyID AND s.StorerID = d.ToStorerID
 WHERE d.CompanyID = ?1 AND s.StockID = ?2 AND d.BillNo = ?4 AND d.DownQty > d.UpQty
   AND (?3 = '' OR LOCATE('''' || s.SubAreaID || '''', ?3) > 0)
 ORDER BY d.RowIndex;

-- label: EWS_SubmitDowndata list1
-- list1 [[CompanyID, StockID, PersonnelID, UserID, BillNo]]: the worker's bill; list0 rows [MaterialID, SizeID, qty,
-- StorerID]: qty confirmed at the storer: put up when it is the line's pick storer, else taken down from it
SELECT false AS IsOK, 'Bill ' || ?5 || ' is not signed by you' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM EwsReplenish WHERE CompanyID = ?1 AND StockID = ?2 AND BillNo = ?5
                      AND SignUserID = ?4 AND SignPersonnelID = ?3);
UPDATE EwsReplenish SET SubmitKey = :SessionKey WHERE CompanyID = ?1 AND BillNo = ?5;
-- label: EWS_SubmitDowndata list0
SET @bill = (SELECT BillNo FROM EwsReplenish WHERE CompanyID = :CompanyID AND SubmitKey = :SessionKey);
SET @up = EXISTS (SELECT 1 FROM EwsReplenishDetail WHERE CompanyID = :CompanyID AND BillNo = @bill AND MaterialID = ?1
                     AND SizeID = ?2 AND ToStorerID = ?4);
UPDATE EwsReplenishDetail SET UpQty = UpQty + CASE WHEN @up THEN CAST(?3 AS DECIMAL(18, 2)) ELSE 0 END,
       DownQty = DownQty + CASE WHEN @up THEN 0 ELSE CAST(?3 AS DECIMAL(18, 2)) END
 WHERE CompanyID = :CompanyID AND BillNo = @bill AND MaterialID = ?1 AND SizeID = ?2
   AND RowIndex = (SELECT MIN(RowIndex) FROM EwsReplenishDetail WHERE CompanyID = :CompanyID AND BillNo = @bill
                      AND MaterialID = ?1 AND SizeID = ?2);
MERGE INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) KEY (CompanyID, StorerID, MaterialID, SizeID)
  SELECT :CompanyID, t.StockID, t.StorerID, ?1, ?2, COALESCE(i.Qty, 0)
         + CASE WHEN @up THEN 1 ELSE -1 END * CAST(?3 AS DECIMAL(18, 2))
    FROM Storer t LEFT JOIN StorerInv i ON i.CompanyID = t.CompanyID AND i.StorerID = t.StorerID AND i.MaterialID = ?1
     AND i.SizeID = ?2
   WHERE t.CompanyID = :CompanyID AND t.StorerID = ?4;
SELECT false AS IsOK, s.StorerCode || ' holds only ' || CAST(i.Qty + CAST(?3 AS DECIMAL(18, 2)) AS INT) || ' to take down' AS Msg
  FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
 WHERE i.CompanyID = :CompanyID AND i.StorerID = ?4 AND i.MaterialID = ?1 AND i.SizeID = ?2 AND i.Qty < 0;
-- label: EWS_SubmitDowndata list1
UPDATE EwsReplenish a SET SubmitKey = '', SignStatus = CASE WHEN NOT EXISTS (SELECT 1 FROM EwsReplenishDetail d
       WHERE d.CompanyID = a.CompanyID AND d.BillNo = a.BillNo AND d.UpQty < d.Qty) THEN 2 ELSE SignStatus END
 WHERE CompanyID = ?1 AND BillNo = ?5;
