-- Labels of the move menu (m2move Main2Activity and its screens; m3warehouse StorerInv, StorerMat).
-- Stock lies at storers (StorerInv), or with the worker who took it down (HandInv); no stock is reserved (UsedQty 0).
-- In RFID mode (WM0033 = 1) each piece has a tag (RFIDTag, RFIDTagView) that moves with it.

-- label: WMS_StoreDown_CheckStoreCodeGetStoreID
-- [CompanyID, PersonnelID, StockID, StorerCode] -> Msg = StorerID of a location that holds stock
SELECT false AS IsOK, 'Location ' || ?4 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?3 AND StorerCode = ?4);
SELECT false AS IsOK, 'Location ' || ?4 || ' holds no stock' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
                    WHERE s.CompanyID = ?1 AND s.StockID = ?3 AND s.StorerCode = ?4 AND i.Qty > 0);
SELECT StorerID AS Msg FROM Storer WHERE CompanyID = ?1 AND StockID = ?3 AND StorerCode = ?4;

-- label: WMS_StoreUp_CheckStoreCodeGetStoreID
-- [CompanyID, PersonnelID, StockID, StorerCode] -> Msg = StorerID
SELECT false AS IsOK, 'Location ' || ?4 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?3 AND StorerCode = ?4);
SELECT StorerID AS Msg FROM Storer WHERE CompanyID = ?1 AND StockID = ?3 AND StorerCode = ?4;

-- label: WMS_StoreDown_GetDetail
-- [CompanyID, PersonnelID, UserID, StockID, StorerCode] -> a location's stock to take down (OperType 1), with its
-- tags as a JSON array of RFIDCode (upList)
SELECT false AS IsOK, 'Location ' || ?5 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?4 AND StorerCode = ?5);
SELECT 'Location ' || ?5 || ' holds no stock' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
                    WHERE s.CompanyID = ?1 AND s.StockID = ?4 AND s.StorerCode = ?5 AND i.Qty > 0);
SELECT i.CompanyID, '1' AS OperType, i.StorerID,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID
           AND b.SizeID = i.SizeID) AS BarCode,
       i.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, i.SizeID, z.SizeName, i.Qty AS Qty,
       (SELECT '[' || LISTAGG(t.Json, ',') WITHIN GROUP (ORDER BY t.RFID) || ']' FROM RFIDTagView t
         WHERE t.CompanyID = i.CompanyID AND t.StorerID = i.StorerID AND t.MaterialID = i.MaterialID
           AND t.SizeID = i.SizeID) AS upList
  FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
  JOIN Material m ON m.CompanyID = i.CompanyID AND m.MaterialID = i.MaterialID
  JOIN MatSize z ON z.SizeID = i.SizeID
 WHERE s.CompanyID = ?1 AND s.StockID = ?4 AND s.StorerCode = ?5 AND i.Qty > 0
 ORDER BY m.MaterialCode, i.SizeID;

-- label: WMS_StoreUp_GetDetail
-- [CompanyID, PersonnelID, StockID, UserID] -> what the worker has taken down and not yet put up (OperType 2)
SELECT h.CompanyID, '2' AS OperType,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = h.CompanyID AND b.MaterialID = h.MaterialID
           AND b.SizeID = h.SizeID) AS BarCode,
       h.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, h.SizeID, z.SizeName, h.Qty
  FROM HandInv h JOIN Material m ON m.CompanyID = h.CompanyID AND m.MaterialID = h.MaterialID
  JOIN MatSize z ON z.SizeID = h.SizeID
 WHERE h.CompanyID = ?1 AND h.PersonnelID = ?2 AND h.StockID = ?3 AND h.Qty > 0
 ORDER BY m.MaterialCode, h.SizeID;

-- label: WMS_StoreInvMove_GetDetail
-- [CompanyID, PersonnelID, UserID, StockID, StorerCode] -> a location's whole stock, to move elsewhere (OperType 4)
SELECT i.CompanyID, '4' AS OperType,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID
           AND b.SizeID = i.SizeID) AS BarCode,
       i.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, i.SizeID, z.SizeName, i.Qty AS Qty
  FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
  JOIN Material m ON m.CompanyID = i.CompanyID AND m.MaterialID = i.MaterialID
  JOIN MatSize z ON z.SizeID = i.SizeID
 WHERE s.CompanyID = ?1 AND s.StockID = ?4 AND s.StorerCode = ?5 AND i.Qty > 0
 ORDER BY m.MaterialCode, i.SizeID;

-- label: WMS_GetMatSizeByBarcode
-- [CompanyID, BillNo ("" from the move screens), Barcode] -> the barcode's material and size
SELECT m.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, m.CardID, m.CardName, m.YearNo,
       z.SizeID, z.SizeName, b.BarCode AS Barcode
  FROM BarCode b JOIN Material m ON m.CompanyID = b.CompanyID AND m.MaterialID = b.MaterialID
  JOIN MatSize z ON z.SizeID = b.SizeID
 WHERE b.CompanyID = ?1 AND b.BarCode = ?3;

-- label: WMS_GetStorerQty
-- two forms. ExcuteByLabel [CompanyID, StorerID, StockID, MaterialID, SizeID] -> Msg = the available quantity;
-- GetTableByLabel [CompanyID, StockID, StorerCode, material code or barcode] (either may be "") -> stock rows, a
-- location's own and those of the containers standing on it
SELECT CAST(COALESCE((SELECT SUM(Qty) FROM StorerInv WHERE CompanyID = ?1 AND StorerID = ?2 AND StockID = ?3
                         AND MaterialID = ?4 AND SizeID = ?5), 0) AS INT) AS Msg
  FROM DUAL WHERE COALESCE(?5, '') <> '';
SELECT s.StorerID, s.StorerCode, COALESCE(p.StorerCode, '') AS ParentStorerCode, i.CompanyID, '' AS OperType,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID
           AND b.SizeID = i.SizeID) AS BarCode,
       i.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, i.SizeID, z.SizeName,
       i.Qty AS StorerQty, 0 AS UsedQty
  FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
  LEFT JOIN Storer p ON p.CompanyID = s.CompanyID AND p.StorerID = s.ParentStorerID
  JOIN Material m ON m.CompanyID = i.CompanyID AND m.MaterialID = i.MaterialID
  JOIN MatSize z ON z.SizeID = i.SizeID
 WHERE COALESCE(?5, '') = '' AND i.CompanyID = ?1 AND i.StockID = ?2 AND i.Qty > 0
   AND (COALESCE(?3, '') = '' OR s.StorerCode = ?3 OR p.StorerCode = ?3)
   AND (COALESCE(?4, '') = '' OR m.MaterialCode = ?4
        OR EXISTS (SELECT 1 FROM BarCode b WHERE b.CompanyID = i.CompanyID AND b.BarCode = ?4
                      AND b.MaterialID = i.MaterialID AND b.SizeID = i.SizeID))
 ORDER BY s.StorerCode, m.MaterialCode, i.SizeID;

-- label: WMS_GetStorer_RFID
-- [CompanyID, StorerID, Barcode] -> one row: the tags of the barcode's material and size at the storer (JSON array)
SELECT '[' || LISTAGG(t.Json, ',') WITHIN GROUP (ORDER BY t.RFID) || ']' AS TagList
  FROM RFIDTagView t JOIN BarCode b ON b.CompanyID = t.CompanyID AND b.MaterialID = t.MaterialID AND b.SizeID = t.SizeID
 WHERE t.CompanyID = ?1 AND t.StorerID = ?2 AND b.BarCode = ?3
HAVING COUNT(*) > 0;

-- label: WMS_UpdateStorerMove
-- one row a line: [CompanyID, StockID, PersonnelID, UserID, OperType, StorerID, MaterialID, MaterialCode,
-- MaterialShortName, SizeID, Qty, toStorerID] and in RFID mode [Barcode, tags (JSON array of RFIDCode)].
-- OperType 0/1: down from StorerID into the worker's hands; 2: up from his hands onto StorerID;
-- 3 (a SKU) and 4 (a location's whole stock): from StorerID to toStorerID. Tags named move with the goods
-- (and must be where the goods come from); a whole location's move takes all the line's tags.
SELECT false AS IsOK, 'Location ' || s.StorerCode || ' holds only ' || CAST(COALESCE(i.Qty, 0) AS INT)
       || ' of ' || ?8 || ' ' || z.SizeName AS Msg
  FROM Storer s JOIN MatSize z ON z.SizeID = ?10
  LEFT JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID AND i.MaterialID = ?7 AND i.SizeID = ?10
 WHERE s.CompanyID = ?1 AND s.StorerID = ?6 AND ?5 <> '2' AND COALESCE(i.Qty, 0) < CAST(?11 AS DECIMAL(18, 2));
SELECT false AS IsOK, 'You hold only ' || CAST(COALESCE(h.Qty, 0) AS INT) || ' of ' || ?8 || ' ' || z.SizeName AS Msg
  FROM MatSize z LEFT JOIN HandInv h ON h.CompanyID = ?1 AND h.StockID = ?2 AND h.PersonnelID = ?3 AND h.MaterialID = ?7
   AND h.SizeID = z.SizeID
 WHERE z.SizeID = ?10 AND ?5 = '2' AND COALESCE(h.Qty, 0) < CAST(?11 AS DECIMAL(18, 2));
SELECT false AS IsOK, 'A tag of ' || ?8 || ' is not where the goods come from' AS Msg FROM DUAL
 WHERE COALESCE(?14, '') <> '' AND ?5 <> '4'
   AND (LENGTH(?14) - LENGTH(REPLACE(?14, '"RFID":"', ''))) / 8 >
       (SELECT COUNT(*) FROM RFIDTag WHERE CompanyID = ?1 AND LOCATE('"RFID":"' || RFID || '"', ?14) > 0
           AND (?5 = '2' AND StorerID = '' AND PersonnelID = ?3 OR ?5 <> '2' AND StorerID = ?6));
UPDATE StorerInv SET Qty = Qty - CAST(?11 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND StorerID = ?6 AND MaterialID = ?7 AND SizeID = ?10 AND ?5 <> '2';
UPDATE HandInv SET Qty = Qty - CAST(?11 AS DECIMAL(18, 2))
 WHERE CompanyID = ?1 AND StockID = ?2 AND PersonnelID = ?3 AND MaterialID = ?7 AND SizeID = ?10 AND ?5 = '2';
MERGE INTO HandInv h
USING (SELECT * FROM (VALUES (?1, ?2, ?3, ?7, ?10, CAST(?11 AS DECIMAL(18, 2)))) x(c, s, p, m, z, q) WHERE ?5 IN ('0', '1')) v
   ON h.CompanyID = v.c AND h.StockID = v.s AND h.PersonnelID = v.p AND h.MaterialID = v.m AND h.SizeID = v.z
 WHEN MATCHED THEN UPDATE SET Qty = h.Qty + v.q
 WHEN NOT MATCHED THEN INSERT (CompanyID, StockID, PersonnelID, MaterialID, SizeID, Qty) VALUES (v.c, v.s, v.p, v.m, v.z, v.q);
MERGE INTO StorerInv i
USING (SELECT * FROM (VALUES (?1, ?2, CASE WHEN ?5 = '2' THEN ?6 ELSE ?12 END, ?7, ?10, CAST(?11 AS DECIMAL(18, 2))))
         x(c, s, st, m, z, q) WHERE ?5 NOT IN ('0', '1')) v
   ON i.CompanyID = v.c AND i.StorerID = v.st AND i.MaterialID = v.m AND i.SizeID = v.z
 WHEN MATCHED THEN UPDATE SET Qty = i.Qty + v.q
 WHEN NOT MATCHED THEN INSERT (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES (v.c, v.s, v.st, v.m, v.z, v.q);
UPDATE RFIDTag SET StorerID = ?12
 WHERE ?5 = '4' AND COALESCE(?14, '') <> '' AND CompanyID = ?1 AND StorerID = ?6
   AND RFID IN (SELECT RFID FROM RFIDTagView WHERE CompanyID = ?1 AND MaterialID = ?7 AND SizeID = ?10);
UPDATE RFIDTag SET StorerID = CASE WHEN ?5 IN ('0', '1') THEN '' WHEN ?5 = '2' THEN ?6 ELSE ?12 END,
       PersonnelID = CASE WHEN ?5 IN ('0', '1') THEN ?3 ELSE '' END
 WHERE COALESCE(?14, '') <> '' AND CompanyID = ?1 AND LOCATE('"RFID":"' || RFID || '"', ?14) > 0;
INSERT INTO StoreMoveLog (CompanyID, StockID, PersonnelID, UserID, OperType, StorerID, ToStorerID, MaterialID, SizeID, Qty, Tags)
VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?12, ?7, ?10, CAST(?11 AS DECIMAL(18, 2)), ?14);

-- label: StorerQueryByCode
-- [CompanyID, UserID, StockID, StorerCode] -> the storer (ExtentCode 4: a movable container; StorerKind 2: storage)
SELECT s.StorerID, s.StorerCode, s.StorerName, COALESCE(p.StorerCode, '') AS ParentStorerCode, s.ExtentCode, s.StorerKind
  FROM Storer s LEFT JOIN Storer p ON p.CompanyID = s.CompanyID AND p.StorerID = s.ParentStorerID
 WHERE s.CompanyID = ?1 AND s.StockID = ?3 AND s.StorerCode = ?4;

-- label: MoveStorerQuery4StorerUp4RFID
-- [CompanyID, UserID, StockID, StorerCode] -> the movable container
SELECT s.StorerID, s.StorerCode, s.StorerName, COALESCE(p.StorerCode, '') AS ParentStorerCode, s.ExtentCode
  FROM Storer s LEFT JOIN Storer p ON p.CompanyID = s.CompanyID AND p.StorerID = s.ParentStorerID
 WHERE s.CompanyID = ?1 AND s.StockID = ?3 AND s.StorerCode = ?4;

-- label: StorerUp_CheckInv
-- [CompanyID, StockID, StorerID] -> the container's stock (no row: empty)
SELECT StorerID, MaterialID, SizeID, Qty FROM StorerInv WHERE CompanyID = ?1 AND StockID = ?2 AND StorerID = ?3 AND Qty > 0;

-- label: RemovableStorerUp
-- [CompanyID, UserID, StockID, target StorerID, 'id1','id2',... (the containers)] -> containers put on the target
UPDATE Storer SET ParentStorerID = ?4
 WHERE CompanyID = ?1 AND StockID = ?3 AND ExtentCode = '4' AND LOCATE('''' || StorerID || '''', ?5) > 0;

-- label: RemovableStorerUp4RFID
-- [CompanyID, PersonnelID, StockID, target StorerID, 'id1',... , 'code1',...] -> containers put on the target
UPDATE Storer SET ParentStorerID = ?4
 WHERE CompanyID = ?1 AND StockID = ?3 AND ExtentCode = '4' AND LOCATE('''' || StorerID || '''', ?5) > 0;

-- label: RemovableStorerDown
-- [CompanyID, UserID, StockID, 'id1','id2',...] -> containers taken off their shelves
UPDATE Storer SET ParentStorerID = ''
 WHERE CompanyID = ?1 AND StockID = ?3 AND ExtentCode = '4' AND LOCATE('''' || StorerID || '''', ?4) > 0;

-- label: WMS_GetStorerMvData
-- [CompanyID, PersonnelID, UserID, StockID, StorerCode] -> Msg = the StorerID if it is a movable container ("" else);
-- its stock to move (OperType 7), nothing suggested yet
SELECT false AS IsOK, 'Storer ' || ?5 || ' not found' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer WHERE CompanyID = ?1 AND StockID = ?4 AND StorerCode = ?5);
SELECT false AS IsOK, 'Storer ' || ?5 || ' holds nothing' AS Msg FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
                    WHERE s.CompanyID = ?1 AND s.StockID = ?4 AND s.StorerCode = ?5 AND i.Qty > 0);
SELECT COALESCE((SELECT StorerID FROM Storer WHERE CompanyID = ?1 AND StockID = ?4 AND StorerCode = ?5
                    AND ExtentCode = '4'), '') AS Msg FROM DUAL;
SELECT '7' AS OperType, s.StorerID, '' AS ExpStorerID, '' AS ExpStorerCode,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID
           AND b.SizeID = i.SizeID) AS BarCode,
       i.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, i.SizeID, z.SizeName, 0 AS ConfirmQty,
       i.Qty AS Qty
  FROM Storer s JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID
  JOIN Material m ON m.CompanyID = i.CompanyID AND m.MaterialID = i.MaterialID
  JOIN MatSize z ON z.SizeID = i.SizeID
 WHERE s.CompanyID = ?1 AND s.StockID = ?4 AND s.StorerCode = ?5 AND i.Qty > 0
 ORDER BY m.MaterialCode, i.SizeID;

-- label: StroerMv_Calculate_Putshelf
-- list [CompanyID, StockID, SubAreaID ("" = any), ""], table0 rows [MaterialID, SizeID, Qty] -> each line with a
-- suggested shelf (in the sub-area, one that holds the same SKU first, else the first by code); none: no line
DELETE FROM StorerMvCalc WHERE SessionKey = :SessionKey;
-- label: StroerMv_Calculate_Putshelf table0
INSERT INTO StorerMvCalc (SessionKey, MaterialID, SizeID, Qty) VALUES (:SessionKey, ?, ?, CAST(? AS DECIMAL(18, 2)));
-- label: StroerMv_Calculate_Putshelf
SELECT '7' AS OperType, '' AS StorerID, x.StorerID AS ExpStorerID, x.StorerCode AS ExpStorerCode,
       (SELECT MIN(b.BarCode) FROM BarCode b WHERE b.CompanyID = ?1 AND b.MaterialID = c.MaterialID
           AND b.SizeID = c.SizeID) AS BarCode,
       c.MaterialID, m.MaterialCode, m.MaterialName AS MaterialShortName, c.SizeID, z.SizeName, 0 AS ConfirmQty, c.Qty
  FROM StorerMvCalc c JOIN Material m ON m.CompanyID = ?1 AND m.MaterialID = c.MaterialID
  JOIN MatSize z ON z.SizeID = c.SizeID
  JOIN Storer x ON x.CompanyID = ?1 AND x.StorerID = (
       SELECT s.StorerID FROM Storer s
         LEFT JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID AND i.MaterialID = c.MaterialID
          AND i.SizeID = c.SizeID AND i.Qty > 0
        WHERE s.CompanyID = ?1 AND s.StockID = ?2 AND s.StorerKind = '2' AND s.ExtentCode IN ('0', '1')
          AND (COALESCE(?3, '') = '' OR s.SubAreaID = ?3)
        ORDER BY CASE WHEN i.Qty IS NULL THEN 1 ELSE 0 END, s.StorerCode FETCH FIRST 1 ROW ONLY)
 WHERE c.SessionKey = :SessionKey
 ORDER BY x.StorerCode, m.MaterialCode, c.SizeID;
DELETE FROM StorerMvCalc WHERE SessionKey = :SessionKey;

-- label: spWMS_Inv_StorerMove2
-- list [CompanyID, StockID, from StorerID, to StorerID, "7", PersonnelID, UserID, ""],
-- table0 rows [MaterialID, MaterialCode, SizeID, SizeName, Qty] -> the lines moved
-- label: spWMS_Inv_StorerMove2 table0
SELECT false AS IsOK, 'Storer ' || s.StorerCode || ' holds only ' || CAST(COALESCE(i.Qty, 0) AS INT)
       || ' of ' || ?2 || ' ' || ?4 AS Msg
  FROM Storer s LEFT JOIN StorerInv i ON i.CompanyID = s.CompanyID AND i.StorerID = s.StorerID AND i.MaterialID = ?1
   AND i.SizeID = ?3
 WHERE s.CompanyID = :L1 AND s.StorerID = :L3 AND COALESCE(i.Qty, 0) < CAST(?5 AS DECIMAL(18, 2));
UPDATE StorerInv SET Qty = Qty - CAST(?5 AS DECIMAL(18, 2))
 WHERE CompanyID = :L1 AND StorerID = :L3 AND MaterialID = ?1 AND SizeID = ?3;
MERGE INTO StorerInv i
USING (VALUES (:L1, :L2, :L4, ?1, ?3, CAST(?5 AS DECIMAL(18, 2)))) v(c, s, st, m, z, q)
   ON i.CompanyID = v.c AND i.StorerID = v.st AND i.MaterialID = v.m AND i.SizeID = v.z
 WHEN MATCHED THEN UPDATE SET Qty = i.Qty + v.q
 WHEN NOT MATCHED THEN INSERT (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES (v.c, v.s, v.st, v.m, v.z, v.q);
INSERT INTO StoreMoveLog (CompanyID, StockID, PersonnelID, UserID, OperType, StorerID, ToStorerID, MaterialID, SizeID, Qty)
VALUES (:L1, :L2, :L6, :L7, :L5, :L3, :L4, ?1, ?3, CAST(?5 AS DECIMAL(18, 2)));

-- label: WMS_GetUpSubArea
-- [StockID] -> SubAreaCode, SubAreaID (the app appends an "all" row in this order)
SELECT SubAreaCode, SubAreaID FROM SubArea WHERE CompanyID = :CompanyID AND StockID = ? ORDER BY SubAreaCode;

-- label: WMS_GetSubAreaList
-- [StockID] -> SubAreaCode, SubAreaID
SELECT SubAreaCode, SubAreaID FROM SubArea WHERE CompanyID = :CompanyID AND StockID = ? ORDER BY SubAreaCode;

-- label: WMS_GetPassWayList
-- [StockID] -> PasswayCode, PasswayID
SELECT PasswayCode, PasswayID FROM Passway WHERE CompanyID = :CompanyID AND StockID = ? ORDER BY PasswayCode;

-- label: WMS_GetStorerListByBarcode
-- [CompanyID, StockID, SubAreaCode, PasswayCode (either may be ""), barcode] -> storers holding the barcode's
-- material and size (a container by the sub-area and passway of the shelf it stands on)
SELECT s.StorerCode, s.StorerName, i.Qty AS StorerQty
  FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
  JOIN BarCode b ON b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID AND b.SizeID = i.SizeID AND b.BarCode = ?5
  LEFT JOIN Storer p ON p.CompanyID = s.CompanyID AND p.StorerID = s.ParentStorerID
  LEFT JOIN SubArea a ON a.CompanyID = s.CompanyID AND a.SubAreaID = COALESCE(p.SubAreaID, s.SubAreaID)
  LEFT JOIN Passway w ON w.CompanyID = s.CompanyID AND w.PasswayID = COALESCE(p.PasswayID, s.PasswayID)
 WHERE i.CompanyID = ?1 AND i.StockID = ?2 AND i.Qty > 0
   AND (COALESCE(?3, '') = '' OR a.SubAreaCode = ?3) AND (COALESCE(?4, '') = '' OR w.PasswayCode = ?4)
 ORDER BY s.StorerCode;

-- label: WMS_GetStorerInv
-- [CompanyID, StockID, barcode] -> StorerCode, StorerQty of each storer holding the barcode's material and size
SELECT s.StorerCode, i.Qty AS StorerQty
  FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
  JOIN BarCode b ON b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID AND b.SizeID = i.SizeID AND b.BarCode = ?3
 WHERE i.CompanyID = ?1 AND i.StockID = ?2 AND i.Qty > 0
 ORDER BY s.StorerCode;

-- label: WMS_GetStorerMatInfo
-- [CompanyID, StockID, StorerCode, barcode] -> the barcode's material and size at the storer, to take down
SELECT m.MaterialCode, m.MaterialName AS MaterialShortName, z.SizeName, b.BarCode, i.SizeID,
       i.Qty AS StorerQty, i.StorerID, i.MaterialID
  FROM StorerInv i JOIN Storer s ON s.CompanyID = i.CompanyID AND s.StorerID = i.StorerID
  JOIN BarCode b ON b.CompanyID = i.CompanyID AND b.MaterialID = i.MaterialID AND b.SizeID = i.SizeID AND b.BarCode = ?4
  JOIN Material m ON m.CompanyID = i.CompanyID AND m.MaterialID = i.MaterialID
  JOIN MatSize z ON z.SizeID = i.SizeID
 WHERE i.CompanyID = ?1 AND i.StockID = ?2 AND s.StorerCode = ?3 AND i.Qty > 0;
