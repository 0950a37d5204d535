/*
 * Walks inbound work through the app's screens with the scripted device, then reads the backend
 * rows the screens wrote. row finds a live row by collection, field and value, or gives null; last
 * gives a collection's newest row. Most tests sign in and reach a screen from a main tile or by
 * scanning; the others open a screen directly with the extras its caller would pass. pickPlace
 * chains the warehouse, area and place pickers. The checks cover put-away records, confirmation,
 * arrival and NC inbound, purchase receipts, locating, signing and production work records.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.ixvinor.util.StringUtil;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.utils.OverallFinal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralrator.ifms.stockManage.AddLocationActivity;
import com.ralrator.ifms.stockManage.AddMakeStockInActivity;
import com.ralrator.ifms.stockManage.SelectInLocateRecordActivity;
import com.ralrator.ifms.stockManage.SignConfirmActivity;
import com.ralrator.ifms.stockManage.StockInManagementActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Inbound jobs: put-away, confirmation, purchase receipts, locating and signing, through the app's screens. */
public class InboundJobsTest extends JobsTest {
    /** Picks the first row of each picker: warehouse, area, place. */
    private String pickPlace(String storage, String area, String place) throws Exception {
        device.act("tap " + storage);
        device.act("row list 0");
        device.act("tap " + area);
        device.act("row list 0");
        device.act("tap " + place);
        // Returns the screen after the place pick, which shows all three choices.
        return device.act("row list 0");
    }

    @Test
    public void putAwayAddsEditsAndDeletesRecordsAndSetsThePostingDate() throws Exception {
        Ui.signIn(device);
        assertShows(device.act("tap stockManagement"), "入库通知单：RK1001");
        assertShows(device.act("row list 0 stock_in"), "== com.ralrator.ifms.stockManage.StockInWorkActivity", "库位：原料仓-P01", "未作业数量：8");

        device.act("tap add_work");
        assertShows(pickPlace("storage", "sto_area", "sto_locate"), "原料仓", "A01", "P01");
        // Notice RK1001 starts with 8 units not yet worked, so saving a 3-unit record leaves 5 and
        // adds a second list row.
        device.act("type et_num 3");
        assertShows(device.act("tap save"), "== com.ralrator.ifms.stockManage.StockInWorkActivity", "list [list] 2 rows", "未作业数量：5");
        // The new intake is found by its quantity and carries the notice item id, the picked
        // warehouse and the picked place.
        JSONObject added = row("intakes", "takeNum", "3");
        assertEquals("RKI1", added.getString("workId"));
        assertEquals("W01", added.getString("wareCode"));
        assertEquals("原料仓", added.getString("wareName"));
        assertEquals("P01", added.getString("placeCode"));

        // Blanking the posting date lets the test see the edit's save set it to today.
        row("storeins", "id", "RK1001").put("handleDate", "");
        assertShows(device.act("row list 1 up_work"), "== com.ralrator.ifms.stockManage.AddStockInActivity", "P01");
        // the record's warehouse chooses the areas until another is picked
        assertShows(device.act("tap sto_area"), "SelectStorageAreaActivity", "list [list] 1 rows");
        device.act("back");
        device.act("type et_num 4");
        device.act("tap save");
        // The edit changes the same live row object that was found earlier.
        assertEquals("4", added.getString("takeNum"));
        assertEquals(StringUtil.getDateFormat("yyyy-MM-dd"), row("storeins", "id", "RK1001").getString("handleDate"));

        // After confirming with 是, deleting the first list row removes intake IT1.
        device.act("row list 0 delete_work");
        device.act("tap 是");
        assertEquals(null, row("intakes", "id", "IT1"));

        // With the date blank again, the date row and its OK button set it to today directly.
        row("storeins", "id", "RK1001").put("handleDate", "");
        device.act("tap llDate");
        device.act("tap OK");
        assertEquals(StringUtil.getDateFormat("yyyy-MM-dd"), row("storeins", "id", "RK1001").getString("handleDate"));
    }

    @Test
    public void aScannedTransferNoticePutsAwayFromTheOutboundTakes() throws Exception {
        Ui.signIn(device);
        // For RK1002, add_work opens the outbound item picker instead of the place pickers,
        // listing one take in 成品仓.
        assertShows(device.act("scan RK1002"), "入库通知单：RK1002", "钢管");
        assertShows(device.act("tap add_work"), "== com.ralrator.ifms.select.SelectStockOutItemActivity", "list [list] 1 rows", "仓库：成品仓");
        // The picked outbound take carries batch B2402 into the new record.
        assertShows(device.act("row list 0 llEdit"), "== com.ralrator.ifms.stockManage.AddStockInActivity", "B2402");
        pickPlace("storage", "sto_area", "sto_locate");
        device.act("type et_num 5");
        assertShows(device.act("tap save"), "== com.ralrator.ifms.stockManage.StockInWorkActivity", "数量：5");
        JSONObject added = row("intakes", "workId", "RKI3");
        assertEquals("B2402", added.getString("inBatch"));
        assertEquals("5", added.getString("takeNum"));
    }

    @Test
    public void confirmReturnsToTheListOrTheMainScreenItCameFrom() throws Exception {
        Ui.signIn(device);
        device.act("tap stockManagement");
        device.act("row list 0 stock_in");
        assertShows(device.act("tap receive_ok"), "== com.ralrator.ifms.stockManage.ReceiveOkActivity", "库位：原料仓-P01");
        // The detail row adds the area to the place shown in the confirm list.
        assertShows(device.act("row list 0"), "== com.ralrator.ifms.stockManage.WorkInfoActivity", "库位：原料仓-A01-P01");
        device.act("back");
        // Confirming returns to where the notice was opened: the notice list when reached through
        // it, the main screen when scanned. Both paths set inStatus to 1.
        assertShows(device.act("tap ok"), "== com.ralrator.ifms.stockManage.StockManagementActivity");
        assertEquals("1", row("storeins", "id", "RK1001").getString("inStatus"));

        device.act("back");
        device.act("scan RK1002");
        device.act("tap receive_ok");
        assertShows(device.act("tap ok"), "== com.ralrator.ifms.MainActivity");
        assertEquals("1", row("storeins", "id", "RK1002").getString("inStatus"));
    }

    @Test
    public void arrivalAndNcInboundNeedAPostingDate() throws Exception {
        Ui.signIn(device);
        device.act("tap stockManagement");
        device.act("row list 0 tvCreate");
        // After row 0's tvCreate, tvReceiveOrder sets the notice's arriverStatus to Y and stays on
        // the list.
        assertShows(device.act("tap tvReceiveOrder"), "== com.ralrator.ifms.stockManage.StockManagementActivity");
        assertEquals("Y", row("storeins", "id", "RK1001").getString("arriverStatus"));

        device.act("row list 0 tvInOrder");
        // NC inbound is refused with a toast until btnDate sets a posting date.
        assertShows(device.act("tap tvInOrder"), "toast: 请维护过账日期");
        device.act("tap btnDate");
        assertShows(device.act("tap OK"), "[tvDate] " + StringUtil.getDateFormat("yyyy-MM-dd"));
        assertShows(device.act("tap tvInOrder"), "== com.ralrator.ifms.stockManage.StockManagementActivity");
        assertEquals("Y", row("storeins", "id", "RK1001").getString("ncStatus"));
    }

    @Test
    public void purchaseReceiptAddsAndEditsLinesThenSavesThem() throws Exception {
        Ui.signIn(device);
        device.act("tap moveManage");
        assertShows(device.act("tap stock_in_work"), "订单号：CG1001");
        assertShows(device.act("row list 0 add"), "== com.ralrator.ifms.stockManage.OrderStockInWorkActivity", "待入库数量:20");
        device.act("tap add_work");
        assertShows(pickPlace("storage", "stoArea", "stoLocate"), "原料仓", "P01");
        device.act("tap btnProductLevel");
        assertShows(device.act("row list 0"), "合格品");
        // A lone dot in the quantity field does not stop the following 5 from being saved.
        device.act("type num .");
        device.act("type num 5");
        assertShows(device.act("tap save"), "入库数量：5");
        device.act("row list 0 up_work");
        // Editing the line sets its quantity to 6.
        device.act("type num 6");
        assertShows(device.act("tap save"), "入库数量：6");

        // The second save posts the receipt as a new storeins row for CG1001 dated today, with an
        // intake of 6 at P01 and grade 01 from the first grade row.
        assertShows(device.act("tap save"), "== com.ralrator.ifms.stockManage.OrderStockInActivity");
        JSONObject saved = last("storeins");
        assertEquals("CG1001", saved.getString("erpCode"));
        assertEquals(StringUtil.getDateFormat("yyyy-MM-dd"), saved.getString("handleDate"));
        JSONObject line = last("intakes");
        assertEquals("6", line.getString("takeNum"));
        assertEquals("P01", line.getString("placeCode"));
        assertEquals("01", line.getString("productGrade"));
        // The order then shows 6 taken and 14 of its 20 left, and its notice list includes the new
        // notice id.
        assertShows(device.act("row list 0 add"), "已入库数量:6", "待入库数量:14");
        device.act("back");
        assertShows(device.act("row list 0 list"), "通知单号：" + saved.getString("id"));
    }

    @Test
    public void purchaseNoticesTakeArrivalAndNcInbound() throws Exception {
        Ui.signIn(device);
        device.act("tap moveManage");
        device.act("tap stock_in_work");
        assertShows(device.act("row list 0 list"), "== com.ralrator.ifms.stockManage.StockManageActivity", "通知单号：RK1003");
        // Row 0's up_work before tvReceiveOrder, and its delete_work before tvInOrder, set the
        // notice's arriverStatus and ncStatus to Y.
        device.act("row list 0 up_work");
        assertShows(device.act("tap tvReceiveOrder"), "== com.ralrator.ifms.stockManage.StockManageActivity");
        device.act("row list 0 delete_work");
        assertShows(device.act("tap tvInOrder"), "== com.ralrator.ifms.stockManage.StockManageActivity");
        assertEquals("Y", row("storeins", "id", "RK1003").getString("arriverStatus"));
        assertEquals("Y", row("storeins", "id", "RK1003").getString("ncStatus"));
    }

    @Test
    public void locatingAddsAndRemovesPlacesAndPutsAwayFromOne() throws Exception {
        Ui.signIn(device);
        // The extras give the item, its material, the notice, and the taken and to-be-taken
        // amounts.
        device.open(new Intent(RuntimeEnvironment.getApplication(), SelectInLocateRecordActivity.class).putExtra("itemId", "RKI1")
                .putExtra("materialId", "M001").putExtra("material_name", "钢板").putExtra("factoryCode", "F01")
                .putExtra("allId", "RK1001").putExtra("tobeTookNum", "8").putExtra("isTookNum", "2"), -1);
        // Working from located row 0 prefills the material and place, so only the quantity is
        // typed.
        assertShows(device.act("row list 0 working"), "== com.ralrator.ifms.stockManage.AddStockInActivity", "钢板", "原料仓", "A01", "P01");
        device.act("type et_num 3");
        assertShows(device.act("tap save"), "== com.ralrator.ifms.stockManage.SelectInLocateRecordActivity");
        JSONObject taken = row("intakes", "takeNum", "3");
        assertEquals("RKI1", taken.getString("workId"));
        assertEquals("A01", taken.getString("areaCode"));

        device.open(new Intent(RuntimeEnvironment.getApplication(), AddLocationActivity.class).putExtra("id", "RK1001"), -1);
        assertShows(device.act("wait"), "已定位数量:5", "库位：P01");
        assertShows(device.act("tap add_location"), "== com.ralrator.ifms.stockManage.AddLocationInfoActivity", "原料仓", "P01");
        device.act("tap sto_locate");
        assertShows(device.act("row list 0"), "P01");
        device.act("type num 3");
        assertShows(device.act("tap save"), "== com.ralrator.ifms.stockManage.AddLocationActivity");
        // The added locate is the row flagged A, with 3 units at W01 and A01. Deleting list row 1
        // and then row 0 removes it and seeded locate L1.
        JSONObject located = row("locates", "operateFlag", "A");
        assertEquals("3", located.getString("locateNum"));
        assertEquals("W01", located.getString("wareCode"));
        assertEquals("A01", located.getString("areaId"));
        device.act("row list 1 delete_location");
        device.act("tap 是");
        assertEquals(null, row("locates", "operateFlag", "A"));
        device.act("row list 0 delete_location");
        device.act("tap 是");
        assertEquals(null, row("locates", "id", "L1"));

        // Tapping grid cell 1 asks for the original sent quantity; entering 100 saves it as the
        // item's materialNum and shows it as the total.
        assertShows(device.act("row grid 1"), "请输入原发数量");
        device.act("type - 100");
        assertShows(device.act("tap 确定"), "总数量:100");
        assertEquals("100", row("storeinitems", "id", "RKI2").getString("materialNum"));
    }

    @Test
    public void signatureIsUploadedStoredAndShownAgain() throws Exception {
        Ui.signIn(device);
        device.open(new Intent(RuntimeEnvironment.getApplication(), SignConfirmActivity.class).putExtra("id", "RK1001").putExtra("signFile", ""), -1);
        // Drawing and saving uploads the signature image and stores its /upload/ path on the
        // notice.
        device.act("draw sign");
        assertShows(device.act("tap save"), "== com.ralrator.ifms.MainActivity", "toast: 操作成功");
        String signFile = row("storeins", "id", "RK1001").getString("signFile");
        assertTrue(signFile, signFile.startsWith("/upload/"));

        device.open(new Intent(RuntimeEnvironment.getApplication(), SignConfirmActivity.class).putExtra("id", "RK1001").putExtra("signFile", signFile), -1);
        // With a saved signFile the stored-signature view is visible, and drawing a new signature
        // hides it.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.down_sign).getVisibility());
        device.act("draw sign");
        assertEquals(View.GONE, device.top().findViewById(R.id.down_sign).getVisibility());
    }

    @Test
    public void enteredAndNotEnteredListsPutAwayAndConfirm() throws Exception {
        device.open(new Intent(RuntimeEnvironment.getApplication(), StockInManagementActivity.class), -1);
        assertShows(device.act("wait"), "入库通知单：RK1001", "是否入厂：是");
        // The 未入厂 tab lists RK1002, and going back to 已入厂 lets the row buttons open put-away and
        // confirm.
        assertShows(device.act("tap 未入厂"), "入库通知单：RK1002", "是否入厂：否");
        device.act("tap 已入厂");
        assertShows(device.act("row list 0 stock_in"), "== com.ralrator.ifms.stockManage.StockInWorkActivity", "入库通知单：RK1001");
        device.act("back");
        assertShows(device.act("row list 0 ok"), "== com.ralrator.ifms.stockManage.ReceiveOkActivity", "库位：原料仓-P01");
        assertShows(device.act("tap ok"), "== com.ralrator.ifms.stockManage.StockInManagementActivity");
        assertEquals("1", row("storeins", "id", "RK1001").getString("inStatus"));
    }

    @Test
    public void productionInboundHandsItsWorkRecordsBack() throws Exception {
        device.open(new Intent(RuntimeEnvironment.getApplication(), AddMakeStockInActivity.class).putExtra("operateFlag", "A")
                .putExtra("id", "PI1").putExtra("factoryCode", "F01").putExtra("materialId", "M003").putExtra("materialName", "钢管"), -1);
        // The screen is kept so its result code can still be read after save.
        Activity screen = device.top();
        // Opened for adding with order PI1 and material M003, the screen prefills 成品仓 and P02; the
        // place picker offers two places, and row 1 picks P03.
        assertShows(device.act("wait"), "[tv_storage] 成品仓", "[tv_sto_locate] P02");
        assertShows(device.act("tap sto_locate"), "list [list] 2 rows", "成品仓 P03");
        assertShows(device.act("row list 1"), "[tv_sto_locate] P03");
        device.act("type num 5");
        // The work-record chain picks team, person and rate as on the record screen, and save_ok
        // returns with the team shown.
        device.act("tap work_record");
        device.act("tap btn_add");
        device.act("row list 0 factory_code");
        device.act("row list 0");
        device.act("row list 0 person_txt");
        device.act("row list 0");
        device.act("tap select_ok");
        device.act("row list 0 work_pattern");
        device.act("row list 0");
        assertShows(device.act("tap save_ok"), "[tv_work_record] 装卸一班");
        device.act("tap save");
        // Saving ends with RESULT_OK and leaves the records as a list in mode4, holding the team,
        // the person and the typed quantity 5.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<WorkRecord> records = (List<WorkRecord>) OverallFinal.getInstance().getMode4();
        assertEquals("装卸一班", records.get(0).getTeamName());
        assertEquals("王五", records.get(0).getPersonTxt());
        assertEquals("5", records.get(0).getWorkNum());
    }
}
