/*
 * Exercises stock query, place moves, form conversion, move orders, tidy-up jobs, stock checks,
 * transfers and sale returns, each test signed in by the @Before method on a tall h1600dp screen.
 * Tests chain several actions through act and then check the screen text and the backend rows for
 * stock, transfers, moves, checks and allot takes. Several tests check that choosing a parent
 * (factory or warehouse) again clears the child choices made under the old one. workRecord is
 * shared by the tidy-up and transfer tests: it fills one work record on an open work-record screen
 * and returns to whichever screen opened it.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.activity.AllotManageActivity;
import com.ralrator.ifms.stockControl.StockArrangActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Stock control, stock checks, transfers and sale returns, through their screens. */
@Config(qualifiers = "h1600dp")
public class StockctlJobsTest extends JobsTest {
    @Before
    public void signIn() throws Exception {
        Ui.signIn(device);
    }

    @Test
    public void stockQueryListsTheRowsOfThePickedWarehouse() throws Exception {
        // act runs its steps in order and returns the screen after the last one.
        act("tap 工作台", "tap stockControl", "tap 库存查询", "tap factory", "row list 0", "tap storage", "row list 0");
        String screen = act("tap select");
        assertShows(screen, "stockControl.SelectResultActivity", "产品名称：钢板", "产品名称：螺栓", "储位编码：P01", "件数：0.400");
        // 成品仓 is the other warehouse, so none of its rows may be listed.
        assertFalse(screen.contains("成品仓"));
    }

    @Test
    public void stockMoveSetsTheStockRowAtTheNewPlace() throws Exception {
        assertShows(act("tap 工作台", "tap stockControl", "tap 储位转移", "tap storage", "row list 0", "tap to_area", "row list 0",
                "tap to_locate", "row list 0"), "[tv_to_locate] P01");
        // another warehouse drops the target area and place of the one before
        assertFalse(act("tap storage", "row list 1").contains("[tv_to_locate] P01"));
        // The source area and place are picked in the newly chosen warehouse, whose product M003
        // is stock row S03.
        act("tap sto_area", "row list 0", "tap sto_locate", "row list 0");
        assertShows(act("tap select_material", "row list 0"), "产品编码:M003");
        act("tap to_area", "row list 0", "tap to_locate", "row list 1", "type to_num 5");
        assertShows(act("tap save_ok"), "activity.StockControlActivity");
        // Moving 5 out of S03 leaves 95 (100 − 5), and a new stock row of 5 at P03 is added last.
        assertEquals("95", row("stock", "id", "S03").getString("stockNum"));
        JSONObject moved = last("stock");
        assertEquals("P03", moved.getString("placeCode"));
        assertEquals("5", moved.getString("stockNum"));
    }

    @Test
    public void formConversionSendsTheNewAttributes() throws Exception {
        // The source stock row picked here is S01, which the transfer row names as stockId.
        act("tap 工作台", "tap stockControl", "tap 形态转换", "tap storage", "row list 0", "tap sto_area", "row list 0",
                "tap sto_locate", "row list 0", "tap select_material", "row list 0");
        act("tap btnMaterial", "row list 1", "tap btnToWeight", "row list 0", "tap btnShape", "row list 0",
                "tap btnPackage", "row list 0", "tap btnSpecs", "row list 0", "tap btnVendorName", "row list 0",
                "tap btnToCustomerName", "row list 1", "type etStoreInBatch B2", "type etMoveNum 4", "type etMoveReason 改包装");
        assertShows(act("tap save_ok"), "activity.StockControlActivity");
        JSONObject sent = last("transfers");
        assertEquals("S01", sent.getString("stockId"));
        assertEquals("M002", sent.getString("materialCodeNew"));
        assertEquals("W25", sent.getString("weightNew"));
        assertEquals("S01", sent.getString("shapeNew"));
        assertEquals("B01", sent.getString("packageCodeNew"));
        assertEquals("W25", sent.getString("specsNew"));
        assertEquals("V01", sent.getString("vendorNew"));
        assertEquals("C01", sent.getString("customerCodeNew"));
        assertEquals("B2", sent.getString("inBatchNew"));
        assertEquals("4", sent.getString("transferNum"));
        assertEquals("改包装", sent.getString("reason"));
        // S01 drops from 10 to 6 after 4 are converted, and the 4 reappear as a new M002 stock
        // row.
        assertEquals("6", row("stock", "id", "S01").getString("stockNum"));
        JSONObject converted = last("stock");
        assertEquals("M002", converted.getString("materialCode"));
        assertEquals("4", converted.getString("stockNum"));
    }

    @Test
    public void moveOrdersAreAddedEditedReceivedAndConfirmed() throws Exception {
        // The move list opens with the seeded order YK1.
        assertShows(act("tap 工作台", "tap stockControl", "tap 移库管理"), "移库单号:YK1");
        act("tap icon_right2", "tap llFactory", "row list 0", "tap llMoveType", "row list 0", "tap llOutWare", "row list 0",
                "tap llInWare", "row list 1", "tap btnAdd", "row list 0", "type list 0 etMoveNum 7", "type etMoveReason 备货");
        // a factory picked again drops the warehouses of the one before
        assertShows(act("tap llFactory", "row list 0", "tap btnSave"), "toast: 请选择移出仓库");
        // The warehouses are picked again after the factory re-pick cleared them; the save then
        // succeeds.
        act("tap llOutWare", "row list 0", "tap llInWare", "row list 1");
        assertShows(act("tap btnSave"), "stockControl.WareMoveActivity");
        JSONObject added = last("storemoves");
        assertEquals("W02", added.getString("inWare"));
        JSONObject line = last("storemoveitems");
        // The new item is tied to the new move header through moveId.
        assertEquals(added.getString("id"), line.getString("moveId"));
        assertEquals("M001", line.getString("materialId"));
        assertEquals("7", line.getString("materialNum"));

        assertShows(act("row list 0 llEdit"), "修改移库单", "产品名称:钢板");
        assertShows(act("tap btnAdd"), "SelectMaterialByInfoActivity", "list [list] 4 rows"); // the stock of its out-warehouse alone
        act("back");
        act("tap btnSave");
        // An existing item is sent back with operFlag "save".
        assertEquals("save", row("storemoveitems", "id", "YI1").getString("operFlag"));

        // llWork opens the receive screen for the 4 units to be moved.
        assertShows(act("row list 0 llWork"), "stockControl.WareMoveReceiveActivity", "移库数量:4");
        act("tap btnAdd", "tap llArea", "row list 0", "tap llPlace", "row list 1", "type etMoveNum 4");
        // The first save adds the take to the list, shown at P03; the second sends the takes and
        // toasts success.
        assertShows(act("tap btnSave"), "储位：P03");
        assertShows(act("tap btnSave"), "toast: 保存成功");
        assertShows(act("back", "row list 0 llWork"), "储位：P03", "数量：4");

        // llConfirm and then 过账 post the order, which the list afterwards shows as completed.
        act("back", "row list 0 llConfirm");
        assertShows(act("tap 过账"), "stockControl.WareMoveActivity");
        assertShows(act("back", "tap 移库管理"), "[tvOrderStatus]已完成");
    }

    /** Adds one work record on the open WorkRecordActivity and returns to the caller. */
    private String workRecord() throws Exception {
        // Picks a factory, a person and a work pattern and types 5 work units; save_ok returns to
        // the caller, whose screen is returned.
        act("tap btn_add", "row list 0 factory_code", "row list 0", "row list 0 person_txt", "row list 0", "tap select_ok",
                "row list 0 work_pattern", "row list 0", "type tv_work_num 5");
        return act("tap save_ok");
    }

    @Test
    public void tidyUpInPlaceSavesTheJobWithItsWorkRecords() throws Exception {
        // The tidy-up screen is opened by intent, with the current top activity as its context.
        device.open(new Intent(device.top(), StockArrangActivity.class), -1);
        act("type tv_job_name 整理P01", "tap factory", "row list 0", "tap storage", "row list 0", "tap sto_area", "row list 0");
        assertShows(act("tap sto_locate"), "P01");
        // Only P01 is offered for the chosen area; P02 must not appear.
        assertFalse(device.screen().contains("P02"));
        act("row list 0", "tap task_record");
        assertShows(workRecord(), "[tv_task_record] 装卸一班");
        assertShows(act("type et_reason 归整", "tap save_ok"), "MainActivity");
        // The job's fields sit under its data object.
        JSONObject job = last("jobs").getJSONObject("data");
        assertEquals("整理P01", job.getString("jobName"));
        assertEquals("P01", job.getString("jobPlace"));
        JSONObject work = job.getJSONArray("teamWorkList").getJSONObject(0);
        assertEquals("T01", work.getString("workTeam"));
        assertEquals("U01", work.getString("personCode"));
        assertEquals("5", work.getString("workNum"));
    }

    @Test
    public void stockChecksAreAddedAndCountedOnEveryLine() throws Exception {
        assertShows(act("tap 工作台", "tap inventoryManage"), "盘点名称:三月盘点");
        act("tap icon_right2", "type check_name 四月盘点", "tap btn_factory", "row list 0", "tap btn_ware_code", "row list 0",
                "tap btn_area_code", "row list 0", "tap btn_place_code", "row list 0", "tap btn_check_mode", "row list 0",
                "tap btn_check_type", "row list 0", "tap btn_material_code", "row list 0", "tap btnCustomName", "row list 1");
        assertShows(act("tap save_ok"), "盘点名称:四月盘点");
        JSONObject check = last("checks");
        assertEquals("W01", check.getString("wareCode"));
        assertEquals("M001", check.getString("materialCode"));
        assertEquals("C01", check.getString("customer"));
        assertShows(act("row list 1 layout_info"), "产品名称：钢板", "库存数量：10");
        act("back");

        assertShows(act("row list 0 layout_info"), "仓库:原料仓(W01)", "产品名称：钢板");
        for (int n = 0; n < 3; n++) {
            act("type list " + n + " check_num " + (n + 7));
        }
        assertShows(act("tap save_ok"), "activity.InventoryManageActivity");
        assertEquals("7", row("checkitems", "id", "PI1").getString("checkNum"));
        assertEquals("9", row("checkitems", "id", "PI3").getString("checkNum"));
    }

    @Test
    public void aStockCheckOfAWholeWarehouseNeedsNoProductAndCoversItsStock() throws Exception {
        act("tap 工作台", "tap inventoryManage", "tap icon_right2", "type check_name 全仓盘点", "tap btn_factory", "row list 0",
                "tap btn_ware_code", "row list 1", "tap btn_check_mode", "row list 0", "tap btn_check_type", "row list 0");
        // a factory picked again drops the warehouse of the one before
        assertShows(act("tap btn_factory", "row list 0", "tap save_ok"), "toast: 请选择盘点仓库");
        assertShows(act("tap btn_ware_code", "row list 1", "tap save_ok"), "盘点名称:全仓盘点");
        // The expected row count is taken from the backend's W02 stock rather than fixed, so it
        // follows whatever is seeded.
        long inWare = backend.rows("stock").stream().filter(r -> "W02".equals(((JSONObject) r).getString("wareCode"))).count();
        assertShows(act("row list 1 layout_info"), "仓库:成品仓(W02)", "list [list] " + inWare + " rows", "库存数量：100");
    }

    @Test
    public void transferOutAndInSaveQuantitiesWorkRecordsAndPhotos() throws Exception {
        // A real 4×4 PNG is written so that the picked photo is a readable image.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertShows(device.open(new Intent(device.top(), AllotManageActivity.class), -1), "调拨单号：DB1");
        act("row list 0 btn_out", "type et_material_num 5", "tap stock_type", "row list 0", "tap stock_status", "row list 0", "tap task_record");
        workRecord();
        // Tapping grid cell 0 and picking the file adds the photo; tapping the cell again opens it
        // full screen.
        act("row grid 0", "pick " + photo);
        assertShows(act("row grid 0"), "image.ImageDisplayActivity");
        act("back");
        assertShows(act("tap save_ok", "wait"), "activity.AllotManageActivity");
        JSONObject out = last("allottakes");
        // The uploaded photo's path, under /upload/, is stored as signFile.
        assertTrue(out.getString("signFile").startsWith("/upload/"));
        JSONObject take = out.getJSONArray("StoreOut").getJSONObject(0).getJSONArray("outTakeList").getJSONObject(0);
        assertEquals("5", take.getString("takeNum"));
        assertEquals("9", take.getString("stockType"));
        assertEquals("T01", take.getJSONArray("teamWorkList").getJSONObject(0).getString("workTeam"));
        assertEquals("7", row("allotitems", "erpId", "DB1").getString("isOutNum"));
        // S01 drops from 10 to 5 after the 5 taken out.
        assertEquals("5", row("stock", "id", "S01").getString("stockNum"));

        // Receiving 6 on the same transfer creates a W02 stock row of 6 and sets the item's
        // isInNum to 6.
        act("row list 0 btn_in", "type et_material_num 6");
        assertShows(act("tap save_ok"), "activity.AllotManageActivity");
        JSONObject in = last("allottakes").getJSONArray("storeInItems").getJSONObject(0).getJSONArray("inTakeList").getJSONObject(0);
        assertEquals("6", in.getString("takeNum"));
        assertEquals("P02", in.getString("placeCode"));
        assertEquals("6", row("allotitems", "erpId", "DB1").getString("isInNum"));
        JSONObject arrived = last("stock");
        assertEquals("W02", arrived.getString("wareCode"));
        assertEquals("6", arrived.getString("stockNum"));
    }

    @Test
    public void saleReturnLinesArePutAwayEditedAndPosted() throws Exception {
        assertShows(act("tap 工作台", "tap btnSaleOut"), "退货单号：TH1");
        assertShows(act("row list 0"), "待入库数量：6");
        assertShows(act("tap add_work"), "[num] <input> 6");
        act("tap storage", "row list 1", "tap sto_area", "row list 0", "tap sto_locate", "row list 0", "type num .", "type num 4");
        // The take is saved with quantity 4.
        assertShows(act("tap save"), "入库数量：4");
        // the saved take's warehouse chooses the areas until another is picked
        assertShows(act("row list 0 up_work", "tap sto_area"), "list [list] 1 rows");
        // back closes the area picker; 5 then replaces the saved 4.
        act("back", "type num 5");
        assertShows(act("tap save"), "入库数量：5");
        assertShows(act("tap 过账"), "sale.SaleReturnActivity");
        JSONObject posted = last("salereturnins");
        assertEquals("TH1", posted.getString("erpCode"));
        JSONObject line = posted.getJSONArray("intakeList").getJSONObject(0);
        assertEquals("5", line.getString("takeNum"));
        assertEquals("P02", line.getString("placeCode"));
        // 5 posted out of 6 waiting leaves 1.
        assertShows(act("row list 0"), "已入库数量：5", "待入库数量：1");
    }
}
