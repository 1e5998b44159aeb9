-- A small demo warehouse for the stand-in WMS server. Log in as demo / 123 (bound to personnel P001);
-- nobind / 123 logs in but has no personnel, which the app refuses.

INSERT INTO Company VALUES ('DEMO', 'Demo Company');
INSERT INTO Users VALUES ('U001', 'demo', 'Demo User', '123'), ('U002', 'nobind', 'Unbound User', '123');
INSERT INTO UserCompany VALUES ('U001', 'DEMO', 'P001'), ('U002', 'DEMO', '');
INSERT INTO Personnel VALUES ('DEMO', 'P001', 'Demo Worker'), ('DEMO', 'P002', 'Second Worker');
INSERT INTO ModuleRight (CompanyID, UserID, ModuleCode)
  SELECT 'DEMO', 'U001', X FROM (VALUES 'WMS_PersonTaskList', 'WMS_LookUpStorerQty', 'WMS_LoadCarTran',
    'WMS_MaterialBoxUp', 'WMS_MaterialOutConfirmBox', 'WMS_MaterialOutTran', 'WMS_MaterialPick', 'WMS_MaterialPick2',
    'WMS_MaterialSowScan', 'WMS_MaterialSowScan2', 'WMS_MaterialStoreCheck', 'WMS_MgPersGuide', 'WMS_StorerDown',
    'WMS_StorerUp', 'Wms_StoreMoveDwLog', 'Wms_StoreMoveInv', 'Wms_StoreMoveSize', 'Wms_StoreMoveUpLog') T(X);

INSERT INTO VersionInfo VALUES ('1.0', 'First version', TIMESTAMP '2024-01-01 00:00:00');

INSERT INTO SysParam VALUES ('DEMO', 'WM0008', 'Storer up/down and pick by storer', '1'),
  ('DEMO', 'WM0010', 'WM0010', '0'), ('DEMO', 'WM0014', 'Box out-transfer', '1'),
  ('DEMO', 'WM0025', 'Watch for new tasks', '1'), ('DEMO', 'WM0033', 'RFID mode', '0'),
  ('DEMO', 'WM0038', 'WM0038', '0');
INSERT INTO ERPConfig VALUES ('DEMO', 'WOS', 'OneKeyPick', '0'), ('DEMO', 'WOS', 'OneKeyReceipt', '0');
INSERT INTO SysState VALUES ('TaskType', '0', '收货'), ('TaskType', '1', '验收'), ('TaskType', '2', '拣货'),
  ('TaskType', '3', '播种'), ('TaskType', '4', '上架'), ('TaskType', '5', '装箱'), ('TaskType', '11', '盘点'),
  ('TaskType', '13', '其他'),
  ('WmsTaskStatus', '0', '未开始'), ('WmsTaskStatus', '1', '进行中'), ('WmsTaskStatus', '2', '已完成'),
  ('TaskStatus', '0', '未开始'), ('TaskStatus', '1', '进行中'), ('TaskStatus', '2', '已完成'),
  ('ProjectType', '0', '入库'), ('ProjectType', '1', '出库');

INSERT INTO Stock VALUES ('DEMO', 'S01', 'Main Warehouse');
INSERT INTO PrintPoint VALUES ('DEMO', 'S01', 'PP01', 'PRN-01');
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName) VALUES
  ('DEMO', 'S01', 'L001', 'A-01-01', 'Aisle A 1-1'), ('DEMO', 'S01', 'L002', 'A-01-02', 'Aisle A 1-2'),
  ('DEMO', 'S01', 'L003', 'B-01-01', 'Aisle B 1-1');
INSERT INTO Material (CompanyID, MaterialID, MaterialCode, MaterialName, CardID, CardName, YearNo) VALUES
  ('DEMO', 'M001', 'TS-100', 'T-Shirt', 'C1', 'Basic', '2024'), ('DEMO', 'M002', 'JN-200', 'Jeans', 'C1', 'Basic', '2024');
INSERT INTO MatSize VALUES ('Z01', 'S'), ('Z02', 'M'), ('Z03', 'L');
INSERT INTO BarCode VALUES ('DEMO', '6900000000011', 'M001', 'Z01'), ('DEMO', '6900000000012', 'M001', 'Z02'),
  ('DEMO', '6900000000013', 'M001', 'Z03'), ('DEMO', '6900000000022', 'M002', 'Z02'), ('DEMO', '6900000000023', 'M002', 'Z03');
INSERT INTO StorerInv VALUES ('DEMO', 'S01', 'L001', 'M001', 'Z01', 10), ('DEMO', 'S01', 'L001', 'M001', 'Z02', 8),
  ('DEMO', 'S01', 'L002', 'M002', 'Z02', 5), ('DEMO', 'S01', 'L003', 'M002', 'Z03', 3);

-- two open tasks dated today
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType) VALUES ('DEMO', 'PB0001', 'S01', '0'),
  ('DEMO', 'PB0002', 'S01', '1');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, SourceBillNo, SourceBillTypeID, ExchangeObject, TaskQty, SourceQty)
  VALUES ('DEMO', 'PB0001', 1, '0', 'PO0001', '1', 'Demo Supplier', 20, 20),
         ('DEMO', 'PB0002', 1, '2', 'SO0001', '2', 'Demo Customer', 6, 6);

-- stock checks for the demo worker: CK0001 by storer, CK0002 section check (ground storer G-01 holds G-01-01 and
-- G-01-02), CK0003 big/small, CK0004 online by material (T-shirts only), CK0005 online big/small by material
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName, ParentStorerID) VALUES
  ('DEMO', 'S01', 'L101', 'G-01', 'Ground 1', ''), ('DEMO', 'S01', 'L102', 'G-01-01', 'Ground 1 part 1', 'L101'),
  ('DEMO', 'S01', 'L103', 'G-01-02', 'Ground 1 part 2', 'L101');
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, CheckType, Remark) VALUES
  ('DEMO', 'CK0001', 'S01', '11', '1', 'By storer'), ('DEMO', 'CK0002', 'S01', '11', '2', 'Section'),
  ('DEMO', 'CK0003', 'S01', '11', '12', 'Big/small'), ('DEMO', 'CK0004', 'S01', '11', '1', 'By material'),
  ('DEMO', 'CK0005', 'S01', '11', '12', 'Big/small by material');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, PersonnelID, SourceBillNo, SourceBillTypeID, checkType) VALUES
  ('DEMO', 'CK0001', 1, '11', 'P001', 'PD0001', '31', '1'), ('DEMO', 'CK0002', 1, '11', 'P001', 'PD0002', '31', '2'),
  ('DEMO', 'CK0003', 1, '11', 'P001', 'PD0003', '31', '12'), ('DEMO', 'CK0004', 1, '11', 'P001', 'PD0004', '31', '1'),
  ('DEMO', 'CK0005', 1, '11', 'P001', 'PD0005', '31', '12');
INSERT INTO CheckBill (CompanyID, BillNo, CheckBound, MaterialCondition) VALUES ('DEMO', 'CK0001', '2', ''),
  ('DEMO', 'CK0002', '1', ''), ('DEMO', 'CK0003', '2', ''), ('DEMO', 'CK0004', '1', 'TS-%'), ('DEMO', 'CK0005', '0', '');
INSERT INTO CheckStorer (CompanyID, BillNo, StorerID, PersonnelID) VALUES ('DEMO', 'CK0001', 'L001', 'P001'),
  ('DEMO', 'CK0001', 'L002', 'P001'), ('DEMO', 'CK0002', 'L102', 'P001'), ('DEMO', 'CK0002', 'L103', 'P001'),
  ('DEMO', 'CK0002', 'L002', 'P001'), ('DEMO', 'CK0003', 'L001', 'P001'), ('DEMO', 'CK0003', 'L003', 'P001'),
  ('DEMO', 'CK0004', 'L001', 'P001'), ('DEMO', 'CK0004', 'L002', 'P001'), ('DEMO', 'CK0005', 'L002', 'P001'),
  ('DEMO', 'CK0005', 'L003', 'P001');

-- task list and reports: the check tasks of CK0001 (by storer) and CK0002 (section check); wave PB0101 was received
-- yesterday by Second Worker and the demo worker and is finished
MERGE INTO SysState KEY (StateFixFlag, StateId) VALUES ('ProjectType', '11', '盘点');
MERGE INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, checkType) KEY (CompanyID, BillNo, RowIndex)
  VALUES ('DEMO', 'CK0001', 1, '11', '1'), ('DEMO', 'CK0002', 1, '11', '2');
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, ProjectDate) VALUES
  ('DEMO', 'PB0101', 'S01', '0', DATEADD(DAY, -1, LOCALTIMESTAMP(0)));
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, TaskStatus, SourceBillNo, SourceBillTypeID, ExchangeObject,
  TaskQty, SourceQty, FinishedQty, BegDate, EndDate) VALUES ('DEMO', 'PB0101', 1, '0', 2, 'PO0101', '1', 'Demo Supplier',
  10, 10, 10, DATEADD(HOUR, -26, LOCALTIMESTAMP(0)), DATEADD(HOUR, -24, LOCALTIMESTAMP(0)));
INSERT INTO TaskPerson VALUES ('DEMO', 'PB0101', 1, 'P002', 6, DATEADD(HOUR, -26, LOCALTIMESTAMP(0)), DATEADD(HOUR, -24, LOCALTIMESTAMP(0))),
  ('DEMO', 'PB0101', 1, 'P001', 4, DATEADD(HOUR, -25, LOCALTIMESTAMP(0)), DATEADD(HOUR, -24, LOCALTIMESTAMP(0)));

-- receipt: wave PB0001 receives purchase arrival PO0001 (20 pieces) into boxes scanned by the worker; inbound bill
-- IN0001 is received into one box; wave PB0003 puts boxes BX0001..BX0003 away, wave PB0004 (cross-dock) sows BX0004
INSERT INTO SysParam VALUES ('DEMO', 'WM0002', 'Receive an inbound bill up to its quantities', '0');
UPDATE ProjectBill SET Remark = 'Demo receipt' WHERE CompanyID = 'DEMO' AND BillNo = 'PB0001';
INSERT INTO SourceBill VALUES ('DEMO', 'PO0001', '1', 'V001', 'Demo Supplier', 'M-0001');
INSERT INTO SourceBillDetail (CompanyID, SourceBillNo, SourceBillTypeID, Sequence, MaterialID, SizeID, Qty) VALUES
  ('DEMO', 'PO0001', '1', 1, 'M001', 'Z01', 10), ('DEMO', 'PO0001', '1', 2, 'M001', 'Z02', 6),
  ('DEMO', 'PO0001', '1', 3, 'M002', 'Z02', 4);
INSERT INTO InBill VALUES ('DEMO', 'IN0001', 'S01');
INSERT INTO InBillDetail (CompanyID, BillNo, MaterialID, SizeID, Qty) VALUES ('DEMO', 'IN0001', 'M001', 'Z03', 5),
  ('DEMO', 'IN0001', 'M002', 'Z03', 3);
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, PickType, Remark) VALUES
  ('DEMO', 'PB0003', 'S01', '0', '', 'Demo put-away'), ('DEMO', 'PB0004', 'S01', '1', '2', 'Demo sowing');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, TaskQty, SourceQty)
  VALUES ('DEMO', 'PB0003', 1, '4', 14, 14), ('DEMO', 'PB0004', 1, '3', 5, 5);
INSERT INTO Box (BoxID, CompanyID, StockID, BoxCode, BillNo) VALUES (1, 'DEMO', 'S01', 'BX0001', 'PB0003'),
  (2, 'DEMO', 'S01', 'BX0002', 'PB0003'), (3, 'DEMO', 'S01', 'BX0003', 'PB0003'), (4, 'DEMO', 'S01', 'BX0004', 'PB0004');
INSERT INTO SowTask (CompanyID, BillNo, WaveSequence, BoxID, BoxSequence, OperType, ExpStorerID, MaterialID, SizeID, Qty)
  VALUES ('DEMO', 'PB0003', 1, 1, 1, '2', 'L001', 'M001', 'Z01', 3), ('DEMO', 'PB0003', 2, 1, 2, '2', 'L001', 'M001', 'Z02', 2),
         ('DEMO', 'PB0003', 3, 1, 3, '2', 'L003', 'M002', 'Z03', 3), ('DEMO', 'PB0003', 4, 2, 1, '2', 'L002', 'M002', 'Z02', 4),
         ('DEMO', 'PB0003', 5, 3, 1, '2', 'L002', 'M001', 'Z03', 2),
         ('DEMO', 'PB0004', 1, 4, 1, '0', 'L001', 'M001', 'Z01', 2), ('DEMO', 'PB0004', 2, 4, 2, '0', 'L002', 'M002', 'Z02', 3);

-- box barcodes (downloaded by DataSynActivity): a box of 10 small T-shirts, a box of 5 medium jeans; one box retired
INSERT INTO PackageBarCode (CompanyID, PackageID, PackageBarCode, BarCode, RuleNum, AllowUsed) VALUES
  ('DEMO', 'PK01', 'BOX-TS-S-10', '6900000000011', 10, 1), ('DEMO', 'PK02', 'BOX-JN-M-5', '6900000000022', 5, 1),
  ('DEMO', 'PK03', 'BOX-OLD-1', '6900000000012', 6, 0);

-- picking and box-up: wave PB0002 picks sales orders SO0001 (Demo Customer, 6 pieces from A-01-01 and A-01-02) and
-- SO0002 (Second Customer, 2 from B-01-01), by source bill, checking a storer's stock when it is taken whole; SO0001 is
-- then boxed up (task type 5). Wave PB0005 picks by customer: Second Customer's SO0003 lies whole in basket K-01.
-- Pack-pick boxes have codes starting with PK.
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName) VALUES
  ('DEMO', 'S01', 'L004', 'S-01-01', 'Sowing 1'), ('DEMO', 'S01', 'L005', 'S-01-02', 'Sowing 2'),
  ('DEMO', 'S01', 'L006', 'K-01', 'Basket 1');
INSERT INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES
  ('DEMO', 'S01', 'L006', 'M001', 'Z03', 1), ('DEMO', 'S01', 'L006', 'M002', 'Z02', 1);
INSERT INTO VendCust VALUES ('DEMO', 'C001', 'Demo Customer', '1 Market Street', 'Mr. Lee', 'L004'),
  ('DEMO', 'C002', 'Second Customer', '2 Harbour Road', 'Ms. Chan', 'L005');
INSERT INTO SourceBill (CompanyID, SourceBillNo, SourceBillTypeID, VendCustID, VendCustName) VALUES
  ('DEMO', 'SO0001', '2', 'C001', 'Demo Customer'), ('DEMO', 'SO0002', '2', 'C002', 'Second Customer'),
  ('DEMO', 'SO0003', '2', 'C002', 'Second Customer');
UPDATE ProjectBill SET PickType = '0', SowingType = '0', CheckType = '2', Remark = 'Demo pick'
 WHERE CompanyID = 'DEMO' AND BillNo = 'PB0002';
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, PickType, SowingType, CheckType, Remark) VALUES
  ('DEMO', 'PB0005', 'S01', '1', '0', '1', '2', 'Demo pick by customer');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, SourceBillNo, SourceBillTypeID, ExchangeObject, TaskQty, SourceQty)
  VALUES ('DEMO', 'PB0002', 2, '2', 'SO0002', '2', 'Second Customer', 2, 2),
         ('DEMO', 'PB0002', 3, '5', 'SO0001', '2', 'Demo Customer', 6, 6),
         ('DEMO', 'PB0005', 1, '2', 'C002', 'L005', 'Second Customer', 2, 2);
INSERT INTO PickLine (CompanyID, BillNo, Sequence, SourceBillNo, SourceBillTypeID, ExpStorerID, MaterialID, SizeID, Qty)
  VALUES ('DEMO', 'PB0002', 1, 'SO0001', '2', 'L001', 'M001', 'Z01', 2), ('DEMO', 'PB0002', 2, 'SO0001', '2', 'L001', 'M001', 'Z02', 1),
         ('DEMO', 'PB0002', 3, 'SO0001', '2', 'L002', 'M002', 'Z02', 3), ('DEMO', 'PB0002', 4, 'SO0002', '2', 'L003', 'M002', 'Z03', 2),
         ('DEMO', 'PB0005', 1, 'SO0003', '2', 'L006', 'M001', 'Z03', 1), ('DEMO', 'PB0005', 2, 'SO0003', '2', 'L006', 'M002', 'Z02', 1);
INSERT INTO BoxPrefix VALUES ('DEMO', '3', 'PK');
-- the virtual pick offers its one-key pick
UPDATE ERPConfig SET CValue = '1' WHERE CompanyID = 'DEMO' AND OSType = 'WOS' AND CKey = 'OneKeyPick';

-- moves: sub-areas A and B with their passways; CT-01 stands on B-01-01, CT-02 waits to be put on a shelf;
-- the demo worker holds two pairs of jeans taken down; a few RFID tags (used when WM0033 is set to 1)
INSERT INTO SubArea VALUES ('DEMO', 'S01', 'SA1', 'A'), ('DEMO', 'S01', 'SA2', 'B');
INSERT INTO Passway VALUES ('DEMO', 'S01', 'PW1', 'A1'), ('DEMO', 'S01', 'PW2', 'B1');
UPDATE Storer SET SubAreaID = 'SA1', PasswayID = 'PW1' WHERE CompanyID = 'DEMO' AND StorerID IN ('L001', 'L002');
UPDATE Storer SET SubAreaID = 'SA2', PasswayID = 'PW2' WHERE CompanyID = 'DEMO' AND StorerID = 'L003';
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName, ParentStorerID, StorerKind, ExtentCode) VALUES
  ('DEMO', 'S01', 'C001', 'CT-01', 'Cart 1', 'L003', '1', '4'), ('DEMO', 'S01', 'C002', 'CT-02', 'Cart 2', '', '1', '4');
INSERT INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES
  ('DEMO', 'S01', 'C001', 'M001', 'Z02', 2), ('DEMO', 'S01', 'C002', 'M001', 'Z01', 4), ('DEMO', 'S01', 'C002', 'M002', 'Z03', 2);
INSERT INTO HandInv VALUES ('DEMO', 'S01', 'P001', 'M002', 'Z03', 2);
INSERT INTO RFIDTag (CompanyID, RFID, StorerID) VALUES ('DEMO', '690000000001100000000001', 'L001'),
  ('DEMO', '690000000001100000000002', 'L001'), ('DEMO', '690000000002200000000001', 'L002');

-- out tasks: transfer bills TB0001 (to Shop One) and TB0002 (to Shop Two) wait for their out waves, taken from shelf
-- storers (ExtentCode 0) of sub-areas A and B; boxes BX0011 and BX0012 stand at dispatch storer D-01, BX0013 at none,
-- to leave by the direct outbound
INSERT INTO SysState VALUES ('ExtentCode', '0', 'Shelf'), ('ExtentCode', '1', 'Floor'), ('ExtentCode', '4', 'Container');
INSERT INTO OtherStock VALUES ('DEMO', 'S02', 'SHOP-01', 'Shop One'), ('DEMO', 'S03', 'SHOP-02', 'Shop Two');
INSERT INTO TransferBill (CompanyID, BillNo, ManualBillNo, OutStockID, InStockID, CheckDate) VALUES
  ('DEMO', 'TB0001', 'MT-0001', 'S01', 'S02', DATEADD(DAY, -1, LOCALTIMESTAMP(0))),
  ('DEMO', 'TB0002', 'MT-0002', 'S01', 'S03', LOCALTIMESTAMP(0));
INSERT INTO TransferBillDetail VALUES ('DEMO', 'TB0001', 1, 'M001', 'Z01', 3), ('DEMO', 'TB0001', 2, 'M002', 'Z02', 2),
  ('DEMO', 'TB0002', 1, 'M002', 'Z03', 1);
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName, ExtentCode) VALUES
  ('DEMO', 'S01', 'L007', 'D-01', 'Dispatch 1', '1');
INSERT INTO Box (BoxID, CompanyID, StockID, BoxCode, StorerID) VALUES (11, 'DEMO', 'S01', 'BX0011', 'L007'),
  (12, 'DEMO', 'S01', 'BX0012', 'L007'), (13, 'DEMO', 'S01', 'BX0013', '');
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty) VALUES (11, 'M001', 'Z02', 4), (11, 'M002', 'Z02', 2),
  (12, 'M001', 'Z03', 5), (13, 'M002', 'Z03', 1);

-- EWS: pick face E-01-01 (sub-area A). Waves EW0001 and EW0002 hold open pick bills EP0001 (hot: one barcode over two
-- storers), EP0002 (single-item orders) and EP0003 (multi-item orders; the order of sowing number 2 was canceled);
-- EP0004 was picked by the demo worker and waits to be sown. Exception goods to put back; replenishment bill RB0001
-- refills E-01-01.
INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName, SubAreaID) VALUES
  ('DEMO', 'S01', 'L201', 'E-01-01', 'EWS pick face 1', 'SA1');
INSERT INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES ('DEMO', 'S01', 'L201', 'M001', 'Z01', 6);
INSERT INTO EwsWave (CompanyID, WaveBillNo, StockID, Remark) VALUES ('DEMO', 'EW0001', 'S01', 'Shop orders'),
  ('DEMO', 'EW0002', 'S01', 'Web orders');
INSERT INTO EwsPickBill (CompanyID, PickBillNo, StockID, WaveBillNo, PickBillType) VALUES
  ('DEMO', 'EP0001', 'S01', 'EW0001', '0'), ('DEMO', 'EP0002', 'S01', 'EW0001', '1'), ('DEMO', 'EP0003', 'S01', 'EW0002', '2');
INSERT INTO EwsPickBill (CompanyID, PickBillNo, StockID, WaveBillNo, PickBillType, PickBillStatus, PickUserID,
  PickPersonnelID, PickBeginTime, FinishTime) VALUES
  ('DEMO', 'EP0004', 'S01', 'EW0002', '2', '2', 'U001', 'P001', LOCALTIMESTAMP(0), LOCALTIMESTAMP(0));
INSERT INTO EwsPickDetail (CompanyID, PickBillNo, RowIndex, OrderOutNo, SowingNo, MaterialID, SizeID, PickStorerID, Qty,
  PickQty, BillStatus) VALUES
  ('DEMO', 'EP0001', 1, 'SO1001', '1', 'M001', 'Z01', 'L001', 2, 0, '0'), ('DEMO', 'EP0001', 2, 'SO1002', '2', 'M001', 'Z01', 'L201', 1, 0, '0'),
  ('DEMO', 'EP0002', 1, 'SO2001', '1', 'M001', 'Z02', 'L001', 1, 0, '0'), ('DEMO', 'EP0002', 2, 'SO2002', '2', 'M002', 'Z02', 'L002', 1, 0, '0'),
  ('DEMO', 'EP0003', 1, 'SO3001', '1', 'M001', 'Z01', 'L001', 2, 0, '0'), ('DEMO', 'EP0003', 2, 'SO3001', '1', 'M002', 'Z03', 'L003', 1, 0, '0'),
  ('DEMO', 'EP0003', 3, 'SO3002', '2', 'M001', 'Z02', 'L001', 1, 0, '1'),
  ('DEMO', 'EP0004', 1, 'SO4001', '1', 'M001', 'Z01', 'L001', 2, 2, '0'), ('DEMO', 'EP0004', 2, 'SO4002', '2', 'M001', 'Z01', 'L001', 1, 1, '0'),
  ('DEMO', 'EP0004', 3, 'SO4002', '2', 'M002', 'Z02', 'L002', 1, 1, '0');
INSERT INTO EwsException (CompanyID, StockID, MaterialID, SizeID, StorerID, Qty) VALUES
  ('DEMO', 'S01', 'M002', 'Z03', 'L003', 2), ('DEMO', 'S01', 'M001', 'Z02', 'L001', 1);
INSERT INTO EwsReplenish (CompanyID, BillNo, StockID) VALUES ('DEMO', 'RB0001', 'S01');
INSERT INTO EwsReplenishDetail (CompanyID, BillNo, RowIndex, MaterialID, SizeID, ToStorerID, Qty) VALUES
  ('DEMO', 'RB0001', 1, 'M001', 'Z02', 'L201', 3), ('DEMO', 'RB0001', 2, 'M002', 'Z02', 'L201', 2);
-- sow by material: wave PB0006 sows small T-shirts and medium jeans from sorting storer D-01 onto the customers'
-- sowing storers S-01-01 and S-01-02
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, Remark) VALUES ('DEMO', 'PB0006', 'S01', '1', 'Demo sow by material');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, TaskQty, SourceQty) VALUES ('DEMO', 'PB0006', 1, '3', 4, 4);
INSERT INTO SowTask (CompanyID, BillNo, WaveSequence, BoxSequence, OperType, OldStorerID, ExpStorerID, MaterialID, SizeID, Qty)
  VALUES ('DEMO', 'PB0006', 1, 1, '1', 'L007', 'L004', 'M001', 'Z01', 2), ('DEMO', 'PB0006', 2, 2, '1', 'L007', 'L005', 'M001', 'Z01', 1),
         ('DEMO', 'PB0006', 3, 3, '1', 'L007', 'L004', 'M002', 'Z02', 1);
-- hand-over, transport and weighing: wave PB0007 has boxed up Demo Customer's SO0004 and SO0005 (box OB0072 holds
-- goods of both) and Second Customer's SO0006; it needs an express company and a receiver. Wave PB0008's SO0008 was
-- boxed into nothing. Express companies and carts.
INSERT INTO SysState VALUES ('TaskType', '6', '出库交接'), ('WMS_OutStatus', '0', '未出库'),
  ('WMS_OutStatus', '1', '已出库未生成单据'), ('WMS_OutStatus', '2', '已出库');
INSERT INTO SourceBill (CompanyID, SourceBillNo, SourceBillTypeID, VendCustID, VendCustName) VALUES
  ('DEMO', 'SO0004', '2', 'C001', 'Demo Customer'), ('DEMO', 'SO0005', '2', 'C001', 'Demo Customer'),
  ('DEMO', 'SO0006', '2', 'C002', 'Second Customer'), ('DEMO', 'SO0008', '2', 'C002', 'Second Customer');
INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, PickType, SowingType, OutTranNeed, Remark) VALUES
  ('DEMO', 'PB0007', 'S01', '1', '0', '0', '0,1', 'Demo hand-over'), ('DEMO', 'PB0008', 'S01', '1', '0', '0', '1', 'Demo nothing boxed');
INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, SourceBillNo, SourceBillTypeID, ExchangeObject, TaskQty, SourceQty)
  VALUES ('DEMO', 'PB0007', 1, '6', 'SO0004', '2', 'Demo Customer', 3, 3), ('DEMO', 'PB0007', 2, '6', 'SO0005', '2', 'Demo Customer', 1, 1),
         ('DEMO', 'PB0007', 3, '6', 'SO0006', '2', 'Second Customer', 3, 3), ('DEMO', 'PB0008', 1, '6', 'SO0008', '2', 'Second Customer', 0, 0);
INSERT INTO Box (BoxID, CompanyID, StockID, BoxCode, BillNo, SourceBillNo, VendCustID, Weight, Status) VALUES
  (71, 'DEMO', 'S01', 'OB0071', 'PB0007', 'SO0004', 'C001', 1.2, '1'), (72, 'DEMO', 'S01', 'OB0072', 'PB0007', 'SO0004', 'C001', 0.8, '1'),
  (73, 'DEMO', 'S01', 'OB0073', 'PB0007', 'SO0006', 'C002', 1.5, '1'), (74, 'DEMO', 'S01', 'OB0074', 'PB0007', 'SO0006', 'C002', 0.5, '1');
INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID) VALUES
  (71, 'M001', 'Z01', 2, 'SO0004', '2'), (72, 'M001', 'Z02', 1, 'SO0004', '2'), (72, 'M002', 'Z02', 1, 'SO0005', '2'),
  (73, 'M001', 'Z03', 2, 'SO0006', '2'), (74, 'M002', 'Z03', 1, 'SO0006', '2');
INSERT INTO Express VALUES ('DEMO', 'E01', 'Speedy Express'), ('DEMO', 'E02', 'City Courier');
INSERT INTO Cart VALUES ('DEMO', 'S01', 'CT01', 'CART-01', 12.5), ('DEMO', 'S01', 'CT02', 'CART-02', 8);
-- an earlier vehicle load, remembered for its driver, car and transport person
INSERT INTO SysState VALUES ('SourceBillType', '2', '销售订单'), ('SourceBillType', '5', '调拨单');
INSERT INTO LoadBill (CompanyID, LoadBillNo, StockID, Driver, CarCode, TransPers, PersonnelID, UserID, CreateDTM) VALUES
  ('DEMO', 'ZC0100', 'S01', 'Driver Lee', 'YUE-B12345', 'Mr. Chan', 'P001', 'U001', DATEADD(DAY, -1, LOCALTIMESTAMP(0)));
