-- Labels of the task list (m3warehouse TaskListActivity) and the task endpoints the scan screens call.

-- label: WMS_GetTaskListInfo
-- [CompanyID, PersonnelID, filter on A (ProjectBill) and B (ProjectTask), StockID]
SELECT B.TaskType, A.BillNo, B.TaskStatus, B.SourceBillNo, B.SourceBillTypeID, B.ExchangeObject,
       (SELECT COALESCE(LISTAGG(p.PersonnelName, ',') WITHIN GROUP (ORDER BY p.PersonnelName), '')
          FROM TaskPerson t JOIN Personnel p ON p.CompanyID = t.CompanyID AND p.PersonnelID = t.PersonnelID
         WHERE t.CompanyID = B.CompanyID AND t.BillNo = B.BillNo AND t.RowIndex = B.RowIndex) AS PersonList,
       B.RowIndex, B.checkType, A.ProjectDate, A.ManualBillNos, B.TaskQty, B.SourceQty, B.FinishedQty,
       COALESCE((SELECT t.FinishedQty FROM TaskPerson t WHERE t.CompanyID = B.CompanyID AND t.BillNo = B.BillNo
                  AND t.RowIndex = B.RowIndex AND t.PersonnelID = ?2), 0) AS SelfFinQty,
       B.BegDate, B.EndDate
  FROM ProjectBill A JOIN ProjectTask B ON B.CompanyID = A.CompanyID AND B.BillNo = A.BillNo
 WHERE A.CompanyID = ?1 AND (B.PersonnelID = '' OR B.PersonnelID = ?2) AND A.StockID = ?4 /*$3*/
 ORDER BY A.BillNo, B.RowIndex;

-- label: WMS_Sow_GetSowingType
-- [CompanyID, BillNo] -> Msg: how the wave is sown, its sow task's checkType: '1' by material, '3' by box or by
-- material (the worker chooses), else by box
SELECT COALESCE(MAX(checkType), '') AS Msg FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = '3';

-- label: TaskListStartTask
-- [CompanyID, BillNo, PersonnelID, RowIndex, SourceBillNo, TaskType, SourceBillTypeID, filterSQL, StockID]
SELECT false AS IsOK, 'Task ' || BillNo || ' is finished' AS Msg FROM ProjectTask
 WHERE CompanyID = ?1 AND BillNo = ?2 AND RowIndex = ?4 AND TaskStatus = 2;
UPDATE ProjectTask SET TaskStatus = 1, BegDate = COALESCE(BegDate, LOCALTIMESTAMP(0))
 WHERE CompanyID = ?1 AND BillNo = ?2 AND RowIndex = ?4;
MERGE INTO TaskPerson t USING (VALUES (?1, ?2, CAST(?4 AS INT), ?3)) v(c, b, r, p)
   ON t.CompanyID = v.c AND t.BillNo = v.b AND t.RowIndex = v.r AND t.PersonnelID = v.p
 WHEN NOT MATCHED THEN INSERT (CompanyID, BillNo, RowIndex, PersonnelID, BegDate) VALUES (v.c, v.b, v.r, v.p, LOCALTIMESTAMP(0));

-- label: TaskListFinishTask
-- [CompanyID, BillNo, PersonnelID, RowIndex]
UPDATE TaskPerson SET EndDate = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND BillNo = ?2 AND RowIndex = ?4 AND PersonnelID = ?3;
UPDATE ProjectTask SET TaskStatus = 2, EndDate = LOCALTIMESTAMP(0) WHERE CompanyID = ?1 AND BillNo = ?2 AND RowIndex = ?4;

-- label: SetFinishedTask
-- [CompanyID, ProjectBillNo, SourceBillNo, SourceBillTypeID, PersonnelID, TaskType]
UPDATE TaskPerson t SET EndDate = LOCALTIMESTAMP(0) WHERE t.CompanyID = ?1 AND t.BillNo = ?2 AND t.PersonnelID = ?5
   AND t.RowIndex IN (SELECT RowIndex FROM ProjectTask WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = ?6);
UPDATE ProjectTask SET TaskStatus = 2, EndDate = LOCALTIMESTAMP(0)
 WHERE CompanyID = ?1 AND BillNo = ?2 AND TaskType = ?6 AND (COALESCE(?3, '') = '' OR SourceBillNo = ?3);

-- label: CheckCallProjectTask
-- [PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID, calltype, sourcebillparamtype]
-- refuses a finished task; asks when others are working on it; a task nobody knows passes
SELECT false AS IsOK, 'Task ' || BillNo || ' is finished' AS Msg FROM ProjectTask
 WHERE CompanyID = :CompanyID AND BillNo = ?4 AND TaskType = ?3 AND TaskStatus = 2
   AND (COALESCE(?5, '') = '' OR SourceBillNo = ?5);
SELECT true AS IsAsk, 'Task ' || ?4 || ' is being worked on by ' || LISTAGG(DISTINCT p.PersonnelName, ', ')
       WITHIN GROUP (ORDER BY p.PersonnelName) || '. Join in?' AS Msg
  FROM ProjectTask B JOIN TaskPerson t ON t.CompanyID = B.CompanyID AND t.BillNo = B.BillNo AND t.RowIndex = B.RowIndex
  JOIN Personnel p ON p.CompanyID = t.CompanyID AND p.PersonnelID = t.PersonnelID
 WHERE B.CompanyID = :CompanyID AND B.BillNo = ?4 AND B.TaskType = ?3 AND (COALESCE(?5, '') = '' OR B.SourceBillNo = ?5)
   AND t.PersonnelID <> ?1 AND t.EndDate IS NULL
HAVING COUNT(*) > 0;

-- label: CheckFinishProjectTask
-- [PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID, sourcebillparamtype]
-- asks when the task's quantity is not all done
SELECT true AS IsAsk, 'Task ' || BillNo || ' is not complete. Finish it?' AS Msg
  FROM ProjectTask
 WHERE CompanyID = :CompanyID AND BillNo = ?4 AND TaskType = ?3 AND TaskStatus < 2 AND FinishedQty < TaskQty
   AND (COALESCE(?5, '') = '' OR SourceBillNo = ?5)
 FETCH FIRST 1 ROW ONLY;
