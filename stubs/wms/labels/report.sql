-- Labels of the report menu (m3report): task execution monitor and its bill detail, child-location quantities.
-- A stage of a project bill is its task rows of one TaskType: 0 receipt, 1 box check, 2 pick, 3 sow, 4 put away,
-- 5 box up, 11 stock check, 13 other (the hi/lo-temperature moves).

-- label: WMS_GetTaskMonitorInfo
-- [CompanyID, StockID, filter on A (ProjectBill) and B (ProjectTask)] -> one row per bill: progress (percent of the
-- task quantity finished) in all and per stage, over the task rows the filter keeps; PersonCount: who worked on it
SELECT A.StockID, A.BillNo, A.ProjectType,
       ROUND(100.0 * SUM(B.FinishedQty) / NULLIF(SUM(B.TaskQty), 0), 2) AS TotalRate,
       A.ProjectDate, SUM(B.TaskQty) AS TaskQty,
       (SELECT COUNT(DISTINCT t.PersonnelID) FROM TaskPerson t WHERE t.CompanyID = A.CompanyID AND t.BillNo = A.BillNo) AS PersonCount,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '0' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '0' THEN B.TaskQty END), 0), 2) AS RecRate,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '2' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '2' THEN B.TaskQty END), 0), 2) AS PickRate,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '3' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '3' THEN B.TaskQty END), 0), 2) AS SowingRate,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '4' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '4' THEN B.TaskQty END), 0), 2) AS UpShelfRate,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '5' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '5' THEN B.TaskQty END), 0), 2) AS RecheckRate,
       ROUND(100.0 * SUM(CASE WHEN B.TaskType = '11' THEN B.FinishedQty END) / NULLIF(SUM(CASE WHEN B.TaskType = '11' THEN B.TaskQty END), 0), 2) AS AdjustRate,
       LISTAGG(DISTINCT B.TaskType, ',') WITHIN GROUP (ORDER BY B.TaskType) AS ProjectTypeList
  FROM ProjectBill A JOIN ProjectTask B ON B.CompanyID = A.CompanyID AND B.BillNo = A.BillNo
 WHERE A.CompanyID = ?1 AND A.StockID = ?2 /*$3*/
 GROUP BY A.CompanyID, A.StockID, A.BillNo, A.ProjectType, A.ProjectDate
 ORDER BY A.BillNo DESC;

-- label: WMS_GetMgPersTaskListTable
-- [CompanyID, BillNo] -> list0..list7: who did how much of the bill's stage, and when: receipt (0), box check (1),
-- pick (2), sow (3), put away (4), box up (5), stock check (11), hi/lo temperature (13)
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '0' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '1' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '2' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '3' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '4' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '5' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '11' ORDER BY t.BegDate, t.PersonnelID;
SELECT t.PersonnelID, t.FinishedQty, t.BegDate, t.EndDate, B.ExchangeObject, B.SourceBillNo, B.SourceBillTypeID
  FROM TaskPerson t JOIN ProjectTask B ON B.CompanyID = t.CompanyID AND B.BillNo = t.BillNo AND B.RowIndex = t.RowIndex
 WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND B.TaskType = '13' ORDER BY t.BegDate, t.PersonnelID;

-- label: GetSonStorerInfo
-- [CompanyID, StockID, scanned storer code] -> the storers standing on it (ParentStorerID) with the quantity each
-- holds, as whole pieces (the screen adds them up as integers)
SELECT S.StorerCode, CAST(COALESCE((SELECT SUM(i.Qty) FROM StorerInv i WHERE i.CompanyID = S.CompanyID
       AND i.StorerID = S.StorerID), 0) AS INT) AS qty
  FROM Storer P JOIN Storer S ON S.CompanyID = P.CompanyID AND S.ParentStorerID = P.StorerID
 WHERE P.CompanyID = ?1 AND P.StockID = ?2 AND P.StorerCode = ?3
 ORDER BY S.StorerCode;
