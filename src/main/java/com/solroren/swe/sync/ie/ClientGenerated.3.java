package com.solroren.swe.sync.ie;

import android.content.Context;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;

import java.util.HashSet;
import java.util.Set;

/**
 * Static export routine. All of the work is SQL sent through ISQLiteDatabase, reading from the
 * main schema and writing to the exp schema.
 */
public class ClientGenerated {

    /**
     * Builds the export copy in the exp schema from main rows whose version is curVersion()+1 and
     * whose SyncStatus bit 4 is clear. Each bit group in mods turns on a block. A block marks its
     * tables with bit 2, records their names in listCnsTbls and copies the rows into exp tables of
     * the same name. Afterwards SyncStatus is reset for every table in tablesToExport. With mods =
     * 0 only #prefs is built, nothing is marked, copied or reset, and progress still ends at 100.
     * The creates have no "if not exists", so the exp schema must not already hold these tables
     * when the call starts.
     */
    public static void execExport(Context context, int mods, int cnsMods, ISQLiteDatabase db, ProgressTreeBase progressTree) {
        initLocaleStrings(context);

        mobilePrepare(db, progressTree.getSubProgress(0.2D));

        // The table name starts with '#', which is why it is bracket-quoted. The create has no "if
        // not exists", so exp must not already contain #prefs. Each insert below stores the value
        // from tblPreferences or, when the scalar subquery yields NULL, the default given as the
        // second ifnull argument.
        db.execBatch("create table exp.[#prefs](pref_id int, prefValue char)");
        // The scalar subquery yields NULL both when no row has this pref_id and when the stored
        // prefValue is NULL. Either way the default '14' is stored. If several rows match, SQLite
        // uses the first one returned.
        db.execBatch("insert into exp.[#prefs] values(6,ifnull((select prefValue from tblPreferences where pref_id=6), '14'))");
        db.execBatch("insert into exp.[#prefs] values(52,ifnull((select prefValue from tblPreferences where pref_id=52), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-19,ifnull((select prefValue from tblPreferences where pref_id=-19), '7'))");
        db.execBatch("insert into exp.[#prefs] values(-20,ifnull((select prefValue from tblPreferences where pref_id=-20), '1900-01-01'))");
        db.execBatch("insert into exp.[#prefs] values(111,ifnull((select prefValue from tblPreferences where pref_id=111), '2'))");
        db.execBatch("insert into exp.[#prefs] values(17,ifnull((select prefValue from tblPreferences where pref_id=17), '14'))");
        db.execBatch("insert into exp.[#prefs] values(48,ifnull((select prefValue from tblPreferences where pref_id=48), '14'))");
        db.execBatch("insert into exp.[#prefs] values(-17,ifnull((select prefValue from tblPreferences where pref_id=-17), '2100-01-01'))");
        db.execBatch("insert into exp.[#prefs] values(-656,ifnull((select prefValue from tblPreferences where pref_id=-656), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-657,ifnull((select prefValue from tblPreferences where pref_id=-657), '-1'))");
        db.execBatch("insert into exp.[#prefs] values(-655,ifnull((select prefValue from tblPreferences where pref_id=-655), ''))");
        db.execBatch("insert into exp.[#prefs] values(-1008,ifnull((select prefValue from tblPreferences where pref_id=-1008), '0'))");
        db.execBatch("insert into exp.[#prefs] values(-20000,ifnull((select prefValue from tblPreferences where pref_id=-20000), '1'))");

        // tables whose rows were marked as "being sent" during this export
        Set<String> listCnsTbls = new HashSet<>();

        // outFlags is just bit 0x1 of mods, so it is either 0 or 1.
        int outFlags = mods & 1;
        if (outFlags != 0) {
            if (outFlags != 0) {
                // Marking keeps bit 8, sets bit 2 and clears every other bit. For example, 9 (8|1)
                // becomes (9&8)|2 = 10, and 3 becomes 2. Rows with bit 4 set are excluded here and
                // by every copy below, so they are neither marked nor exported in this run. The
                // update changes neither version nor bit 4, so the copy that follows selects the
                // same rows that were marked. Running it a second time is a no-op: (10&8)|2 = 10.
                db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutlets");
                // Child rows are marked only when their parent outlet also has version
                // curVersion()+1 and bit 4 clear. The rowid subquery applies that parent filter to
                // a single-table update. This is narrower than the marking in the exchFlags block,
                // which marks the same tables with no parent join.
                db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletCoordinates s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletCoordinates");
                db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletOrderHTmpl s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletOrderHTmpl");
                db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletPOS s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblOutletPOS");
                db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRepairs s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRepairs");
                db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForDeinstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForDeinstall");
                db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForInstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForInstall");
                // Movement requests are tied to an outlet through Ol_IdFrom only. Ol_IdTo plays no
                // part in choosing which rows are marked.
                db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForMovement s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_IdFrom) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
                listCnsTbls.add("tblPOSRequestForMovement");
                // Outlet custom fields have no version filter of their own. They are copied for
                // every qualifying outlet, matched by CustomKey = OL_Id.
                db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
                // When the insert returns 0, the empty export table is dropped again. Every copy
                // in this method follows the same create, insert, drop-on-zero pattern, so the exp
                // schema ends up holding only tables that received rows.
                if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletsCustomField");
                }
                // Datetime columns are copied through julianday(), so the export holds Julian day
                // numbers; for example, '2000-01-01 12:00:00' becomes 2451545.0. A NULL or
                // unparsable value turns into NULL. Nullable columns accept that, but on a "not
                // null" datetime column the whole insert fails.
                db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments varchar(25) null,KLADR_ID int null,Block varchar(25) null,BlockLetter varchar(25) null,HouseLetter varchar(25) null,Place varchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutlets");
                }
                db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCoordinates");
                }
                // Template lines are not filtered by their own version. They follow their header
                // in tblOutletOrderHTmpl, joined on Template_Id. They are copied before the
                // header, but because both selections read main rather than exp, this order does
                // not change which rows are chosen.
                db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
                if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderDTmpl");
                }
                // Signature is an image column and is copied unchanged; only the datetime columns
                // go through julianday.
                db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
                if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderHTmpl");
                }
                db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
                if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletPOS");
                }
                // Breakage links follow their repair in tblPOSRepairs through POSRepairs_Id. A
                // link whose repair does not qualify is not exported, even if the link row itself
                // changed.
                db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
                if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
                }
                db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null, primary key(POSRepairs_Id))");
                if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairs");
                }
                db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForDeinstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForInstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForMovement");
                }
            }
            // Marks the visit-related tables and then copies them with exportOutletCardTables. The
            // exchFlags block further down repeats the same two steps with the same table list.
            if (outFlags != 0) {
                db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrdersDeleted");
                db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardGPS");
                db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardScanCode");
                db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSInventoryItems");
                db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblQuestionnaireResponse");
                db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTraxSessions");
                db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionLogs");
                db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionSessions");
                db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderPrintH");
                db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardH");
                // This runs after the marking updates. Marking changes neither version nor bit 4,
                // so the copies select the same rows whether the marking has run or not.
                exportOutletCardTables(db);
            }
        }
        // Progress advances by 20 after each of the three stages, whether or not the stage did any
        // work. The final step sets it to 100 outright.
        progressTree.addProgress(20D);
        // 0x51418 covers the bits 0x8, 0x10, 0x400, 0x1000, 0x10000 and 0x40000. Every inner gate
        // in this block is a subset of it, so none of the inner blocks can run when this outer
        // test fails.
        if ((mods & 0x51418) != 0) {
            // exchFlags keeps only 0x8, 0x10, 0x1000 and 0x40000, so bits 0x400 and 0x10000 on
            // their own never reach the exchFlags blocks. For example, mods = 0x400 gives
            // exchFlags = 0 but still passes the 0x1400 gate.
            int exchFlags = mods & 0x41018;
            if (exchFlags != 0) {
                // Unlike the outlet block under mods & 1, these updates mark every qualifying row
                // of each table, with no join to a parent outlet.
                db.execBatch("update main.tblOutletRoutes set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRoutes");
                // tblOutlets may already have been marked and recorded by the mods & 1 block.
                // listCnsTbls is a set, so adding it again leaves a single entry, and marking an
                // already-marked row again leaves it at the same value.
                db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutlets");
                db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCoordinates");
                db.execBatch("update main.tblOutletRequestActivityTypeDeliveryTypeLinks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRequestActivityTypeDeliveryTypeLinks");
                db.execBatch("update main.tblOutletCreateRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCreateRequest");
                db.execBatch("update main.tblOutletDeleteRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletDeleteRequest");
                db.execBatch("update main.tblOutletEditRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletEditRequest");
                db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderHTmpl");
                db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletPOS");
                db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRepairs");
                db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForDeinstall");
                db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForInstall");
                db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSRequestForMovement");
                db.execBatch("update main.tblPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOS");
                // Route rows are selected only by their own version and bit 4.
                db.execBatch("create table exp.[tblOutletRoutes](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,Dlm datetime not null,VisitingTime datetime null,VisitingTimeCompletion datetime null,Status tinyint not null, primary key(OL_Id,Route_Id))");
                if (db.execute("insert into exp.tblOutletRoutes select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.Dlm),julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion),m.Status from main.tblOutletRoutes m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRoutes");
                }
                db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
                if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletsCustomField");
                }
                db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments varchar(25) null,KLADR_ID int null,Block varchar(25) null,BlockLetter varchar(25) null,HouseLetter varchar(25) null,Place varchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutlets");
                }
                db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
                if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCoordinates");
                }
                // Activity/delivery links are selected by their own version and bit 4, not through
                // the create, delete or edit requests.
                db.execBatch("create table exp.[tblOutletRequestActivityTypeDeliveryTypeLinks](RequestID guidchar not null,ActivityType int not null,DeliveryType_ID int not null,DLM datetime not null,Status tinyint not null, primary key(RequestID,ActivityType,DeliveryType_ID))");
                if (db.execute("insert into exp.tblOutletRequestActivityTypeDeliveryTypeLinks select m.RequestID,m.ActivityType,m.DeliveryType_ID,julianday(m.DLM),m.Status from main.tblOutletRequestActivityTypeDeliveryTypeLinks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRequestActivityTypeDeliveryTypeLinks");
                }
                // OL_id is nullable in the create-request copy, so requests that have no outlet id
                // yet are still exported.
                db.execBatch("create table exp.[tblOutletCreateRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint null,OL_Code nvarchar(50) null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletCreateRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OL_Code,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.Status,m.IsNationalAccount from main.tblOutletCreateRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletCreateRequest");
                }
                db.execBatch("create table exp.[tblOutletDeleteRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,OL_id bigint not null,CloseReason tinyint not null,CloseReasonComment nvarchar(4000) null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,RequestSource tinyint not null,HasDuplicates bit null,ReasonsCanceling tinyint null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,StatusResult tinyint not null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,IncompleteInformation bit null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletDeleteRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.OL_id,m.CloseReason,m.CloseReasonComment,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.RequestSource,m.HasDuplicates,m.ReasonsCanceling,m.CommentCanceling,m.Latitude,m.Longitude,m.StatusResult,julianday(m.DLM),m.AdditionalInfo,m.IncompleteInformation,m.Status,m.IsNationalAccount from main.tblOutletDeleteRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletDeleteRequest");
                }
                db.execBatch("create table exp.[tblOutletEditRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint not null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,OL_Code nvarchar(50) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
                if (db.execute("insert into exp.tblOutletEditRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.OL_Code,m.Status,m.IsNationalAccount from main.tblOutletEditRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletEditRequest");
                }
                db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
                if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderDTmpl");
                }
                db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
                if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderHTmpl");
                }
                db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
                if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletPOS");
                }
                db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
                if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
                }
                db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null, primary key(POSRepairs_Id))");
                if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRepairs");
                }
                db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForDeinstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForInstall");
                }
                db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null, primary key(RequestId))");
                if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSRequestForMovement");
                }
                // ScanCode is copied unchanged; only LastDateOfConfirmation goes through
                // julianday.
                db.execBatch("create table exp.[tblPOS](POS_Id int not null,ScanCode varchar(8000) null,LastDateOfConfirmation datetime null, primary key(POS_Id))");
                if (db.execute("insert into exp.tblPOS select m.POS_Id,m.ScanCode,julianday(m.LastDateOfConfirmation) from main.tblPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOS");
                }
            }
            // The user, coordinate, time-track, viewed-history, event log, import-info and
            // order-finishing tables are each marked and copied by their own version, with no
            // joins.
            if (exchFlags != 0) {
                db.execBatch("update main.tblMobileModuleUser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleUser");
                db.execBatch("update main.tblMerchCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMerchCoordinates");
                db.execBatch("update main.tblMobileModuleUserTimeTrack set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleUserTimeTrack");
                db.execBatch("update main.tblInformationViewedHistory set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblInformationViewedHistory");
                db.execBatch("update main.tblMobileDbManagerEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileDbManagerEvents");
                db.execBatch("update main.tblMobileSyncImportInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileSyncImportInfo");
                db.execBatch("update main.tblMobileModuleOrderFinishing set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMobileModuleOrderFinishing");
                // OrgStructureID is the only key of the export copy, so at most one user row per
                // OrgStructureID can be inserted without the insert failing.
                db.execBatch("create table exp.[tblMobileModuleUser](OrgStructureID guidchar not null,MobileModuleUserID guidchar not null,Merch_id int not null,MobileVersion nvarchar(50) null,DevOsVersion nvarchar(50) null,DevModelName nvarchar(250) null,OSVersion nvarchar(50) null,FreeMemory int null,RAMFreeMemory int null,BatChargeLevel int null,IsRootDevice int not null,DLM datetime not null,MobileModuleUserProfileID guidchar not null,StartCustNumber int not null,LastFivePasswordsHistory nvarchar(4000) null,ShardId int null, primary key(OrgStructureID))");
                if (db.execute("insert into exp.tblMobileModuleUser select m.OrgStructureID,m.MobileModuleUserID,m.Merch_id,m.MobileVersion,m.DevOsVersion,m.DevModelName,m.OSVersion,m.FreeMemory,m.RAMFreeMemory,m.BatChargeLevel,m.IsRootDevice,julianday(m.DLM),m.MobileModuleUserProfileID,m.StartCustNumber,m.LastFivePasswordsHistory,m.ShardId from main.tblMobileModuleUser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleUser");
                }
                db.execBatch("create table exp.[tblMerchCoordinates](Id bigint not null,Atime datetime null,Latitude float null,Longitude float null, primary key(Id))");
                if (db.execute("insert into exp.tblMerchCoordinates select m.Id,julianday(m.Atime),m.Latitude,m.Longitude from main.tblMerchCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMerchCoordinates");
                }
                db.execBatch("create table exp.[tblMobileModuleUserTimeTrack](MobileModuleUserID guidchar not null,Date datetime not null,StartTime datetime null,StartLatitude float null,StartLongitude float null,EndTime datetime null,EndLatitude float null,EndLongitude float null, primary key(MobileModuleUserID,Date))");
                if (db.execute("insert into exp.tblMobileModuleUserTimeTrack select m.MobileModuleUserID,julianday(m.Date),julianday(m.StartTime),m.StartLatitude,m.StartLongitude,julianday(m.EndTime),m.EndLatitude,m.EndLongitude from main.tblMobileModuleUserTimeTrack m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleUserTimeTrack");
                }
                db.execBatch("create table exp.[tblInformationViewedHistory](Info_Id guidchar not null,OrgStructureID guidchar not null,ViewedDate datetime not null, primary key(Info_Id,OrgStructureID))");
                if (db.execute("insert into exp.tblInformationViewedHistory select m.Info_Id,m.OrgStructureID,julianday(m.ViewedDate) from main.tblInformationViewedHistory m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInformationViewedHistory");
                }
                // EventTime is the only key of the export copy. Qualifying source rows must have
                // distinct EventTime values, or the insert fails.
                db.execBatch("create table exp.[tblMobileDbManagerEvents](EventTime datetime not null,EventTypeId int not null, primary key(EventTime))");
                if (db.execute("insert into exp.tblMobileDbManagerEvents select julianday(m.EventTime),m.EventTypeId from main.tblMobileDbManagerEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileDbManagerEvents");
                }
                db.execBatch("create table exp.[tblMobileSyncImportInfo](RR_RowId int not null,SMI_ID guidchar not null,ImportDate datetime null, primary key(RR_RowId))");
                if (db.execute("insert into exp.tblMobileSyncImportInfo select m.RR_RowId,m.SMI_ID,julianday(m.ImportDate) from main.tblMobileSyncImportInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileSyncImportInfo");
                }
                // DateLastOrder is a varchar(11) key and is copied as text, without julianday.
                // TimeLastOrder is converted.
                db.execBatch("create table exp.[tblMobileModuleOrderFinishing](DateLastOrder varchar(11) not null,TimeLastOrder datetime not null,OrderingFinished bit not null,OrderingRequest bit not null, primary key(DateLastOrder))");
                if (db.execute("insert into exp.tblMobileModuleOrderFinishing select m.DateLastOrder,julianday(m.TimeLastOrder),m.OrderingFinished,m.OrderingRequest from main.tblMobileModuleOrderFinishing m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMobileModuleOrderFinishing");
                }
            }
            // 0x1400 covers 0x400 and 0x1000. Bit 0x400 reaches this block even when exchFlags is
            // 0.
            if ((mods & 0x1400) != 0) {
                db.execBatch("update main.tblBuildingByOrganization set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildingByOrganization");
                db.execBatch("update main.tblConcreteBuildingStages set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblConcreteBuildingStages");
                db.execBatch("update main.tblBuildings set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildings");
                db.execBatch("update main.tblOrganizationDepartments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationDepartments");
                db.execBatch("update main.tblOrganizationEmployees set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationEmployees");
                db.execBatch("update main.tblTasks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasks");
                db.execBatch("update main.tblTasksByDestination set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasksByDestination");
                db.execBatch("update main.tblTasksCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTasksCompletion");
                db.execBatch("update main.tblOrganizations set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizations");
                db.execBatch("update main.tblProjects set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblProjects");
                db.execBatch("update main.tblVisits set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblVisits");
                db.execBatch("update main.tblDeliveryReports set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblDeliveryReports");
                db.execBatch("create table exp.[tblBuildingByOrganization](buildingId guidchar not null,OrganizationID guidchar not null,OrganizationRoleID guidchar not null,ActiveFrom datetime not null,Status tinyint not null,DLM datetime not null, primary key(buildingId,OrganizationID,OrganizationRoleID,ActiveFrom))");
                if (db.execute("insert into exp.tblBuildingByOrganization select m.buildingId,m.OrganizationID,m.OrganizationRoleID,julianday(m.ActiveFrom),m.Status,julianday(m.DLM) from main.tblBuildingByOrganization m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildingByOrganization");
                }
                db.execBatch("create table exp.[tblConcreteBuildingStages](BuildingStageID guidchar not null,BuildingID guidchar not null,ActiveFrom datetime not null,Start datetime not null,Finish datetime not null,Status tinyint not null,DLM datetime not null, primary key(BuildingStageID,BuildingID,ActiveFrom))");
                if (db.execute("insert into exp.tblConcreteBuildingStages select m.BuildingStageID,m.BuildingID,julianday(m.ActiveFrom),julianday(m.Start),julianday(m.Finish),m.Status,julianday(m.DLM) from main.tblConcreteBuildingStages m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblConcreteBuildingStages");
                }
                db.execBatch("create table exp.[tblBuildings](BuildingID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,ProjectID guidchar not null,Name nvarchar(255) not null,Code nvarchar(50) null,ShortName nvarchar(150) not null,Address nvarchar(500) null,BuildingStageID guidchar not null,Status tinyint not null,Information nvarchar(4000) null,DLM datetime not null,AmountBuildings int not null,Area_id int not null,GeographyId guidchar null, primary key(BuildingID,ActiveFrom))");
                if (db.execute("insert into exp.tblBuildings select m.BuildingID,julianday(m.ActiveFrom),m.BVisitID,m.ProjectID,m.Name,m.Code,m.ShortName,m.Address,m.BuildingStageID,m.Status,m.Information,julianday(m.DLM),m.AmountBuildings,m.Area_id,m.GeographyId from main.tblBuildings m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildings");
                }
                db.execBatch("create table exp.[tblOrganizationDepartments](OrganizationDepartmentID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Name nvarchar(255) not null,Code nvarchar(50) null,Status tinyint not null,DLM datetime not null, primary key(OrganizationDepartmentID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationDepartments select m.OrganizationDepartmentID,julianday(m.ActiveFrom),m.BVisitID,m.Name,m.Code,m.Status,julianday(m.DLM) from main.tblOrganizationDepartments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationDepartments");
                }
                db.execBatch("create table exp.[tblOrganizationEmployees](OrganizationEmployeeID guidchar not null,ActiveFrom datetime not null,OrganizationID guidchar not null,BVisitID guidchar null,Name nvarchar(500) not null,Code nvarchar(50) null,BirthDate datetime null,EmployeePositionID guidchar not null,OrganizationDepartmentID guidchar not null,Address nvarchar(500) null,WorkPhone nvarchar(50) null,CellPhone nvarchar(50) null,Email nvarchar(100) null,Comment nvarchar(4000) null,MakeDecisions bit not null,Status tinyint not null,DLM datetime not null, primary key(OrganizationEmployeeID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationEmployees select m.OrganizationEmployeeID,julianday(m.ActiveFrom),m.OrganizationID,m.BVisitID,m.Name,m.Code,julianday(m.BirthDate),m.EmployeePositionID,m.OrganizationDepartmentID,m.Address,m.WorkPhone,m.CellPhone,m.Email,m.Comment,m.MakeDecisions,m.Status,julianday(m.DLM) from main.tblOrganizationEmployees m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationEmployees");
                }
                // Organization needs, product needs and visit employees are not filtered by their
                // own version. They follow their visit in tblVisits through BVisitID.
                db.execBatch("create table exp.[tblOrganizationNeeds](OrganizationID guidchar not null,NeedID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar not null,Qty numeric(15,2) not null,DLM datetime not null, primary key(OrganizationID,NeedID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizationNeeds select s.OrganizationID,s.NeedID,julianday(s.ActiveFrom),s.BVisitID,s.Qty,julianday(s.DLM) from main.tblOrganizationNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationNeeds");
                }
                db.execBatch("create table exp.[tblTasks](TaskID guidchar not null,Name nvarchar(255) not null,Comment nvarchar(4000) null,StartDate datetime not null,EndDate datetime null,Period tinyint not null,Status tinyint not null,DLM datetime not null, primary key(TaskID))");
                if (db.execute("insert into exp.tblTasks select m.TaskID,m.Name,m.Comment,julianday(m.StartDate),julianday(m.EndDate),m.Period,m.Status,julianday(m.DLM) from main.tblTasks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasks");
                }
                db.execBatch("create table exp.[tblTasksByDestination](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID))");
                if (db.execute("insert into exp.tblTasksByDestination select m.TaskID,m.DestinationType,m.DestinationID,m.Status,julianday(m.DLM) from main.tblTasksByDestination m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasksByDestination");
                }
                db.execBatch("create table exp.[tblTasksCompletion](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,BVisitID guidchar not null,Comment nvarchar(4000) null,CompletionDate datetime not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID,BVisitID))");
                if (db.execute("insert into exp.tblTasksCompletion select m.TaskID,m.DestinationType,m.DestinationID,m.BVisitID,m.Comment,julianday(m.CompletionDate),m.Status,julianday(m.DLM) from main.tblTasksCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblTasksCompletion");
                }
                db.execBatch("create table exp.[tblOrganizations](OrganizationID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,OrganizationTypeID guidchar not null,HoldingID guidchar not null,URL nvarchar(4000) null,Information nvarchar(4000) null,Profile int null,IsOther int null,OrganizationRoleID guidchar null,Status tinyint not null,DLM datetime not null, primary key(OrganizationID,ActiveFrom))");
                if (db.execute("insert into exp.tblOrganizations select m.OrganizationID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.OrganizationTypeID,m.HoldingID,m.URL,m.Information,m.Profile,m.IsOther,m.OrganizationRoleID,m.Status,julianday(m.DLM) from main.tblOrganizations m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizations");
                }
                db.execBatch("create table exp.[tblProjects](ProjectID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,Stage tinyint not null,ProjectTypeID guidchar not null,NetworkProgramID guidchar not null,Information nvarchar(4000) null,URL nvarchar(4000) null,DLM datetime not null,Status tinyint not null, primary key(ProjectID,ActiveFrom))");
                if (db.execute("insert into exp.tblProjects select m.ProjectID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.Stage,m.ProjectTypeID,m.NetworkProgramID,m.Information,m.URL,julianday(m.DLM),m.Status from main.tblProjects m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProjects");
                }
                db.execBatch("create table exp.[tblProductNeeds](BVisitID guidchar not null,BuildingID guidchar not null,Product_Id int not null,Qty int not null,DLM datetime not null, primary key(BVisitID,BuildingID,Product_Id))");
                if (db.execute("insert into exp.tblProductNeeds select s.BVisitID,s.BuildingID,s.Product_Id,s.Qty,julianday(s.DLM) from main.tblProductNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProductNeeds");
                }
                db.execBatch("create table exp.[tblVisitEmployees](BVisitID guidchar not null,OrganizationEmployeeID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(BVisitID,OrganizationEmployeeID))");
                if (db.execute("insert into exp.tblVisitEmployees select s.BVisitID,s.OrganizationEmployeeID,s.Status,julianday(s.DLM) from main.tblVisitEmployees s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblVisitEmployees");
                }
                db.execBatch("create table exp.[tblVisits](BVisitID guidchar not null,BVisitTypeID guidchar not null,ProjectID guidchar null,OrganizationID guidchar null,ContactType tinyint null,StartTime datetime not null,EndTime datetime not null,DurationMS int not null,Latitude float null,Longitude float null,Status tinyint not null,DLM datetime not null, primary key(BVisitID))");
                if (db.execute("insert into exp.tblVisits select m.BVisitID,m.BVisitTypeID,m.ProjectID,m.OrganizationID,m.ContactType,julianday(m.StartTime),julianday(m.EndTime),m.DurationMS,m.Latitude,m.Longitude,m.Status,julianday(m.DLM) from main.tblVisits m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblVisits");
                }
                db.execBatch("create table exp.[tblDeliveryReports](DeliveryPeriod char(7) not null,CustomerOrganizationID guidchar not null,BuildingID guidchar not null,BuyerOrganizationID guidchar not null,ProductID int not null,Qty int not null,DiscountProvided float not null,DLM datetime not null,Status tinyint not null, primary key(DeliveryPeriod,CustomerOrganizationID,BuildingID,BuyerOrganizationID,ProductID))");
                if (db.execute("insert into exp.tblDeliveryReports select m.DeliveryPeriod,m.CustomerOrganizationID,m.BuildingID,m.BuyerOrganizationID,m.ProductID,m.Qty,m.DiscountProvided,julianday(m.DLM),m.Status from main.tblDeliveryReports m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDeliveryReports");
                }
            }
            // 0x50000 covers 0x10000 and 0x40000. For example, mods = 0x10000 passes the outer
            // 0x51418 test, gives exchFlags = 0 and misses 0x1400, so this event block is the only
            // one that runs in this stage.
            if ((0x50000 & mods) != 0) {
                db.execBatch("update main.tblEventExecutionSessionH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventExecutionSessionH");
                db.execBatch("update main.tblEventRecurrences set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventRecurrences");
                db.execBatch("update main.tblEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEvents");
                db.execBatch("update main.tblEventSessionGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblEventSessionGPS");
                db.execBatch("update main.tblOutletRoutesSvm set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletRoutesSvm");
                // Distribution lines reach the session header through two joins: first to
                // tblDistributionH on SessionId, then to tblEventExecutionSessionH. A line with no
                // tblDistributionH row is not exported, even when its session qualifies.
                db.execBatch("create table exp.[tblDistributionD](SessionId guidchar not null,Product_Id int not null,Distribution int null,Price float null,Facing int null,OutOfStockReason tinyint null, primary key(SessionId,Product_Id))");
                if (db.execute("insert into exp.tblDistributionD select s.SessionId,s.Product_Id,s.Distribution,s.Price,s.Facing,s.OutOfStockReason from main.tblDistributionD s inner join main.tblDistributionH s1 on(s1.SessionId=s.SessionId) inner join main.tblEventExecutionSessionH m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDistributionD");
                }
                db.execBatch("create table exp.[tblDistributionH](SessionId guidchar not null,DistributionCaptureMode tinyint null,FacingCaptureMode tinyint null,PriceCaptureMode tinyint null,Status tinyint not null, primary key(SessionId))");
                if (db.execute("insert into exp.tblDistributionH select s.SessionId,s.DistributionCaptureMode,s.FacingCaptureMode,s.PriceCaptureMode,s.Status from main.tblDistributionH s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDistributionH");
                }
                db.execBatch("create table exp.[tblInvestmentBySession](SessionId guidchar not null,InvestmentId guidchar not null,InvestmentQty int not null,Price decimal(18,5) not null,Status tinyint not null,DLM datetime not null, primary key(SessionId,InvestmentId))");
                if (db.execute("insert into exp.tblInvestmentBySession select s.SessionId,s.InvestmentId,s.InvestmentQty,s.Price,s.Status,julianday(s.DLM) from main.tblInvestmentBySession s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvestmentBySession");
                }
                // Warehouse inventory rows join the session header on SessionId. SessionId is
                // nullable in this copy, but rows where it is NULL never match the inner join, so
                // they are not exported.
                db.execBatch("create table exp.[tblPOSWarehouseInventoryItems](WI_ID guidchar not null,InventoryDate datetime not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,POSW_ID guidchar not null,InvPeriodId guidchar not null,OrgStructureID guidchar not null,SessionId guidchar null,TechnicalConditionID tinyint null,Result tinyint not null,AbsentReason tinyint null,Serial_No nvarchar(50) null,YearProduction datetime null,ScanCode varchar(8000) null,BT_Code varchar(8000) null,Status tinyint not null,DLM datetime not null,Comment nvarchar(100) null,IsSidesOK bit null,AreScreenAndBrandOK bit null,IsBottomGridOnFront bit null,AreDoorsOK bit null,ShelvesAmmount int null,AreShelvesOK bit null,ShelveHoldersAmmount int null,IsClean bit null,IsPackedIsMarked bit null,IsCasingOK bit null,HasPump bit null,HasBeerContour bit null,NoBathDefects bit null,HasCompressor bit null, primary key(WI_ID))");
                if (db.execute("insert into exp.tblPOSWarehouseInventoryItems select s.WI_ID,julianday(s.InventoryDate),s.POS_ID,s.POSType_ID,s.POSBrand_ID,s.POSW_ID,s.InvPeriodId,s.OrgStructureID,s.SessionId,s.TechnicalConditionID,s.Result,s.AbsentReason,s.Serial_No,julianday(s.YearProduction),s.ScanCode,s.BT_Code,s.Status,julianday(s.DLM),s.Comment,s.IsSidesOK,s.AreScreenAndBrandOK,s.IsBottomGridOnFront,s.AreDoorsOK,s.ShelvesAmmount,s.AreShelvesOK,s.ShelveHoldersAmmount,s.IsClean,s.IsPackedIsMarked,s.IsCasingOK,s.HasPump,s.HasBeerContour,s.NoBathDefects,s.HasCompressor from main.tblPOSWarehouseInventoryItems s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPOSWarehouseInventoryItems");
                }
                db.execBatch("create table exp.[tblSessionOutletPOSM](SessionId guidchar not null,POS_Id int not null,ConfirmedQty int not null,UnconfirmedReason_Id int null, primary key(SessionId,POS_Id))");
                if (db.execute("insert into exp.tblSessionOutletPOSM select s.SessionId,s.POS_Id,s.ConfirmedQty,s.UnconfirmedReason_Id from main.tblSessionOutletPOSM s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblSessionOutletPOSM");
                }
                // Start and end times here are bigint values and are copied as stored, without
                // julianday.
                db.execBatch("create table exp.[tblSessionSneak](SessionId guidchar not null,EventId guidchar not null,StartTime bigint not null,StartDetails nvarchar(255) not null,StartTimeZoneName varchar(255) null,StartTimeZoneOffset bigint null,EndTime bigint null,EndDetails nvarchar(255) null,EndTimeZoneName varchar(255) null,EndTimeZoneOffset bigint null, primary key(SessionId))");
                if (db.execute("insert into exp.tblSessionSneak select s.SessionId,s.EventId,s.StartTime,s.StartDetails,s.StartTimeZoneName,s.StartTimeZoneOffset,s.EndTime,s.EndDetails,s.EndTimeZoneName,s.EndTimeZoneOffset from main.tblSessionSneak s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblSessionSneak");
                }
                db.execBatch("create table exp.[tblEventExecutionSessionD](SessionId guidchar not null,ItemTypeId tinyint not null,ItemId varchar(100) not null, primary key(SessionId,ItemTypeId,ItemId))");
                if (db.execute("insert into exp.tblEventExecutionSessionD select s.SessionId,s.ItemTypeId,s.ItemId from main.tblEventExecutionSessionD s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventExecutionSessionD");
                }
                db.execBatch("create table exp.[tblEventExecutionSessionH](SessionId guidchar not null,EventId guidchar not null,OrgStructureID guidchar not null,BeginDate datetime not null,Duration int not null,Comment nvarchar(4000) null,Inaccessible bit not null,ReasonId int null,DelegatedOrgStructureID nvarchar(255) null,POSCategoryMode int null,Status tinyint not null, primary key(SessionId))");
                if (db.execute("insert into exp.tblEventExecutionSessionH select m.SessionId,m.EventId,m.OrgStructureID,julianday(m.BeginDate),m.Duration,m.Comment,m.Inaccessible,m.ReasonId,m.DelegatedOrgStructureID,m.POSCategoryMode,m.Status from main.tblEventExecutionSessionH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventExecutionSessionH");
                }
                // Event items, links, org-structure rows and reminders follow tblEvents on
                // EventId, not their own version.
                db.execBatch("create table exp.[tblEventItems](EventId guidchar not null,ItemTypeId tinyint not null,ItemId varchar(100) not null,Status tinyint not null, primary key(EventId,ItemTypeId,ItemId))");
                if (db.execute("insert into exp.tblEventItems select s.EventId,s.ItemTypeId,s.ItemId,s.Status from main.tblEventItems s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventItems");
                }
                db.execBatch("create table exp.[tblEventLinks](EventId guidchar not null,OwnerOrgStructureID guidchar not null,LinkedToEventId guidchar null,OrgStructureID guidchar null,Date datetime null,Status tinyint not null, primary key(EventId))");
                if (db.execute("insert into exp.tblEventLinks select s.EventId,s.OwnerOrgStructureID,s.LinkedToEventId,s.OrgStructureID,julianday(s.Date),s.Status from main.tblEventLinks s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventLinks");
                }
                db.execBatch("create table exp.[tblEventByOrgStructure](EventId guidchar not null,OrgStructureID guidchar not null,State tinyint not null,Status tinyint not null, primary key(EventId,OrgStructureID))");
                if (db.execute("insert into exp.tblEventByOrgStructure select s.EventId,s.OrgStructureID,s.State,s.Status from main.tblEventByOrgStructure s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventByOrgStructure");
                }
                db.execBatch("create table exp.[tblEventReminders](ReminderId guidchar not null,EventId guidchar not null,Minutes int not null,ReminderStatus tinyint not null,Status tinyint not null, primary key(ReminderId))");
                if (db.execute("insert into exp.tblEventReminders select s.ReminderId,s.EventId,s.Minutes,s.ReminderStatus,s.Status from main.tblEventReminders s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventReminders");
                }
                // Recurrences are marked and copied by their own version, independently of the
                // events that point to them through Recurrence_ID.
                db.execBatch("create table exp.[tblEventRecurrences](Recurrence_ID guidchar not null,NumberOfOccurences int null,StartDate datetime not null,EndDate datetime null,RecurrenceType int not null,Month tinyint null,Interval int null,IndexOfWeek tinyint null,DaysOfWeek nvarchar(20) null,DayOfMonth tinyint null,Status tinyint not null, primary key(Recurrence_ID))");
                if (db.execute("insert into exp.tblEventRecurrences select m.Recurrence_ID,m.NumberOfOccurences,julianday(m.StartDate),julianday(m.EndDate),m.RecurrenceType,m.Month,m.Interval,m.IndexOfWeek,m.DaysOfWeek,m.DayOfMonth,m.Status from main.tblEventRecurrences m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventRecurrences");
                }
                db.execBatch("create table exp.[tblEvents](EventId guidchar not null,EventTypeId guidchar not null,Name varchar(100) not null,Description nvarchar(4000) not null,DateStart datetime not null,DateEnd datetime not null,CreationDate datetime null,EventStatus tinyint not null,OrgStructureID guidchar not null,Color int not null,Location varchar(100) not null,Mode int not null,StaffGroupID guidchar null,PlannedDay int null,Recurrence_ID guidchar null, primary key(EventId))");
                if (db.execute("insert into exp.tblEvents select m.EventId,m.EventTypeId,m.Name,m.Description,julianday(m.DateStart),julianday(m.DateEnd),julianday(m.CreationDate),m.EventStatus,m.OrgStructureID,m.Color,m.Location,m.Mode,m.StaffGroupID,m.PlannedDay,m.Recurrence_ID from main.tblEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEvents");
                }
                db.execBatch("create table exp.[tblEventSessionGPS](SessionId guidchar not null,Latitude float null,Longitude float null,IsFake bit not null,DLM datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(SessionId))");
                if (db.execute("insert into exp.tblEventSessionGPS select m.SessionId,m.Latitude,m.Longitude,m.IsFake,julianday(m.DLM),m.FinishLatitude,m.FinishLongitude from main.tblEventSessionGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblEventSessionGPS");
                }
                // Supervisor KPI facts follow the session header on SessionId.
                db.execBatch("create table exp.[tblPSKPIExecutionSupervisorFact](KpiId guidchar not null,VersionId guidchar not null,SessionId guidchar not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact float not null, primary key(KpiId,VersionId,SessionId))");
                if (db.execute("insert into exp.tblPSKPIExecutionSupervisorFact select s.KpiId,s.VersionId,s.SessionId,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionSupervisorFact s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPSKPIExecutionSupervisorFact");
                }
                db.execBatch("create table exp.[tblOutletRoutesSvm](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,VisitingTime datetime null,VisitingTimeCompletion datetime null, primary key(OL_Id,Route_Id))");
                if (db.execute("insert into exp.tblOutletRoutesSvm select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion) from main.tblOutletRoutesSvm m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletRoutesSvm");
                }
            }
            // The same marking and copy steps as under mods & 1. When both bit 0x1 and an
            // exchFlags bit are set, exportOutletCardTables is called from both places in one run.
            if (exchFlags != 0) {
                db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrdersDeleted");
                db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardGPS");
                db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardScanCode");
                db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPOSInventoryItems");
                db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblQuestionnaireResponse");
                db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblTraxSessions");
                db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionLogs");
                db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblImgRecognitionSessions");
                db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderPrintH");
                db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletCardH");
                exportOutletCardTables(db);
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblOutletOrderTAXNumber set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletOrderTAXNumber");
                // The copy's rowid column is filled from the implicit rowid of the source table
                // and serves as its primary key.
                db.execBatch("create table exp.[tblOutletOrderTAXNumber](rowid integer not null,OrderNo bigint not null,TAXNumber nvarchar(20) not null,Status tinyint not null, primary key(rowid))");
                if (db.execute("insert into exp.tblOutletOrderTAXNumber select m.rowid,m.OrderNo,m.TAXNumber,m.Status from main.tblOutletOrderTAXNumber m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletOrderTAXNumber");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblPaymentsDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPaymentsDeleted");
                db.execBatch("update main.tblPayments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPayments");
                // Payment lines reach tblPayments through tblOrderPayments or tblInvoicePayments
                // on PaymentID. A line without its link row is not exported.
                db.execBatch("create table exp.[tblOrderPaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
                if (db.execute("insert into exp.tblOrderPaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblOrderPaymentsDetails s inner join main.tblOrderPayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrderPaymentsDetails");
                }
                db.execBatch("create table exp.[tblOrderPayments](PaymentID guidchar not null,OrderNo bigint not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblOrderPayments select s.PaymentID,s.OrderNo from main.tblOrderPayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrderPayments");
                }
                db.execBatch("create table exp.[tblInvoicePaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
                if (db.execute("insert into exp.tblInvoicePaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblInvoicePaymentsDetails s inner join main.tblInvoicePayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvoicePaymentsDetails");
                }
                db.execBatch("create table exp.[tblInvoicePayments](PaymentID guidchar not null,Invoice_Id guidchar not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblInvoicePayments select s.PaymentID,s.Invoice_Id from main.tblInvoicePayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblInvoicePayments");
                }
                // Deleted payments are marked and copied by their own version, with no join to
                // tblPayments.
                db.execBatch("create table exp.[tblPaymentsDeleted](PaymentID guidchar not null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblPaymentsDeleted select m.PaymentID from main.tblPaymentsDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPaymentsDeleted");
                }
                db.execBatch("create table exp.[tblPayments](PaymentID guidchar not null,Merch_Id int not null,OrgStructureID guidchar null,Ol_Id bigint not null,PaymentDate datetime not null,TotalSum float not null,Reason nvarchar(50) null,VatCalcMode tinyint not null,PaymentType tinyint not null,VAT_Sum float not null,Pcomp_id guidchar null,ActivityType int null,PaymentReceivedDate datetime null, primary key(PaymentID))");
                if (db.execute("insert into exp.tblPayments select m.PaymentID,m.Merch_Id,m.OrgStructureID,m.Ol_Id,julianday(m.PaymentDate),m.TotalSum,m.Reason,m.VatCalcMode,m.PaymentType,m.VAT_Sum,m.Pcomp_id,m.ActivityType,julianday(m.PaymentReceivedDate) from main.tblPayments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPayments");
                }
            }
            // 0x41010 covers 0x10, 0x1000 and 0x40000 and is a subset of exchFlags; bit 0x8 is not
            // in it. For example, mods = 0x8 gives exchFlags = 0x8, yet 0x41010 & 0x8 = 0, so task
            // templates are skipped while the other exchFlags blocks run.
            if ((0x41010 & mods) != 0) {
                db.execBatch("update main.tblOutletTaskTemplates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletTaskTemplates");
                db.execBatch("update main.tblOutletTaskCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletTaskCompletion");
                db.execBatch("create table exp.[tblOutletTaskTemplates](TaskTemplateId guidchar not null,TaskTemplateCode nvarchar(50) null,Name nvarchar(200) not null,Description ntext null,CreationDate datetime not null,TaskType_ID int null,PlannedAmount float null,UseUserTypeForExecution int not null,UseUserTypeForConfirmation int not null,TaskSource tinyint not null,CurrentDayTask int not null,StartDate datetime not null,EndDate datetime not null,OrgStructureID guidchar null,ExecutionObligation tinyint not null,PromoActivities_ID bigint null,Status tinyint not null, primary key(TaskTemplateId))");
                if (db.execute("insert into exp.tblOutletTaskTemplates select m.TaskTemplateId,m.TaskTemplateCode,m.Name,m.Description,julianday(m.CreationDate),m.TaskType_ID,m.PlannedAmount,m.UseUserTypeForExecution,m.UseUserTypeForConfirmation,m.TaskSource,m.CurrentDayTask,julianday(m.StartDate),julianday(m.EndDate),m.OrgStructureID,m.ExecutionObligation,m.PromoActivities_ID,m.Status from main.tblOutletTaskTemplates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplates");
                }
                // Subjects, subject types and user types follow their template in
                // tblOutletTaskTemplates on TaskTemplateId.
                db.execBatch("create table exp.[tblOutletTaskTemplateBySubject](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,SubjectId varchar(50) not null,Status tinyint not null, primary key(TaskTemplateId,SubjectTypeId,SubjectId))");
                if (db.execute("insert into exp.tblOutletTaskTemplateBySubject select s.TaskTemplateId,s.SubjectTypeId,s.SubjectId,s.Status from main.tblOutletTaskTemplateBySubject s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateBySubject");
                }
                db.execBatch("create table exp.[tblOutletTaskTemplateSubjectTypes](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,Usage int not null,TableName varchar(50) null,FieldName varchar(50) null, primary key(TaskTemplateId,SubjectTypeId))");
                if (db.execute("insert into exp.tblOutletTaskTemplateSubjectTypes select s.TaskTemplateId,s.SubjectTypeId,s.Usage,s.TableName,s.FieldName from main.tblOutletTaskTemplateSubjectTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateSubjectTypes");
                }
                db.execBatch("create table exp.[tblOutletTaskTemplateUserTypes](TaskTemplateId guidchar not null,UserType_id int not null,Execution int not null,Confirmation int not null,Status tinyint not null, primary key(TaskTemplateId,UserType_id))");
                if (db.execute("insert into exp.tblOutletTaskTemplateUserTypes select s.TaskTemplateId,s.UserType_id,s.Execution,s.Confirmation,s.Status from main.tblOutletTaskTemplateUserTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskTemplateUserTypes");
                }
                db.execBatch("create table exp.[tblOutletTaskCompletion](TaskId guidchar not null,TaskTemplateId guidchar not null,Ol_id bigint not null,ExecutionDate datetime not null,ExecutorId guidchar not null,Executed tinyint not null,ExecutionComment nvarchar(200) null,ConfirmatorId guidchar null,ConfirmationDate datetime null,ConfirmationComment nvarchar(200) null,Confirmed tinyint not null,ActualAmount float null,ExecutedSynced tinyint null,IncompleteReason int not null, primary key(TaskId))");
                if (db.execute("insert into exp.tblOutletTaskCompletion select m.TaskId,m.TaskTemplateId,m.Ol_id,julianday(m.ExecutionDate),m.ExecutorId,m.Executed,m.ExecutionComment,m.ConfirmatorId,julianday(m.ConfirmationDate),m.ConfirmationComment,m.Confirmed,m.ActualAmount,m.ExecutedSynced,m.IncompleteReason from main.tblOutletTaskCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletTaskCompletion");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblProductStocks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblProductStocks");
                db.execBatch("update main.tblWarehouseOrderRequestH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblWarehouseOrderRequestH");
                // Stocks are selected by their own version. Request lines follow their header in
                // tblWarehouseOrderRequestH on WRequestId.
                db.execBatch("create table exp.[tblProductStocks](W_Id guidchar not null,Product_Id int not null,Stock float not null,Required float not null, primary key(W_Id,Product_Id))");
                if (db.execute("insert into exp.tblProductStocks select m.W_Id,m.Product_Id,m.Stock,m.Required from main.tblProductStocks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblProductStocks");
                }
                db.execBatch("create table exp.[tblWarehouseOrderRequestD](WRequestId guidchar not null,Product_Id int not null,Qty float not null, primary key(WRequestId,Product_Id))");
                if (db.execute("insert into exp.tblWarehouseOrderRequestD select s.WRequestId,s.Product_Id,s.Qty from main.tblWarehouseOrderRequestD s inner join main.tblWarehouseOrderRequestH m on(m.WRequestId=s.WRequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblWarehouseOrderRequestD");
                }
                db.execBatch("create table exp.[tblWarehouseOrderRequestH](WRequestId guidchar not null,RequestType tinyint not null,RequestNo bigint not null,RequestDate datetime not null,W_id guidchar null,W_id_VAN guidchar not null,OrgStructureID guidchar not null,Comment nvarchar(4000) null,PlannedPerformanceDate datetime null,Status tinyint not null, primary key(WRequestId))");
                if (db.execute("insert into exp.tblWarehouseOrderRequestH select m.WRequestId,m.RequestType,m.RequestNo,julianday(m.RequestDate),m.W_id,m.W_id_VAN,m.OrgStructureID,m.Comment,julianday(m.PlannedPerformanceDate),m.Status from main.tblWarehouseOrderRequestH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblWarehouseOrderRequestH");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblCutPriceInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblCutPriceInfo");
                db.execBatch("create table exp.[tblCutPriceInfo](Ol_Id bigint not null,UPL_Id int not null,Item_Id nvarchar(20) not null,Date datetime not null,PriceInit float null,PriceOut float null,SalOut_Qty float null,Dlm datetime not null,PriceTypeID guidchar null,Comment nvarchar(500) null, primary key(Ol_Id,UPL_Id,Item_Id,Date))");
                if (db.execute("insert into exp.tblCutPriceInfo select m.Ol_Id,m.UPL_Id,m.Item_Id,julianday(m.Date),m.PriceInit,m.PriceOut,m.SalOut_Qty,julianday(m.Dlm),m.PriceTypeID,m.Comment from main.tblCutPriceInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblCutPriceInfo");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblPROutletContracts set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblPROutletContracts");
                // Life-line, cancel-info and reactivation rows follow tblPROutletContracts on
                // OlContractId. Only the contracts table itself is marked.
                db.execBatch("create table exp.[tblOutletLifeLine](OlContractId bigint not null,StartVisitOLCard_Id bigint not null,StartVisitDate datetime not null,LastVisitOLCard_Id bigint not null,LastVisitDate datetime not null,StartVisitOk bit not null,Dlm datetime not null,Status tinyint not null, primary key(OlContractId,StartVisitOLCard_Id))");
                if (db.execute("insert into exp.tblOutletLifeLine select s.OlContractId,s.StartVisitOLCard_Id,julianday(s.StartVisitDate),s.LastVisitOLCard_Id,julianday(s.LastVisitDate),s.StartVisitOk,julianday(s.Dlm),s.Status from main.tblOutletLifeLine s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletLifeLine");
                }
                db.execBatch("create table exp.[tblPRCancelInfo](OlContractId bigint not null,Reason_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId,Reason_Id))");
                if (db.execute("insert into exp.tblPRCancelInfo select s.OlContractId,s.Reason_Id,s.Status,julianday(s.Dlm) from main.tblPRCancelInfo s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPRCancelInfo");
                }
                // OLContractId is nullable here. A reactivation row where it is NULL never matches
                // the inner join, so it is not exported.
                db.execBatch("create table exp.[tblPROutletContractsReactivated](PrctId int not null,Ol_Id bigint not null,OLContractId bigint null,Status tinyint not null,Dlm datetime not null, primary key(PrctId,Ol_Id))");
                if (db.execute("insert into exp.tblPROutletContractsReactivated select s.PrctId,s.Ol_Id,s.OLContractId,s.Status,julianday(s.Dlm) from main.tblPROutletContractsReactivated s inner join main.tblPROutletContracts m on(m.OlContractId=s.OLContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPROutletContractsReactivated");
                }
                db.execBatch("create table exp.[tblPROutletContracts](OlContractId bigint not null,prctId int not null,OL_Id bigint not null,OLCard_Id bigint not null,ActivationDate datetime not null,CustomCancelReason nvarchar(200) null,ConcPriceCalcValue float not null,Stock float null,PriceOutTarget float not null,PriceOutConc float null,Discount float null,Violation tinyint not null,State tinyint not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId))");
                if (db.execute("insert into exp.tblPROutletContracts select m.OlContractId,m.prctId,m.OL_Id,m.OLCard_Id,julianday(m.ActivationDate),m.CustomCancelReason,m.ConcPriceCalcValue,m.Stock,m.PriceOutTarget,m.PriceOutConc,m.Discount,m.Violation,m.State,m.Status,julianday(m.Dlm) from main.tblPROutletContracts m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblPROutletContracts");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblDailyPlanForMerchandiser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblDailyPlanForMerchandiser");
                db.execBatch("create table exp.[tblDailyPlanForMerchandiser](Merch_Id int not null,PlanType tinyint not null,Object_Id nvarchar(50) not null,PlanDate datetime not null,SalesVolume float not null,OrgStructureID guidchar null,Status tinyint not null, primary key(Merch_Id,PlanType,Object_Id,PlanDate))");
                if (db.execute("insert into exp.tblDailyPlanForMerchandiser select m.Merch_Id,m.PlanType,m.Object_Id,julianday(m.PlanDate),m.SalesVolume,m.OrgStructureID,m.Status from main.tblDailyPlanForMerchandiser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblDailyPlanForMerchandiser");
                }
            }
            if (exchFlags != 0) {
                db.execBatch("update main.tblContent set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblContent");
                // Only tblContent is marked. Every content table below reaches it either directly
                // on ContentID or through tblContentFiles.
                db.execBatch("create table exp.[tblContentByEntity](ContentID guidchar not null,EntityTypeId int not null,EntityId varchar(250) not null,Status tinyint not null, primary key(ContentID,EntityTypeId,EntityId))");
                if (db.execute("insert into exp.tblContentByEntity select s.ContentID,s.EntityTypeId,s.EntityId,s.Status from main.tblContentByEntity s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentByEntity");
                }
                db.execBatch("create table exp.[tblContentFileImages](ContentFileId guidchar not null,ImageId nvarchar(50) null,Status tinyint not null,Reason ntext null,CreationDate datetime null, primary key(ContentFileId))");
                if (db.execute("insert into exp.tblContentFileImages select s.ContentFileId,s.ImageId,s.Status,s.Reason,julianday(s.CreationDate) from main.tblContentFileImages s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileId) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFileImages");
                }
                db.execBatch("create table exp.[tblContentFilesByPhotoType](ContentFileID guidchar not null,PhotoTypeId int not null,Status tinyint not null, primary key(ContentFileID,PhotoTypeId))");
                if (db.execute("insert into exp.tblContentFilesByPhotoType select s.ContentFileID,s.PhotoTypeId,s.Status from main.tblContentFilesByPhotoType s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesByPhotoType");
                }
                db.execBatch("create table exp.[tblContentFiles](ContentFileID guidchar not null,ContentID guidchar not null,ContentFileName nvarchar(250) not null,ContentFileUniqueName nvarchar(500) not null,Hash nvarchar(32) null,Status tinyint not null,Comment nvarchar(250) null,Activity_ID int null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblContentFiles select s.ContentFileID,s.ContentID,s.ContentFileName,s.ContentFileUniqueName,s.Hash,s.Status,s.Comment,s.Activity_ID from main.tblContentFiles s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFiles");
                }
                db.execBatch("create table exp.[tblContentFilesPuzzleMatrix](ContentFileID guidchar not null,ContentRow int not null,ContentColumn int not null,StitchStatus int not null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblContentFilesPuzzleMatrix select s.ContentFileID,s.ContentRow,s.ContentColumn,s.StitchStatus from main.tblContentFilesPuzzleMatrix s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesPuzzleMatrix");
                }
                // A stitched pair is joined through OriginalContentFileID only, so it is exported
                // when the original file's content qualifies; StitchedContentFileID plays no part
                // in the filter.
                db.execBatch("create table exp.[tblContentFilesStitched](OriginalContentFileID guidchar not null,StitchedContentFileID guidchar not null, primary key(OriginalContentFileID,StitchedContentFileID))");
                if (db.execute("insert into exp.tblContentFilesStitched select s.OriginalContentFileID,s.StitchedContentFileID from main.tblContentFilesStitched s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.OriginalContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContentFilesStitched");
                }
                db.execBatch("create table exp.[tblContent](ContentID guidchar not null,ContentName nvarchar(255) null,Description nvarchar(255) null,Status tinyint not null, primary key(ContentID))");
                if (db.execute("insert into exp.tblContent select m.ContentID,m.ContentName,m.Description,m.Status from main.tblContent m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblContent");
                }
                db.execBatch("create table exp.[tblGenericFacingPlacesContentFile](ContentFileID guidchar not null,MetaInfo ntext null,Glued tinyint not null,Status tinyint not null, primary key(ContentFileID))");
                if (db.execute("insert into exp.tblGenericFacingPlacesContentFile select s.ContentFileID,s.MetaInfo,s.Glued,s.Status from main.tblGenericFacingPlacesContentFile s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblGenericFacingPlacesContentFile");
                }
            }
        }
        progressTree.addProgress(20D);
        // 0x8508 covers 0x8, 0x100, 0x400 and 0x8000. photoFlags keeps 0x8 and 0x100, and 0x8400
        // picks out 0x400 and 0x8000. For example, mods = 0x8000 skips the outlet and
        // merchandising photos but exports the building photos. It also fails the 0x51418 test
        // above, so nothing else is marked in that stage.
        if ((0x8508 & mods) != 0) {
            int photoFlags = mods & 0x108;
            if (photoFlags != 0) {
                // Only the S table is versioned and marked. The D table holding the image data
                // follows it on ImageID, and the image is copied unchanged.
                db.execBatch("update main.tblOutletImagesS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOutletImagesS");
                db.execBatch("create table exp.[tblOutletImagesD](ImageID guidchar not null,ImageName nvarchar(50) not null,OL_Id bigint not null,Status tinyint not null,Dlm datetime not null,OL_Image image null, primary key(ImageID))");
                if (db.execute("insert into exp.tblOutletImagesD select s.ImageID,s.ImageName,s.OL_Id,s.Status,julianday(s.Dlm),s.OL_Image from main.tblOutletImagesD s inner join main.tblOutletImagesS m on(m.ImageID=s.ImageID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletImagesD");
                }
                db.execBatch("create table exp.[tblOutletImagesS](ImageID guidchar not null, primary key(ImageID))");
                if (db.execute("insert into exp.tblOutletImagesS select m.ImageID from main.tblOutletImagesS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOutletImagesS");
                }
            }
            if (photoFlags != 0) {
                // Photos follow the same pattern: tblMSPhotosS carries the version, and
                // tblMSPhotosD follows it on Photo_id.
                db.execBatch("update main.tblMSPhotosS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblMSPhotosS");
                db.execBatch("create table exp.[tblMSPhotosD](Photo_id guidchar not null,OLCard_Id bigint not null,FP_Id guidchar not null,VisitPosition tinyint not null,Status tinyint not null,DLM datetime not null,Photo image not null, primary key(Photo_id))");
                if (db.execute("insert into exp.tblMSPhotosD select s.Photo_id,s.OLCard_Id,s.FP_Id,s.VisitPosition,s.Status,julianday(s.DLM),s.Photo from main.tblMSPhotosD s inner join main.tblMSPhotosS m on(m.Photo_id=s.Photo_id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMSPhotosD");
                }
                db.execBatch("create table exp.[tblMSPhotosS](Photo_id guidchar not null, primary key(Photo_id))");
                if (db.execute("insert into exp.tblMSPhotosS select m.Photo_id from main.tblMSPhotosS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblMSPhotosS");
                }
            }
            if ((0x8400 & mods) != 0) {
                // The building, employee and stage photo tables are each marked and copied by
                // their own version. The photo blobs are copied unchanged.
                db.execBatch("update main.tblBuildingPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblBuildingPhotos");
                db.execBatch("update main.tblOrganizationEmployeesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblOrganizationEmployeesPhotos");
                db.execBatch("update main.tblConcreteBuildingStagesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
                listCnsTbls.add("tblConcreteBuildingStagesPhotos");
                db.execBatch("create table exp.[tblBuildingPhotos](BuildingID guidchar not null,Photo image null, primary key(BuildingID))");
                if (db.execute("insert into exp.tblBuildingPhotos select m.BuildingID,m.Photo from main.tblBuildingPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblBuildingPhotos");
                }
                db.execBatch("create table exp.[tblOrganizationEmployeesPhotos](OrganizationEmployeeID guidchar not null,Photo image null, primary key(OrganizationEmployeeID))");
                if (db.execute("insert into exp.tblOrganizationEmployeesPhotos select m.OrganizationEmployeeID,m.Photo from main.tblOrganizationEmployeesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblOrganizationEmployeesPhotos");
                }
                db.execBatch("create table exp.[tblConcreteBuildingStagesPhotos](BuildingStageID guidchar not null,BuildingID guidchar not null,Photo image null, primary key(BuildingStageID,BuildingID))");
                if (db.execute("insert into exp.tblConcreteBuildingStagesPhotos select m.BuildingStageID,m.BuildingID,m.Photo from main.tblConcreteBuildingStagesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
                    db.execBatch("drop table exp.tblConcreteBuildingStagesPhotos");
                }
            }
        }
        progressTree.addProgress(20D);
        // 0x59519 is the union of every gate above: 0x1 | 0x51418 | 0x8508 = 0x59519. The status
        // reset below therefore runs exactly when at least one block could have marked or copied
        // rows. A new gate bit added above has to be added here as well, or its rows are copied
        // into exp but their SyncStatus is not reset in this call.
        if ((mods & 0x59519) != 0) {
            // Every reset update in the loop runs between enableVersion(0, curVersion()+2) and
            // enableVersion(1). Any update added to this step must stay between the two calls.
            db.execBatch("select enableVersion(0, curVersion()+2)");
            // Each name from tablesToExport is concatenated straight into the statement. Every
            // entry must be a bare table name that an update can address as written.
            for (String tn : tablesToExport) {
                // For a table marked in this export, only rows that have bit 4 set are reset. The
                // rows just marked have bit 2 set and bit 4 clear, so they keep their mark (e.g.
                // 10 stays 10).
                if (listCnsTbls.contains(tn)) {
                    // (SyncStatus & 11) keeps bits 1, 2 and 8 and clears bit 4, then bit 1 is set.
                    // For example, 12 (8|4) becomes (12&11)|1 = 9, and 14 (8|4|2) becomes
                    // (14&11)|1 = 11.
                    db.execBatch("update " + tn
                            + " set SyncStatus = (SyncStatus & 11) | 1 where isModified and (SyncStatus & 4)");
                } else {
                    // For a table that nothing in this call marked, every row matching isModified
                    // is reset, whatever its bit 4. A row at 10 (8|2) becomes (10&11)|1 = 11. A
                    // child table that is only copied through a join to its parent, and never
                    // marked itself, takes this branch when it appears in tablesToExport.
                    db.execBatch("update " + tn + " set SyncStatus = (SyncStatus & 11) | 1 where isModified");
                }
            }
            db.execBatch("select enableVersion(1)");
        }
        progressTree.setProgress(100D);
    }

    // Copies the outlet visit (card) tables into the export schema; identical for both places that export them.
    private static void exportOutletCardTables(ISQLiteDatabase db) {
        // Order tables reach the visit header through tblOutletOrderH, joined on OrderNo and Edit,
        // and then through tblOutletCardH, joined on OLCard_Id and Edit. An order row whose Edit
        // differs from its header's Edit is not exported.
        db.execBatch("create table exp.[tblOutletOrderDPromo](OrderNo bigint not null,ActivationOrder smallint not null,Product_Id int not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Price float null,Discount float null,OrderedQty float null, primary key(OrderNo,ActivationOrder,Product_Id))");
        if (db.execute("insert into exp.tblOutletOrderDPromo select s.OrderNo,s.ActivationOrder,s.Product_Id,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Price,s.Discount,s.OrderedQty from main.tblOutletOrderDPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderDPromo");
        }
        db.execBatch("create table exp.[tblOutletOrderD](OrderNo bigint not null,Product_Id int not null,Edit int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode varchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null,ReturnReasonId int null, primary key(OrderNo,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletOrderD select s.OrderNo,s.Product_Id,s.Edit,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID,s.ReturnReasonId from main.tblOutletOrderD s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderD");
        }
        db.execBatch("create table exp.[tblOutletOrderDAnalog](OrderNo bigint not null,Product_Id int not null,AnalogProduct_Id int not null,Product_qty float not null,Stock float not null, primary key(OrderNo,Product_Id,AnalogProduct_Id))");
        if (db.execute("insert into exp.tblOutletOrderDAnalog select s.OrderNo,s.Product_Id,s.AnalogProduct_Id,s.Product_qty,s.Stock from main.tblOutletOrderDAnalog s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderDAnalog");
        }
        // Deleted orders are copied by their own version, with no join.
        db.execBatch("create table exp.[tblOutletOrdersDeleted](OrderNo bigint not null, primary key(OrderNo))");
        if (db.execute("insert into exp.tblOutletOrdersDeleted select m.OrderNo from main.tblOutletOrdersDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrdersDeleted");
        }
        // Here CustomKey holds the OrderNo. Edit has to match as well for the row to be copied.
        db.execBatch("create table exp.[tblOutletOrderHCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
        if (db.execute("insert into exp.tblOutletOrderHCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletOrderHCustomField s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.CustomKey)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderHCustomField");
        }
        db.execBatch("create table exp.[tblOutletOrderHPromo](OrderNo bigint not null,ActivationOrder smallint not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Discount float not null, primary key(OrderNo,ActivationOrder))");
        if (db.execute("insert into exp.tblOutletOrderHPromo select s.OrderNo,s.ActivationOrder,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Discount from main.tblOutletOrderHPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderHPromo");
        }
        db.execBatch("create table exp.[tblOutletOrderPromoTrace](OrderNo bigint not null,RecNo int not null,Product_Id int null,Message ntext not null, primary key(OrderNo,RecNo))");
        if (db.execute("insert into exp.tblOutletOrderPromoTrace select s.OrderNo,s.RecNo,s.Product_Id,s.Message from main.tblOutletOrderPromoTrace s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPromoTrace");
        }
        // Order headers follow the visit header on both OLCard_Id and Edit.
        db.execBatch("create table exp.[tblOutletOrderH](OrderNo bigint not null,Edit int not null,OLCard_Id bigint not null,OLOrderDate datetime not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,TaxFactureNo bigint null,IsLocalProducts bit not null,HasUnboundPayments bit not null,IsCompleted tinyint not null,Signature image null,PayDate datetime null,OrderingTime int null,PComp_id guidchar null,CustNumber nvarchar(35) null,PayFormType int null,InvestmentId guidchar null,NextVisitDate datetime null,Postpay bit not null,PCDistr_id guidchar null,IsPromoActivity int null,PromoActivities_ID bigint null,BaseOrderNo bigint null,AgreementId bigint null, primary key(OrderNo,Edit))");
        if (db.execute("insert into exp.tblOutletOrderH select s.OrderNo,s.Edit,s.OLCard_Id,julianday(s.OLOrderDate),julianday(s.OrderExecutionDate),s.PayForm_Id,s.ResponsiblePerson,s.OLOrderAmount,s.Discount,s.ConsumerUnit,s.OLDeliveryAddress,s.ProxySeries,s.ProxyNumber,julianday(s.ProxyDate),s.VatCalcMode,s.VAT_Sum,s.TransportCost,s.W_Id,s.Operation_Id,s.Comments,s.IsReturn,s.TaxFactureNo,s.IsLocalProducts,s.HasUnboundPayments,s.IsCompleted,s.Signature,julianday(s.PayDate),s.OrderingTime,s.PComp_id,s.CustNumber,s.PayFormType,s.InvestmentId,julianday(s.NextVisitDate),s.Postpay,s.PCDistr_id,s.IsPromoActivity,s.PromoActivities_ID,s.BaseOrderNo,s.AgreementId from main.tblOutletOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderH");
        }
        // Distribution, estimate, facing and recommendation rows join the visit header directly on
        // OLCard_Id and Edit.
        db.execBatch("create table exp.[tblOutletDistribution](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null,OutOfStockReason tinyint null, primary key(OLCard_Id,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletDistribution select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent,s.OutOfStockReason from main.tblOutletDistribution s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletDistribution");
        }
        db.execBatch("create table exp.[tblOutletEstimateOrder](OLCard_Id bigint not null,Product_Id int not null,Estimate_qty float not null, primary key(OLCard_Id,Product_Id))");
        if (db.execute("insert into exp.tblOutletEstimateOrder select s.OLCard_Id,s.Product_Id,s.Estimate_qty from main.tblOutletEstimateOrder s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletEstimateOrder");
        }
        db.execBatch("create table exp.[tblOutletFacing](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null, primary key(OLCard_Id,Product_Id,Edit))");
        if (db.execute("insert into exp.tblOutletFacing select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent from main.tblOutletFacing s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletFacing");
        }
        db.execBatch("create table exp.[tblOutletRecommendData](OlCard_id bigint not null,OrderNo bigint not null,Product_id int not null,Recommend_qty float not null,Dlm datetime not null, primary key(OlCard_id,OrderNo,Product_id))");
        if (db.execute("insert into exp.tblOutletRecommendData select s.OlCard_id,s.OrderNo,s.Product_id,s.Recommend_qty,julianday(s.Dlm) from main.tblOutletRecommendData s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletRecommendData");
        }
        // GPS, scan code, inventory, trax and recognition-log rows are selected only by their own
        // version and bit 4. The callers mark these tables just before calling this method.
        db.execBatch("create table exp.[tblOutletCardGPS](OLCard_Id bigint not null,Edit int not null,Latitude float null,Longitude float null,IsFake bit not null,Dlm datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(OLCard_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardGPS select m.OLCard_Id,m.Edit,m.Latitude,m.Longitude,m.IsFake,julianday(m.Dlm),m.FinishLatitude,m.FinishLongitude from main.tblOutletCardGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardGPS");
        }
        db.execBatch("create table exp.[tblOutletCardScanCode](Scan_ID guidchar not null,OLCard_id bigint null,SessionId guidchar null,Activity_Id int not null,ScanCodeType int not null,ScanCode varchar(8000) not null,Edit int not null,Distance numeric(18, 2) null,OrderNo bigint null,Document_ID guidchar null, primary key(Scan_ID))");
        if (db.execute("insert into exp.tblOutletCardScanCode select m.Scan_ID,m.OLCard_id,m.SessionId,m.Activity_Id,m.ScanCodeType,m.ScanCode,m.Edit,m.Distance,m.OrderNo,m.Document_ID from main.tblOutletCardScanCode m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardScanCode");
        }
        db.execBatch("create table exp.[tblProductExpirationDate](OLCard_id bigint not null,Product_Id int not null,ExpirationDate datetime not null, primary key(OLCard_id,Product_Id))");
        if (db.execute("insert into exp.tblProductExpirationDate select s.OLCard_id,s.Product_Id,julianday(s.ExpirationDate) from main.tblProductExpirationDate s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblProductExpirationDate");
        }
        db.execBatch("create table exp.[tblWatchTower](OLCard_Id bigint not null,Delta bigint not null,Details nvarchar(255) not null,TimeZoneName varchar(255) not null,TimeZoneOffset bigint not null, primary key(OLCard_Id))");
        if (db.execute("insert into exp.tblWatchTower select s.OLCard_Id,s.Delta,s.Details,s.TimeZoneName,s.TimeZoneOffset from main.tblWatchTower s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblWatchTower");
        }
        db.execBatch("create table exp.[tblMSCommonResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id))");
        if (db.execute("insert into exp.tblMSCommonResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ResultValue,s.TargetValue,s.Status,julianday(s.DLM) from main.tblMSCommonResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblMSCommonResult");
        }
        db.execBatch("create table exp.[tblMSObjectResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ObjectType tinyint not null,Object_id nvarchar(20) not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,ProductQty int null,FaceQty int null,Price float null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id,ObjectType,Object_id))");
        if (db.execute("insert into exp.tblMSObjectResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ObjectType,s.Object_id,s.ResultValue,s.TargetValue,s.ProductQty,s.FaceQty,s.Price,s.Status,julianday(s.DLM) from main.tblMSObjectResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblMSObjectResult");
        }
        db.execBatch("create table exp.[tblOutletPOSM](OLCard_Id bigint not null,POS_Id int not null,SetupQty int not null,RemoveQty int not null,OrderQty int not null,ConfirmedQty int not null,Comment nvarchar(50) null,UnconfirmedReason_Id int null, primary key(OLCard_Id,POS_Id))");
        if (db.execute("insert into exp.tblOutletPOSM select s.OLCard_Id,s.POS_Id,s.SetupQty,s.RemoveQty,s.OrderQty,s.ConfirmedQty,s.Comment,s.UnconfirmedReason_Id from main.tblOutletPOSM s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletPOSM");
        }
        db.execBatch("create table exp.[tblPOSInventoryItems](Inv_ID guidchar not null,OlCard_id bigint null,SessionId guidchar null,Ol_Id bigint not null,OrgstructureId guidchar not null,InvDate datetime not null,InvPeriodId guidchar not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,Serial_No nvarchar(50) null,YearProduction datetime null,Result tinyint not null,ShieldPresent tinyint null,DLM datetime not null,Status tinyint not null,AbsentReason int null,ScanCode varchar(8000) null,Diamond tinyint null,CategoryRE tinyint null,NeedForOutlets tinyint null, primary key(Inv_ID))");
        if (db.execute("insert into exp.tblPOSInventoryItems select m.Inv_ID,m.OlCard_id,m.SessionId,m.Ol_Id,m.OrgstructureId,julianday(m.InvDate),m.InvPeriodId,m.POS_ID,m.POSType_ID,m.POSBrand_ID,m.Serial_No,julianday(m.YearProduction),m.Result,m.ShieldPresent,julianday(m.DLM),m.Status,m.AbsentReason,m.ScanCode,m.Diamond,m.CategoryRE,m.NeedForOutlets from main.tblPOSInventoryItems m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPOSInventoryItems");
        }
        db.execBatch("create table exp.[tblLocalPOSOperations](OlCard_id bigint not null,LocalPOS_ID guidchar not null,EquipmentExists tinyint null,EquipmentCondition tinyint null,Comments nvarchar(255) null, primary key(OlCard_id,LocalPOS_ID))");
        if (db.execute("insert into exp.tblLocalPOSOperations select s.OlCard_id,s.LocalPOS_ID,s.EquipmentExists,s.EquipmentCondition,s.Comments from main.tblLocalPOSOperations s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblLocalPOSOperations");
        }
        // Questionnaire answers reach tblQuestionnaireResponse through tblResponsesH on
        // Response_Id.
        db.execBatch("create table exp.[tblResponsesSingleD](Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null, primary key(Response_Id,Item_Id,StepNumber))");
        if (db.execute("insert into exp.tblResponsesSingleD select s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId from main.tblResponsesSingleD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesSingleD");
        }
        db.execBatch("create table exp.[tblResponsesTableD](Response_Id guidchar not null,Item_Id guidchar not null,Reference_Id nvarchar(255) not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null, primary key(Response_Id,Item_Id,Reference_Id,StepNumber))");
        if (db.execute("insert into exp.tblResponsesTableD select s.Response_Id,s.Item_Id,s.Reference_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId from main.tblResponsesTableD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesTableD");
        }
        db.execBatch("create table exp.[tblResponsesH](Response_Id guidchar not null,Document_Id guidchar not null,Dlm datetime not null,SourceResponse_ID guidchar null,Status tinyint not null, primary key(Response_Id))");
        if (db.execute("insert into exp.tblResponsesH select s.Response_Id,s.Document_Id,julianday(s.Dlm),s.SourceResponse_ID,s.Status from main.tblResponsesH s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponsesH");
        }
        db.execBatch("create table exp.[tblQuestionnaireVisibleSections](Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,IsVisible bit not null, primary key(Response_Id,Section_Id,StepNumber))");
        if (db.execute("insert into exp.tblQuestionnaireVisibleSections select s.Response_Id,s.Section_Id,s.StepNumber,s.IsVisible from main.tblQuestionnaireVisibleSections s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblQuestionnaireVisibleSections");
        }
        db.execBatch("create table exp.[tblQuestionnaireResponse](Response_Id guidchar not null,Visit_Id bigint null,BVisitId guidchar null,SessionId guidchar null,Merch_id int null,OrgStructureID guidchar null,Date datetime null,ActualScore float null,RequestID guidchar null,Dlm datetime not null, primary key(Response_Id))");
        if (db.execute("insert into exp.tblQuestionnaireResponse select m.Response_Id,m.Visit_Id,m.BVisitId,m.SessionId,m.Merch_id,m.OrgStructureID,julianday(m.Date),m.ActualScore,m.RequestID,julianday(m.Dlm) from main.tblQuestionnaireResponse m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblQuestionnaireResponse");
        }
        db.execBatch("create table exp.[tblTraxSessions](SessionId guidchar not null,Document_ID guidchar not null,OlCard_id bigint not null,Timestamp datetime not null,Message nvarchar(255) null,Failed bit null,TraxType tinyint not null, primary key(SessionId,Document_ID))");
        if (db.execute("insert into exp.tblTraxSessions select m.SessionId,m.Document_ID,m.OlCard_id,julianday(m.Timestamp),m.Message,m.Failed,m.TraxType from main.tblTraxSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblTraxSessions");
        }
        db.execBatch("create table exp.[tblImgRecognitionLogs](LogId guidchar not null,SessionId guidchar not null,VisitStats varchar(500) not null,PhotoCount int not null,SessionDate datetime null,LogDate datetime not null, primary key(LogId))");
        if (db.execute("insert into exp.tblImgRecognitionLogs select m.LogId,m.SessionId,m.VisitStats,m.PhotoCount,julianday(m.SessionDate),julianday(m.LogDate) from main.tblImgRecognitionLogs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionLogs");
        }
        // Result positions reach the recognition session through tblImgRecognitionResults on
        // ResultId.
        db.execBatch("create table exp.[tblImgRecognitionResultPositions](PositionId guidchar not null,ResultId guidchar not null,X1 int null,Y1 int null,X2 int null,Y2 int null,Type varchar(50) null,Status tinyint not null, primary key(PositionId))");
        if (db.execute("insert into exp.tblImgRecognitionResultPositions select s.PositionId,s.ResultId,s.X1,s.Y1,s.X2,s.Y2,s.Type,s.Status from main.tblImgRecognitionResultPositions s inner join main.tblImgRecognitionResults s1 on(s1.ResultId=s.ResultId) inner join main.tblImgRecognitionSessions m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionResultPositions");
        }
        db.execBatch("create table exp.[tblImgRecognitionResults](ResultId guidchar not null,SessionId guidchar not null,ContentFileId guidchar not null,ProductId nvarchar(50) null,Name nvarchar(250) null,CategoryId nvarchar(50) null,CategoryName nvarchar(250) null,Facing int null,FacingGroup int null,GroupId int null,Price float null,PriceType int null,Width float null, primary key(ResultId))");
        if (db.execute("insert into exp.tblImgRecognitionResults select s.ResultId,s.SessionId,s.ContentFileId,s.ProductId,s.Name,s.CategoryId,s.CategoryName,s.Facing,s.FacingGroup,s.GroupId,s.Price,s.PriceType,s.Width from main.tblImgRecognitionResults s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionResults");
        }
        // tblResponses joins tblImgRecognitionSessions on SessionId, so its rows follow
        // recognition sessions, not questionnaire responses.
        db.execBatch("create table exp.[tblResponses](SessionId guidchar not null,ScriptId int not null,ReferenceId nvarchar(255) not null,VisitId bigint null,ResponseValue ntext null, primary key(SessionId,ScriptId,ReferenceId))");
        if (db.execute("insert into exp.tblResponses select s.SessionId,s.ScriptId,s.ReferenceId,s.VisitId,s.ResponseValue from main.tblResponses s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblResponses");
        }
        db.execBatch("create table exp.[tblImgRecognitionSessions](SessionId guidchar not null,Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,ErrorMessage ntext null,ProcessState int not null,CreationDate datetime null,MobileRecognitionCompleted bit null, primary key(SessionId))");
        if (db.execute("insert into exp.tblImgRecognitionSessions select m.SessionId,m.Response_Id,m.Section_Id,m.StepNumber,m.ErrorMessage,m.ProcessState,julianday(m.CreationDate),m.MobileRecognitionCompleted from main.tblImgRecognitionSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblImgRecognitionSessions");
        }
        // Pre-order lines reach the visit header through tblPreOrderH. The Edit used in that match
        // is the one stored in tblPreOrderH.
        db.execBatch("create table exp.[tblPreOrderD](PreOrder_Id guidchar not null,Product_Id int not null,PreQty float not null,Price float not null, primary key(PreOrder_Id,Product_Id))");
        if (db.execute("insert into exp.tblPreOrderD select s.PreOrder_Id,s.Product_Id,s.PreQty,s.Price from main.tblPreOrderD s inner join main.tblPreOrderH s1 on(s1.PreOrder_Id=s.PreOrder_Id) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPreOrderD");
        }
        db.execBatch("create table exp.[tblPreOrderH](PreOrder_Id guidchar not null,OLCard_Id bigint not null,PayForm_id int not null,Comments nvarchar(255) null,Date datetime not null, primary key(PreOrder_Id))");
        if (db.execute("insert into exp.tblPreOrderH select s.PreOrder_Id,s.OLCard_Id,s.PayForm_id,s.Comments,julianday(s.Date) from main.tblPreOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPreOrderH");
        }
        db.execBatch("create table exp.[tblOutletCardHAdd](OLCard_Id bigint not null,Activity_Id int not null,Edit int not null,Comment varchar(255) null, primary key(OLCard_Id,Activity_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardHAdd select s.OLCard_Id,s.Activity_Id,s.Edit,s.Comment from main.tblOutletCardHAdd s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardHAdd");
        }
        db.execBatch("create table exp.[tblOutletCardSteps](OLCard_Id bigint not null,Step_No int not null,Step_ID smallint not null,Step_Begin_DateTime datetime not null,Step_Detail guidchar null,Step_End_DateTime datetime null, primary key(OLCard_Id,Step_No,Step_ID,Step_Begin_DateTime))");
        if (db.execute("insert into exp.tblOutletCardSteps select s.OLCard_Id,s.Step_No,s.Step_ID,julianday(s.Step_Begin_DateTime),s.Step_Detail,julianday(s.Step_End_DateTime) from main.tblOutletCardSteps s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardSteps");
        }
        db.execBatch("create table exp.[tblPSKPIExecutionFact](KpiId guidchar not null,VersionId guidchar not null,OlCard_id bigint not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact numeric(19,4) not null, primary key(KpiId,VersionId,OlCard_id))");
        if (db.execute("insert into exp.tblPSKPIExecutionFact select s.KpiId,s.VersionId,s.OlCard_id,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionFact s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblPSKPIExecutionFact");
        }
        // Print lines follow their print header on PrintId.
        db.execBatch("create table exp.[tblOutletOrderPrintD](PrintId guidchar not null,Product_Id int not null,OrderNo bigint not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode varchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null, primary key(PrintId,Product_Id))");
        if (db.execute("insert into exp.tblOutletOrderPrintD select s.PrintId,s.Product_Id,s.OrderNo,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID from main.tblOutletOrderPrintD s inner join main.tblOutletOrderPrintH m on(m.PrintId=s.PrintId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPrintD");
        }
        db.execBatch("create table exp.[tblOutletOrderPrintH](PrintId guidchar not null,OrderNo bigint not null,OLCard_Id bigint not null,PrintDate datetime not null,Cust_Id int not null,OrgStructureID guidchar null,OL_Id bigint not null, primary key(PrintId))");
        if (db.execute("insert into exp.tblOutletOrderPrintH select m.PrintId,m.OrderNo,m.OLCard_Id,julianday(m.PrintDate),m.Cust_Id,m.OrgStructureID,m.OL_Id from main.tblOutletOrderPrintH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletOrderPrintH");
        }
        // The visit header is copied last, after every table that joins to it. All of the joins
        // read main, so this order does not change which rows are chosen.
        db.execBatch("create table exp.[tblOutletCardH](OLCard_Id bigint not null,Edit int not null,OL_Id bigint not null,Merch_Id int not null,OLCardDate datetime not null,BeginTime datetime not null,EndTime datetime not null,Inaccessible bit not null,Reason_Id int null,DistributionCaptureMode tinyint not null,Comments nvarchar(255) null,CommentsDestination tinyint null,Route_Id bigint null,VisitTimeSec int null,FacingCaptureMode tinyint not null,Cust_Id int not null,OLCardType tinyint not null,QuickOrder bit not null,OrgStructureID guidchar null,DelegatedOrgStructureID nvarchar(255) null,EndTimeChange datetime null,UserStepCount int null, primary key(OLCard_Id,Edit))");
        if (db.execute("insert into exp.tblOutletCardH select m.OLCard_Id,m.Edit,m.OL_Id,m.Merch_Id,julianday(m.OLCardDate),julianday(m.BeginTime),julianday(m.EndTime),m.Inaccessible,m.Reason_Id,m.DistributionCaptureMode,m.Comments,m.CommentsDestination,m.Route_Id,m.VisitTimeSec,m.FacingCaptureMode,m.Cust_Id,m.OLCardType,m.QuickOrder,m.OrgStructureID,m.DelegatedOrgStructureID,julianday(m.EndTimeChange),m.UserStepCount from main.tblOutletCardH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0) {
            db.execBatch("drop table exp.tblOutletCardH");
        }
    }
}
