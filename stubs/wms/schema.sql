-- Tables of the stand-in WMS server (H2). Loaded first; labels/*.sql and demo.sql work on them.
-- Identifiers keep the case written here (the client reads result columns by name).

-- accounts
CREATE TABLE Company (CompanyID VARCHAR(20) PRIMARY KEY, CompanyName VARCHAR(100));
CREATE TABLE Users (UserID VARCHAR(20) PRIMARY KEY, UserCode VARCHAR(50) UNIQUE, UserName VARCHAR(100),
  UserPassword VARCHAR(100));
-- which companies a user may log in to, and the personnel he is in each (PersonnelID '' = not bound)
CREATE TABLE UserCompany (UserID VARCHAR(20), CompanyID VARCHAR(20), PersonnelID VARCHAR(20) DEFAULT '',
  PRIMARY KEY (UserID, CompanyID));
CREATE TABLE Personnel (CompanyID VARCHAR(20), PersonnelID VARCHAR(20), PersonnelName VARCHAR(100),
  PRIMARY KEY (CompanyID, PersonnelID));
CREATE TABLE Sessions (SessionKey VARCHAR(64) PRIMARY KEY, UserID VARCHAR(20), CompanyID VARCHAR(20),
  PersonnelID VARCHAR(20), IMEI VARCHAR(100), ClientVersion VARCHAR(50), LoginDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
-- module rights: ModuleCode as MainActivity.setTextViewEnabled names them (WMS_PersonTaskList, ...)
CREATE TABLE ModuleRight (CompanyID VARCHAR(20), UserID VARCHAR(20), ModuleCode VARCHAR(50),
  CanBrowse INT DEFAULT 1, CanEdit INT DEFAULT 1, PRIMARY KEY (CompanyID, UserID, ModuleCode));

-- app versions offered at login (the newest row first); the crash reports and feedback the app sends
CREATE TABLE VersionInfo (VersionNo VARCHAR(20) PRIMARY KEY, VersionInfo VARCHAR(500), ModifyDTM TIMESTAMP(0));
CREATE TABLE ClientError (ID INT AUTO_INCREMENT PRIMARY KEY, IMEI VARCHAR(100), ServerURL VARCHAR(200),
  ClientType VARCHAR(50), ClientVersion VARCHAR(50), ErrorText CLOB, FileName VARCHAR(50),
  CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE Advice (ID INT AUTO_INCREMENT PRIMARY KEY, IMEI VARCHAR(100), ServerURL VARCHAR(200),
  ClientType VARCHAR(50), ClientVersion VARCHAR(50), Content CLOB, CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));

-- parameters: ERP system parameters (WM0008, WM0025, WM0033, ...), client config keys, state names
CREATE TABLE SysParam (CompanyID VARCHAR(20), SysParaCode VARCHAR(20), SysParaName VARCHAR(100),
  SysParaValue VARCHAR(100), PRIMARY KEY (CompanyID, SysParaCode));
CREATE TABLE ERPConfig (CompanyID VARCHAR(20), OSType VARCHAR(20), CKey VARCHAR(50), CValue VARCHAR(100),
  PRIMARY KEY (CompanyID, OSType, CKey));
-- StateFixFlag: TaskType, WmsTaskStatus, TaskStatus, ProjectType
CREATE TABLE SysState (StateFixFlag VARCHAR(50), StateId VARCHAR(20), CNStateName VARCHAR(100),
  PRIMARY KEY (StateFixFlag, StateId));

-- warehouse: stocks, printers, locations (storers), materials, sizes, barcodes, stock on hand
CREATE TABLE Stock (CompanyID VARCHAR(20), StockID VARCHAR(20), StockName VARCHAR(100), PRIMARY KEY (CompanyID, StockID));
CREATE TABLE PrintPoint (CompanyID VARCHAR(20), StockID VARCHAR(20), PrintPointID VARCHAR(20),
  PrintPointCode VARCHAR(50), PRIMARY KEY (CompanyID, PrintPointID));
CREATE TABLE Storer (CompanyID VARCHAR(20), StockID VARCHAR(20), StorerID VARCHAR(20), StorerCode VARCHAR(50),
  StorerName VARCHAR(100), ParentStorerID VARCHAR(20) DEFAULT '', PRIMARY KEY (CompanyID, StorerID));
CREATE TABLE Material (CompanyID VARCHAR(20), MaterialID VARCHAR(20), MaterialCode VARCHAR(50),
  MaterialName VARCHAR(100), CardID VARCHAR(20) DEFAULT '', CardName VARCHAR(100) DEFAULT '', YearNo VARCHAR(10) DEFAULT '',
  PRIMARY KEY (CompanyID, MaterialID));
CREATE TABLE MatSize (SizeID VARCHAR(20) PRIMARY KEY, SizeName VARCHAR(50));
CREATE TABLE BarCode (CompanyID VARCHAR(20), BarCode VARCHAR(50), MaterialID VARCHAR(20), SizeID VARCHAR(20),
  PRIMARY KEY (CompanyID, BarCode));
CREATE TABLE StorerInv (CompanyID VARCHAR(20), StockID VARCHAR(20), StorerID VARCHAR(20), MaterialID VARCHAR(20),
  SizeID VARCHAR(20), Qty DECIMAL(18, 2) DEFAULT 0, PRIMARY KEY (CompanyID, StorerID, MaterialID, SizeID));

-- tasks: a project bill (alias A in client filters) has task rows (alias B) of a TaskType
-- (0 receipt, 2 pick, 3 sow, 4 put away, 5 box up, 11 check); TaskStatus 0 open, 1 started, 2 finished
CREATE TABLE ProjectBill (CompanyID VARCHAR(20), BillNo VARCHAR(30), StockID VARCHAR(20), ProjectType VARCHAR(20) DEFAULT '',
  ProjectDate TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), ManualBillNos VARCHAR(200) DEFAULT '', PRIMARY KEY (CompanyID, BillNo));
CREATE TABLE ProjectTask (CompanyID VARCHAR(20), BillNo VARCHAR(30), RowIndex INT, TaskType VARCHAR(10),
  TaskStatus INT DEFAULT 0, PersonnelID VARCHAR(20) DEFAULT '', SourceBillNo VARCHAR(30) DEFAULT '',
  SourceBillTypeID VARCHAR(20) DEFAULT '', ExchangeObject VARCHAR(100) DEFAULT '', checkType VARCHAR(10) DEFAULT '',
  TaskQty DECIMAL(18, 2) DEFAULT 0, SourceQty DECIMAL(18, 2) DEFAULT 0, FinishedQty DECIMAL(18, 2) DEFAULT 0,
  BegDate TIMESTAMP(0), EndDate TIMESTAMP(0), PRIMARY KEY (CompanyID, BillNo, RowIndex));
-- who works on a task row
CREATE TABLE TaskPerson (CompanyID VARCHAR(20), BillNo VARCHAR(30), RowIndex INT, PersonnelID VARCHAR(20),
  FinishedQty DECIMAL(18, 2) DEFAULT 0, BegDate TIMESTAMP(0), EndDate TIMESTAMP(0),
  PRIMARY KEY (CompanyID, BillNo, RowIndex, PersonnelID));

-- moves (m2move): a storer is a shelf location (StorerKind 2, ExtentCode 0/1) or a movable container
-- (ExtentCode 4) that may stand on a shelf (ParentStorerID); shelves lie in sub-areas and passways
ALTER TABLE Storer ADD COLUMN IF NOT EXISTS StorerKind VARCHAR(10) DEFAULT '2';
ALTER TABLE Storer ADD COLUMN IF NOT EXISTS ExtentCode VARCHAR(10) DEFAULT '0';
ALTER TABLE Storer ADD COLUMN IF NOT EXISTS SubAreaID VARCHAR(20) DEFAULT '';
ALTER TABLE Storer ADD COLUMN IF NOT EXISTS PasswayID VARCHAR(20) DEFAULT '';
CREATE TABLE SubArea (CompanyID VARCHAR(20), StockID VARCHAR(20), SubAreaID VARCHAR(20), SubAreaCode VARCHAR(50),
  PRIMARY KEY (CompanyID, SubAreaID));
CREATE TABLE Passway (CompanyID VARCHAR(20), StockID VARCHAR(20), PasswayID VARCHAR(20), PasswayCode VARCHAR(50),
  PRIMARY KEY (CompanyID, PasswayID));
-- goods a worker has taken down and not yet put up
CREATE TABLE HandInv (CompanyID VARCHAR(20), StockID VARCHAR(20), PersonnelID VARCHAR(20), MaterialID VARCHAR(20),
  SizeID VARCHAR(20), Qty DECIMAL(18, 2) DEFAULT 0, PRIMARY KEY (CompanyID, StockID, PersonnelID, MaterialID, SizeID));
-- RFID tags (RFID mode, WM0033 = 1): a tag is its piece's barcode and 11 more characters; it lies at a storer or,
-- taken down, with a worker (StorerID '')
CREATE TABLE RFIDTag (CompanyID VARCHAR(20), RFID VARCHAR(100), StorerID VARCHAR(20) DEFAULT '',
  PersonnelID VARCHAR(20) DEFAULT '', PRIMARY KEY (CompanyID, RFID));
-- each line of stock moved (WMS_UpdateStorerMove, spWMS_Inv_StorerMove2); OperType 0/1 down, 2 up, 3/4/7 moves
CREATE TABLE StoreMoveLog (ID INT AUTO_INCREMENT PRIMARY KEY, CompanyID VARCHAR(20), StockID VARCHAR(20),
  PersonnelID VARCHAR(20), UserID VARCHAR(20), OperType VARCHAR(10), StorerID VARCHAR(20), ToStorerID VARCHAR(20),
  MaterialID VARCHAR(20), SizeID VARCHAR(20), Qty DECIMAL(18, 2), Tags CLOB, MoveDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
-- the lines of one container-move calculation (StroerMv_Calculate_Putshelf), kept during the request
CREATE TABLE StorerMvCalc (SessionKey VARCHAR(64), MaterialID VARCHAR(20), SizeID VARCHAR(20), Qty DECIMAL(18, 2));
-- a tag with its piece's material and size, and its RFIDCode form (pojo/RFIDCode) as the app reads it
CREATE VIEW RFIDTagView AS SELECT t.CompanyID, t.RFID, t.StorerID, t.PersonnelID, b.MaterialID, b.SizeID,
  '{"RFID":"' || t.RFID || '","BoxCode":"","IsScan":"","StorerID":"' || t.StorerID || '"}' AS Json
  FROM RFIDTag t JOIN BarCode b ON b.CompanyID = t.CompanyID AND LENGTH(t.RFID) > 11
   AND b.BarCode = LEFT(t.RFID, LENGTH(t.RFID) - 11);

-- receipt, put-away and sowing (labels/receipt.sql). The scan screens' module codes and the task type each works on
-- (WMS_GetProjectBill lists the waves with an open task of that type)
CREATE TABLE ModuleTaskType (ModuleCode VARCHAR(50) PRIMARY KEY, TaskType VARCHAR(10));
INSERT INTO ModuleTaskType VALUES ('WMS_MaterialStyleRec', '0'), ('WMS_MaterialPick', '2'), ('WMS_MaterialSowScan', '3'),
  ('Wms_PutShelfLog', '4'), ('WMS_MaterialBoxUp', '5'), ('WMS_MaterialStoreCheck', '11');
-- a wave's settings: CreateBoxType '0' the system makes the receipt boxes; OverReceipt 1 receives more than expected
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS CreateBoxType VARCHAR(10) DEFAULT '1';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS OverReceipt INT DEFAULT 0;
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS InRule VARCHAR(10) DEFAULT '1';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS PickType VARCHAR(10) DEFAULT '';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS SowingType VARCHAR(10) DEFAULT '';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS Classify VARCHAR(10) DEFAULT '';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS CheckType VARCHAR(10) DEFAULT '';
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS Remark VARCHAR(200) DEFAULT '';
-- source bills a receipt wave receives (its task rows of type 0 name them); SourceBillTypeID '1' purchase arrival
CREATE TABLE SourceBill (CompanyID VARCHAR(20), SourceBillNo VARCHAR(30), SourceBillTypeID VARCHAR(20),
  VendCustID VARCHAR(20), VendCustName VARCHAR(100), ManualBillNo VARCHAR(50) DEFAULT '',
  PRIMARY KEY (CompanyID, SourceBillNo, SourceBillTypeID));
-- a source bill's lines: Qty expected, InQty received so far
CREATE TABLE SourceBillDetail (CompanyID VARCHAR(20), SourceBillNo VARCHAR(30), SourceBillTypeID VARCHAR(20),
  Sequence INT, MaterialID VARCHAR(20), SizeID VARCHAR(20), UnitID VARCHAR(20) DEFAULT 'PCS', Qty DECIMAL(18, 2),
  InQty DECIMAL(18, 2) DEFAULT 0, PRIMARY KEY (CompanyID, SourceBillNo, SourceBillTypeID, Sequence));
-- inbound bills received by bill (ScanReceiptByBillActivity): Qty expected, InQty received so far
CREATE TABLE InBill (CompanyID VARCHAR(20), BillNo VARCHAR(30), StockID VARCHAR(20), PRIMARY KEY (CompanyID, BillNo));
CREATE TABLE InBillDetail (CompanyID VARCHAR(20), BillNo VARCHAR(30), MaterialID VARCHAR(20), SizeID VARCHAR(20),
  Qty DECIMAL(18, 2), InQty DECIMAL(18, 2) DEFAULT 0, PRIMARY KEY (CompanyID, BillNo, MaterialID, SizeID));
-- boxes of received goods: of a receipt wave (BillNo) or an inbound bill (InBillNo). ReqID: the database session of the
-- request that made the box, so that the rows of one submit go into one box
CREATE TABLE Box (BoxID INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000) PRIMARY KEY, CompanyID VARCHAR(20),
  StockID VARCHAR(20), BoxCode VARCHAR(50), BillNo VARCHAR(30) DEFAULT '', InBillNo VARCHAR(30) DEFAULT '',
  PersonnelID VARCHAR(20) DEFAULT '', ReqID INT, CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
-- a box's lines, with the source bill line they were received against (none for a size the wave lacks: Materialtype 1)
CREATE TABLE BoxDetail (RowID INT AUTO_INCREMENT PRIMARY KEY, BoxID INT, MaterialID VARCHAR(20), SizeID VARCHAR(20),
  Qty DECIMAL(18, 2), SourceBillNo VARCHAR(30) DEFAULT '', SourceBillTypeID VARCHAR(20) DEFAULT '', Sequence INT,
  Materialtype VARCHAR(10) DEFAULT '');
-- what a put-away (task type 4) or sowing (3) wave does with a box's lines: OperType '2' put away, '0' sow,
-- '1' sow by material; ExpStorerID the planned location; SowQty done so far
CREATE TABLE SowTask (CompanyID VARCHAR(20), BillNo VARCHAR(30), WaveSequence INT, BoxID INT, BoxSequence INT,
  OperType VARCHAR(10), OldStorerID VARCHAR(20) DEFAULT '', ExpStorerID VARCHAR(20), MaterialID VARCHAR(20),
  SizeID VARCHAR(20), UnitID VARCHAR(20) DEFAULT 'PCS', Qty DECIMAL(18, 2), SowQty DECIMAL(18, 2) DEFAULT 0,
  PRIMARY KEY (CompanyID, BillNo, WaveSequence));

-- base data download (DataSynActivity): when a material, size or barcode last changed (invisible: the inserts
-- without a column list stay as they are); box barcodes: a box of RuleNum pieces of one barcode
ALTER TABLE Material ADD COLUMN IF NOT EXISTS ProRetailPrice DECIMAL(18, 2) INVISIBLE DEFAULT 0;
ALTER TABLE Material ADD COLUMN IF NOT EXISTS ModifyDTM TIMESTAMP(0) INVISIBLE DEFAULT LOCALTIMESTAMP(0);
ALTER TABLE MatSize ADD COLUMN IF NOT EXISTS ModifyDTM TIMESTAMP(0) INVISIBLE DEFAULT LOCALTIMESTAMP(0);
ALTER TABLE BarCode ADD COLUMN IF NOT EXISTS ModifyDTM TIMESTAMP(0) INVISIBLE DEFAULT LOCALTIMESTAMP(0);
CREATE TABLE PackageBarCode (CompanyID VARCHAR(20), PackageID VARCHAR(20), PackageBarCode VARCHAR(50),
  BarCode VARCHAR(50), RuleNum INT, Remark VARCHAR(200) DEFAULT '', AllowUsed INT DEFAULT 1,
  ModifyDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, PackageID));

-- stock checks (m5check): a check bill is a project bill (ProjectType 11, its CheckType '2' section check, '12' big/small
-- warehouse, others by storer) with a check task (TaskType 11) for the check plan it counts (the task's SourceBillNo);
-- CheckBound '2' counted offline on the handheld, '1' online by material, '0' online big/small by material;
-- ConfirmStatus '0' open; MaterialCondition the material codes an online check takes (a LIKE pattern, '' all)
CREATE TABLE CheckBill (CompanyID VARCHAR(20), BillNo VARCHAR(30), CheckBound VARCHAR(10), ConfirmStatus VARCHAR(10) DEFAULT '0',
  MaterialCondition VARCHAR(100) DEFAULT '', ModifyDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, BillNo));
INSERT INTO ModuleTaskType VALUES ('WMS_MaterialConditionStoreCheck', '11'), ('WMS_MaterialConditionStoreCheckByBig', '11'),
  ('WMS_MaterialStoreCheckByBig', '11');
-- the storers of a check bill and who counts each; Flag 2 and IsFin 1 once its count is uploaded
CREATE TABLE CheckStorer (CompanyID VARCHAR(20), BillNo VARCHAR(30), StorerID VARCHAR(20), PersonnelID VARCHAR(20),
  Flag INT DEFAULT 0, IsFin INT DEFAULT 0, ModifyDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, BillNo, StorerID));
-- the counted lines uploaded (Tags: the RFIDCode JSON of the tags counted, in RFID mode)
CREATE TABLE CheckLine (ID INT AUTO_INCREMENT PRIMARY KEY, CompanyID VARCHAR(20), StockID VARCHAR(20), BillNo VARCHAR(30),
  SourceBillNo VARCHAR(30), StorerID VARCHAR(20), BarCode VARCHAR(50), MaterialID VARCHAR(20), SizeID VARCHAR(20),
  CardID VARCHAR(20), YearNo VARCHAR(10), Qty DECIMAL(18, 2), Tags CLOB, PersonnelID VARCHAR(20), UserID VARCHAR(20),
  CheckDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));

-- out: picking and box-up (labels/pick.sql). Trading partners, each customer with the sowing storer its picked goods go
-- to; an outbound source bill (SourceBill) names its customer. A wave picked by customer (SowingType 1) has one task row
-- per customer: SourceBillNo the VendCustID, SourceBillTypeID the sowing StorerID (what the pick screens send for them)
CREATE TABLE VendCust (CompanyID VARCHAR(20), VendCustID VARCHAR(20), VendCustName VARCHAR(100),
  VendCustAddress VARCHAR(200) DEFAULT '', LinkMan VARCHAR(50) DEFAULT '', SowingStorerID VARCHAR(20) DEFAULT '',
  PRIMARY KEY (CompanyID, VendCustID));
INSERT INTO ModuleTaskType VALUES ('WMS_MaterialPick_Cust', '2'), ('WMS_MaterialPick2', '2'), ('WMS_MaterialPick3', '2'),
  ('WMS_MaterialBoxUp_Cust', '5');
-- a pick wave's lines: Qty of a size to take from storer ExpStorerID for a source bill; PickQty taken so far
CREATE TABLE PickLine (CompanyID VARCHAR(20), BillNo VARCHAR(30), Sequence INT, SourceBillNo VARCHAR(30),
  SourceBillTypeID VARCHAR(20), ExpStorerID VARCHAR(20), MaterialID VARCHAR(20), SizeID VARCHAR(20),
  UnitID VARCHAR(20) DEFAULT 'PCS', Qty DECIMAL(18, 2), PickQty DECIMAL(18, 2) DEFAULT 0,
  PRIMARY KEY (CompanyID, BillNo, Sequence));
-- each pick submitted (BoxCode: the box it was packed into by the pack pick)
CREATE TABLE PickLog (ID INT AUTO_INCREMENT PRIMARY KEY, CompanyID VARCHAR(20), BillNo VARCHAR(30), Sequence INT,
  StorerID VARCHAR(20), MaterialID VARCHAR(20), SizeID VARCHAR(20), Qty DECIMAL(18, 2), BoxCode VARCHAR(50) DEFAULT '',
  PersonnelID VARCHAR(20), UserID VARCHAR(20), Label VARCHAR(50), PickDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
-- a pick line as the screens read it: customer, sowing storer, codes and names, the first barcode, DifQty left to pick
CREATE VIEW PickLineView AS SELECT L.CompanyID, L.BillNo, L.Sequence, L.SourceBillNo, L.SourceBillTypeID,
  L.ExpStorerID, S.StorerCode AS ExpStorerCode, COALESCE(P.StorerCode, '') AS ParentStorerCode,
  COALESCE(B.VendCustID, '') AS VendCustID, COALESCE(V.VendCustName, '') AS VendCustName,
  COALESCE(V.VendCustAddress, '') AS VendCustAddress, COALESCE(V.SowingStorerID, '') AS SowingStorerID,
  L.MaterialID, M.MaterialCode, M.MaterialName AS MaterialShortName, L.UnitID, L.SizeID, Z.SizeName,
  (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = L.CompanyID AND c.MaterialID = L.MaterialID
      AND c.SizeID = L.SizeID) AS BarCode, L.Qty, L.PickQty, L.Qty - L.PickQty AS DifQty
  FROM PickLine L JOIN Storer S ON S.CompanyID = L.CompanyID AND S.StorerID = L.ExpStorerID
  LEFT JOIN Storer P ON P.CompanyID = S.CompanyID AND P.StorerID = S.ParentStorerID
  LEFT JOIN SourceBill B ON B.CompanyID = L.CompanyID AND B.SourceBillNo = L.SourceBillNo
   AND B.SourceBillTypeID = L.SourceBillTypeID
  LEFT JOIN VendCust V ON V.CompanyID = B.CompanyID AND V.VendCustID = B.VendCustID
  JOIN Material M ON M.CompanyID = L.CompanyID AND M.MaterialID = L.MaterialID
  JOIN MatSize Z ON Z.SizeID = L.SizeID;
-- boxes of picked goods, of a wave (BillNo): made by the box-up (BoxCode OB + BoxID, ReqID its request) or named by the
-- pack pick; Status '0' still filled, '1' boxed up. BoxPrefix: the codes a box of a type may have (type 3 pack pick)
ALTER TABLE Box ADD COLUMN IF NOT EXISTS SourceBillNo VARCHAR(30) DEFAULT '';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS VendCustID VARCHAR(20) DEFAULT '';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS SowingStorerID VARCHAR(20) DEFAULT '';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS Weight DECIMAL(18, 3) DEFAULT 0;
ALTER TABLE Box ADD COLUMN IF NOT EXISTS Status VARCHAR(10) DEFAULT '1';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS PrintPointID VARCHAR(20) DEFAULT '';
CREATE TABLE BoxPrefix (CompanyID VARCHAR(20), BoxType VARCHAR(10), Prefix VARCHAR(20), PRIMARY KEY (CompanyID, BoxType, Prefix));

-- out: tasks (labels/out.sql). Stocks outside the warehouse system (shops, other warehouses) that goods are
-- transferred to; transfer bills (alias a in client filters) from a warehouse stock (OutStockID) to one of them,
-- checked on CheckDate: an out wave is made from a bill (WaveBillNo; ReqID the request that made it), or its goods
-- leave at once in boxes (ByBox 1, the direct outbound of boxes)
CREATE TABLE OtherStock (CompanyID VARCHAR(20), StockID VARCHAR(20), StockCode VARCHAR(50), StockName VARCHAR(100),
  PRIMARY KEY (CompanyID, StockID));
CREATE TABLE TransferBill (CompanyID VARCHAR(20), BillNo VARCHAR(30), BillTypeID VARCHAR(20) DEFAULT '5',
  ManualBillNo VARCHAR(50) DEFAULT '', OutStockID VARCHAR(20), InStockID VARCHAR(20),
  CheckDate TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), ByBox INT DEFAULT 0, Remark VARCHAR(200) DEFAULT '',
  WaveBillNo VARCHAR(30) DEFAULT '', ReqID INT, PersonnelID VARCHAR(20) DEFAULT '', UserID VARCHAR(20) DEFAULT '',
  PRIMARY KEY (CompanyID, BillNo));
CREATE TABLE TransferBillDetail (CompanyID VARCHAR(20), BillNo VARCHAR(30), Sequence INT, MaterialID VARCHAR(20),
  SizeID VARCHAR(20), Qty DECIMAL(18, 2), PRIMARY KEY (CompanyID, BillNo, Sequence));
CREATE SEQUENCE OutWaveSeq;
CREATE SEQUENCE TransferBillSeq;
-- a box may stand at a storer (StorerID); TransferBillNo: the transfer bill it left with by the direct outbound
ALTER TABLE Box ADD COLUMN IF NOT EXISTS StorerID VARCHAR(20) DEFAULT '';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS TransferBillNo VARCHAR(30) DEFAULT '';

-- EWS (m6ews). Pick bills (alias b in client filters) of a wave (alias a: EwsWave, with the remark), each line one
-- piece kind of one outbound order (OrderOutNo, sowing number SowingNo) to pick at PickStorerID. PickBillType 0 hot
-- (one barcode over many storers), 1 single-item orders, 2 multi-item orders; PickBillStatus 0 open, 1 claimed by
-- PickUserID/PickPersonnelID, 2 picked (FinishList: the JSON list the app sends at the end); line BillStatus 0 open,
-- 1 the order was canceled
CREATE TABLE EwsWave (CompanyID VARCHAR(20), WaveBillNo VARCHAR(30), StockID VARCHAR(20), Remark VARCHAR(200) DEFAULT '',
  BillDate TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, WaveBillNo));
CREATE TABLE EwsPickBill (CompanyID VARCHAR(20), PickBillNo VARCHAR(30), StockID VARCHAR(20), WaveBillNo VARCHAR(30),
  PickBillType VARCHAR(10), PickBillStatus VARCHAR(10) DEFAULT '0', PickUserID VARCHAR(20) DEFAULT '',
  PickPersonnelID VARCHAR(20) DEFAULT '', PickBeginTime TIMESTAMP(0), FinishTime TIMESTAMP(0), FinishList CLOB DEFAULT '',
  ModifyDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, PickBillNo));
CREATE TABLE EwsPickDetail (CompanyID VARCHAR(20), PickBillNo VARCHAR(30), RowIndex INT, OrderOutNo VARCHAR(30),
  OrderBillNo VARCHAR(30) DEFAULT '', OrderType VARCHAR(10) DEFAULT '', SowingNo VARCHAR(10) DEFAULT '',
  MaterialID VARCHAR(20), SizeID VARCHAR(20), PickStorerID VARCHAR(20), Qty DECIMAL(18, 2), PickQty DECIMAL(18, 2) DEFAULT 0,
  BillStatus VARCHAR(10) DEFAULT '0', PRIMARY KEY (CompanyID, PickBillNo, RowIndex));
-- a pick line with its bill, wave, material, size, barcode and storer
CREATE VIEW EwsPickLine AS SELECT d.*, b.StockID, b.WaveBillNo, b.PickBillType, b.PickBillStatus, m.MaterialCode,
  m.CardID, m.YearNo, z.SizeName, s.StorerCode,
  (SELECT MIN(c.BarCode) FROM BarCode c WHERE c.CompanyID = d.CompanyID AND c.MaterialID = d.MaterialID AND c.SizeID = d.SizeID) AS BarCode
  FROM EwsPickDetail d JOIN EwsPickBill b ON b.CompanyID = d.CompanyID AND b.PickBillNo = d.PickBillNo
  JOIN Material m ON m.CompanyID = d.CompanyID AND m.MaterialID = d.MaterialID JOIN MatSize z ON z.SizeID = d.SizeID
  JOIN Storer s ON s.CompanyID = d.CompanyID AND s.StorerID = d.PickStorerID;
-- exception goods to put back on a shelf (e.g. picked for a canceled order); StorerID is the suggested storer;
-- UpTags: the RFID tags of the last put-back (JSON list of RFIDCode)
CREATE TABLE EwsException (ID INT AUTO_INCREMENT PRIMARY KEY, CompanyID VARCHAR(20), StockID VARCHAR(20),
  MaterialID VARCHAR(20), SizeID VARCHAR(20), StorerID VARCHAR(20), Qty DECIMAL(18, 2), UpQty DECIMAL(18, 2) DEFAULT 0,
  UpTags CLOB DEFAULT '', CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
-- replenishment bills (alias a): SignStatus 0 unsigned, 1 signed by SignUserID/SignPersonnelID, 2 finished; a line
-- refills the pick storer ToStorerID: taken down (DownQty) from storage storers, then put up (UpQty) on ToStorerID
CREATE TABLE EwsReplenish (CompanyID VARCHAR(20), BillNo VARCHAR(30), StockID VARCHAR(20),
  BillDate TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), SignStatus INT DEFAULT 0, SignUserID VARCHAR(20) DEFAULT '',
  SignPersonnelID VARCHAR(20) DEFAULT '', SubmitKey VARCHAR(64) DEFAULT '', PRIMARY KEY (CompanyID, BillNo));
CREATE TABLE EwsReplenishDetail (CompanyID VARCHAR(20), BillNo VARCHAR(30), RowIndex INT, MaterialID VARCHAR(20),
  SizeID VARCHAR(20), ToStorerID VARCHAR(20), Qty DECIMAL(18, 2), DownQty DECIMAL(18, 2) DEFAULT 0,
  UpQty DECIMAL(18, 2) DEFAULT 0, PRIMARY KEY (CompanyID, BillNo, RowIndex));

-- out: hand-over, transport and weighing (labels/out.sql, labels/transport.sql). A wave's boxed-up goods (Box.BillNo
-- the wave) are handed over, with an out-transfer task (type 6) per source bill, by source bill or by wave, or
-- shipped by box to their customer (Box.VendCustID): each time an out bill (alias A in client filters; ReqID the
-- request that made it) of the boxes it took (alias b; a box shipped by box gets its ERP out bill NewSourceBillNo
-- later: SysState WMS_OutStatus '1' out, '2' out with its bill). OutTranNeed: what a wave's hand-over needs, '0' an express company,
-- '1' a receiver (a comma list).
INSERT INTO ModuleTaskType VALUES ('WMS_MaterialOutTran', '6'), ('WMS_MaterialOutTranByWave', '6');
ALTER TABLE ProjectBill ADD COLUMN IF NOT EXISTS OutTranNeed VARCHAR(20) DEFAULT '1';
ALTER TABLE Box ADD COLUMN IF NOT EXISTS OutBillNo VARCHAR(30) DEFAULT '';
CREATE TABLE Express (CompanyID VARCHAR(20), VendCustID VARCHAR(20), VendCustName VARCHAR(100),
  PRIMARY KEY (CompanyID, VendCustID));
CREATE TABLE OutBill (CompanyID VARCHAR(20), OutBillNo VARCHAR(30), StockID VARCHAR(20), Label VARCHAR(50),
  WaveBillNo VARCHAR(30) DEFAULT '', SourceBillNo VARCHAR(30) DEFAULT '', SourceBillTypeID VARCHAR(20) DEFAULT '',
  ObjectID VARCHAR(20) DEFAULT '', ObjectName VARCHAR(100) DEFAULT '', Receiver VARCHAR(50) DEFAULT '',
  ExpressID VARCHAR(20) DEFAULT '', ExpressBillNo VARCHAR(50) DEFAULT '', PersonnelID VARCHAR(20), UserID VARCHAR(20),
  ReqID INT, ModifyDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, OutBillNo));
CREATE TABLE OutBillBox (CompanyID VARCHAR(20), OutBillNo VARCHAR(30), BoxID VARCHAR(20), BoxCode VARCHAR(50),
  SourceBillNo VARCHAR(30) DEFAULT '', SourceBillTypeID VARCHAR(20) DEFAULT '', Qty DECIMAL(18, 2) DEFAULT 0,
  NewSourceBillNo VARCHAR(30) DEFAULT '');
CREATE SEQUENCE OutBillSeq;
CREATE SEQUENCE ErpOutBillSeq;
-- the given SQL of the box shipping's results uses SQL Server's isnull
CREATE ALIAS IF NOT EXISTS ISNULL AS 'String isnull(String a, String b) { return a != null ? a : b; }';
-- vehicles loaded with boxes: a load bill (driver, car, transport person) and the box lines it took
CREATE TABLE LoadBill (CompanyID VARCHAR(20), LoadBillNo VARCHAR(30), StockID VARCHAR(20), Driver VARCHAR(50),
  CarCode VARCHAR(50), TransPers VARCHAR(50), PersonnelID VARCHAR(20), UserID VARCHAR(20), ReqID INT,
  CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, LoadBillNo));
CREATE TABLE LoadBillBox (CompanyID VARCHAR(20), LoadBillNo VARCHAR(30), BoxID VARCHAR(20), BoxCode VARCHAR(50),
  WaveBillNo VARCHAR(30), SourceBillNo VARCHAR(30), SourceBillTypeID VARCHAR(20), ExchangeObject VARCHAR(100),
  Qty DECIMAL(18, 2), BillTypeName VARCHAR(50));
CREATE SEQUENCE LoadBillSeq;
-- weighing shipments: carts of known weight; a weigh bill per wave and consignee (ConsigneeType '1' a customer), a
-- line per weighing (net weight and boxes)
CREATE TABLE Cart (CompanyID VARCHAR(20), StockID VARCHAR(20), CartID VARCHAR(20), CartCode VARCHAR(50),
  Weight DECIMAL(18, 3), PRIMARY KEY (CompanyID, CartID));
CREATE TABLE WeightBill (CompanyID VARCHAR(20), BillNo VARCHAR(30), StockID VARCHAR(20), WaveBillNo VARCHAR(30),
  ConsigneeID VARCHAR(20), ConsigneeType VARCHAR(10), SourceBoxCount INT, UserID VARCHAR(20),
  CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY (CompanyID, BillNo));
CREATE TABLE WeightDetail (CompanyID VARCHAR(20), BillNo VARCHAR(30), Sequence INT, BoxCount INT, Weight DECIMAL(18, 3),
  CartID VARCHAR(20) DEFAULT '', UserID VARCHAR(20), CreateDTM TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0),
  PRIMARY KEY (CompanyID, BillNo, Sequence));
CREATE SEQUENCE WeightBillSeq;
-- LoadBillNo: the load bill that put the box on a vehicle
ALTER TABLE Box ADD COLUMN IF NOT EXISTS LoadBillNo VARCHAR(30) DEFAULT '';
