/*
 * Drives the production screens (draw orders and their outbound work, feed orders, production
 * stock-in orders and their inbound work, order audit and notice posting) and checks the backend
 * rows each flow leaves. Most tests start from the production tile through production(), whose tap
 * ids can repeat the tile's id, because a button on that screen shares it. The two-argument row
 * finds a row by its "id" field and returns null when none matches, which the deletion checks rely
 * on. dict reads dictionary entries in backend order, so an entry picked with "row list n" can be
 * compared with the label or value it stores. A few tests change backend rows directly to set the
 * server state a flow expects.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.feedManage.FeedInfoActivity;
import com.ralrator.ifms.feedManage.FeedListActivity;
import com.ralrator.ifms.feedManage.WorkRecordInfoActivity;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.productManage.CheckOrderActivity;
import com.ralrator.ifms.productManage.ProductOrderListActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Production jobs: draw orders and their outbound work, feed orders, production stock-in. */
public class ProdJobsTest extends JobsTest {
    /** Signs in and follows the work centre's production tile, then the given taps. */
    private String production(String... taps) throws Exception {
        // Signs in, opens the 工作台 tab and taps the acquisitManage tile, then taps each given id in
        // turn. It returns the last screen, or the tile's own screen when no taps are given.
        Ui.signIn(device);
        device.act("tap 工作台");
        String screen = device.act("tap acquisitManage");
        for (String tap : taps) {
            screen = device.act("tap " + tap);
        }
        return screen;
    }

    /**
     * Same search as the inherited row, fixed to the "id" field. A null result means the row is
     * absent, for example after a delete.
     */
    private JSONObject row(String collection, String id) {
        JSONArray rows = backend.rows(collection);
        for (int i = 0; i < rows.size(); i++) {
            if (id.equals(rows.getJSONObject(i).getString("id"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The n-th dictionary entry of a type, as the dictionary picker lists them. */
    private JSONObject dict(String type, int n) {
        // Keeps only entries of the given dictType, in backend order, and skips n of them:
        // dict("produce_throw_type", 1) is the second such entry, matching the picker's "row list
        // 1". get() throws NoSuchElementException when there are fewer than n + 1 entries.
        return backend.rows("dicts").stream().map(JSONObject.class::cast)
                .filter(d -> type.equals(d.getString("dictType"))).skip(n).findFirst().get();
    }

    @Test
    public void drawOrderIsCreatedWithAWarehouseLinePickedFromStock() throws Exception {
        // acquisitManage appears twice because production() already tapped the tile; this tap is a
        // button with the same id on the tile's screen.
        assertShows(production("acquisitManage", "make_order"), "NC订单号：SC1001", "产品名称：钢管");
        assertShows(act("row list 0 llCreate"), "AddAcOrderActivity", "生产部", "原料仓", "钢板");
        device.act("tap btnAdd");
        assertShows(device.act("tap llWare"), "SelectMaterialByInfoActivity");
        assertShows(device.act("row list 0"), "AddAcOrderWareActivity", "原料仓");
        // Three quantities are tried: "." is refused as no quantity, 16 as more than is left to
        // draw, and 8 is accepted.
        device.act("type etOutNum .");
        assertShows(device.act("tap tvSave"), "toast: 请填写数量");
        device.act("type etOutNum 16");
        assertShows(device.act("tap tvSave"), "toast: 不能超过未领用数量");
        device.act("type etOutNum 8");
        assertShows(device.act("tap tvSave"), "AddAcOrderActivity", "仓库：原料仓", "数量：8");
        assertShows(device.act("tap btnSave"), "AcListActivity", "toast: 保存成功");

        // The new draw and its line are the last rows of their collections. The line links to the
        // draw by drawId and starts with ableNum equal to materialNum.
        JSONObject draw = last("storedraws");
        assertEquals("SC1001", draw.getString("erpId"));
        assertEquals("W01", draw.getString("drawWare"));
        JSONObject item = last("storeDrawItems");
        assertEquals(draw.getString("id"), item.getString("drawId"));
        assertEquals("M001", item.getString("materialId"));
        assertEquals("W01", item.getString("wareCode"));
        assertEquals("8", item.getString("materialNum"));
        assertEquals("8", item.getString("ableNum"));
    }

    @Test
    public void drawOrderOfAProductionOrderIsEditedCancelledAndDeleted() throws Exception {
        production("acquisitManage", "make_order");
        assertShows(device.act("row list 0 llList"), "AcOrderListActivity", "领料单：LL2001", "已确认");
        // The first llEdit opens the draw for editing; the second opens its first warehouse line,
        // prefilled with 10.
        assertShows(device.act("row list 0 llEdit"), "修改领料单", "仓库：原料仓", "数量：10");
        assertShows(device.act("row list 0 llEdit"), "AddAcOrderWareActivity", "10");
        device.act("type etOutNum 12");
        assertShows(device.act("tap tvSave"), "数量：12");
        // Changes the backend row directly to the status the server would give after the edit, so
        // the list shown after saving can show 待确认.
        row("storedraws", "LL2001").put("drawStatusName", "待确认"); // as the server has it after the edit
        assertShows(device.act("tap btnSave"), "AcOrderListActivity", "待确认");
        assertEquals("LL2001", row("storeDrawItems", "31").getString("drawId"));
        assertEquals("12", row("storeDrawItems", "31").getString("materialNum"));
        assertEquals("8", row("storeDrawItems", "31").getString("ableNum"));
        assertEquals("LL2001", row("storeDrawItems", "32").getString("drawId"));

        device.act("row list 0 llCancel");
        // Cancelling the confirmation sets drawStatus to "0".
        assertShows(device.act("tap 是"), "toast: 领料单已取消确认", "未确认");
        assertEquals("0", row("storedraws", "LL2001").getString("drawStatus"));
        device.act("row list 0 llDelete");
        // The "wait" lets the list reload after the delete before its rows are counted.
        assertShows(act("tap 是", "wait"), "list [list] 0 rows");
        assertEquals(null, row("storedraws", "LL2001"));
    }

    @Test
    public void drawOutboundWorkIsRecordedFromAStockPlaceWithinWhatIsLeft() throws Exception {
        // This time the second acquisitManage tap leads to the draw outbound screen, which lists
        // confirmed draw orders.
        assertShows(production("acquisitManage", "acquisitManage"), "领料单号：LL2001", "已确认");
        assertShows(device.act("row list 0 llAdd"), "AcDeliverActivity", "原料仓-P01", "钢板");
        // After the device's turn command the same order and place are still shown, so the screen
        // keeps its state.
        assertShows(device.act("turn"), "AcDeliverActivity", "LL2001", "原料仓-P01");
        device.act("tap llConfirmDate");
        // The date screen is kept and checked only at the end for a year starting with 20.
        String date = device.act("tap OK");
        device.act("tap btnAdd");
        assertShows(device.act("row list 0 llEdit"), "AddAcDeliverWorkActivity", "6");
        assertShows(act("tap llPlace", "row list 0"), "原料仓 P01");
        device.act("type etNum 7");
        // 7 is more than the 6 still to draw and is refused; 5 is accepted and saved as a take on
        // item 31 at P01.
        assertShows(device.act("tap btnSave"), "toast: 作业数量不能大于待领用数量");
        device.act("type etNum 5");
        assertShows(device.act("tap btnSave"), "AcquisitionManageActivity");

        JSONObject take = last("storedrawTakes");
        assertEquals("31", take.getString("itemId"));
        assertEquals("P01", take.getString("placeCode"));
        assertEquals("5", take.getString("materialNum"));
        assertTrue(date.contains("[tvConfirmDate] 20"));
    }

    @Test
    public void drawOutboundRecordIsEditedAndDeletedAndAGridTapShowsThatItemsRecords() throws Exception {
        // Copies take 41 into a new LinkedHashMap first, so the row added as 42 is a separate map
        // and editing 41 cannot change it.
        JSONObject sibling = new JSONObject(new java.util.LinkedHashMap<>(row("storedrawTakes", "41")));
        sibling.put("id", "42");
        backend.rows("storedrawTakes").add(sibling);
        production("acquisitManage", "acquisitManage");
        device.act("row list 0 llAdd");
        assertShows(device.act("row list 0 llEdit"), "修改作业", "P01");
        device.act("type etNum 3");
        device.act("tap btnSave");
        assertEquals("3", row("storedrawTakes", "41").getString("materialNum"));
        // Record 42 keeps its 4, so the edit touched only the record it was opened on.
        assertEquals("4", row("storedrawTakes", "42").getString("materialNum"));

        assertShows(device.act("row list 0 llAdd"), "[tvNum]3");
        // Grid cell 1 switches the list to another item, 螺栓, which has no records; cell 0 switches
        // back before deleting.
        assertShows(device.act("row grid 1"), "螺栓", "list [list] 0 rows");
        device.act("row grid 0");
        device.act("row list 0 llDelete");
        // One record is left after the delete: the copy 42.
        assertShows(act("tap 是", "wait"), "list [list] 1 rows");
        assertEquals(null, row("storedrawTakes", "41"));
    }

    @Test
    public void drawOrderIsPostedAfterViewingARecordAndTheListShowsIt() throws Exception {
        production("acquisitManage", "acquisitManage");
        // The record detail is viewed and closed before posting, and the turn command is checked
        // on the confirm screen too.
        assertShows(device.act("row list 0 llList"), "AcDeliverConfirmActivity", "作业详情", "原料仓-P01");
        assertShows(device.act("row list 0 llEdit"), "InfoAcDeliverWorkActivity", "[tvTakeNum] 4", "[tvPlaceCode] P01");
        device.act("back");
        assertShows(device.act("turn"), "AcDeliverConfirmActivity", "LL2001", "原料仓-P01");
        // Posting sets drawStatus "2", and the list shows it as posted.
        assertShows(act("tap 过账", "wait"), "AcquisitionManageActivity", "已过账");
        assertEquals("2", row("storedraws", "LL2001").getString("drawStatus"));
    }

    @Test
    public void feedOrderIsCreatedWithATypeADateAndAPlaceLineWithinWhatIsLeft() throws Exception {
        assertShows(production("feedManage"), "FeedManageActivity", "NC订单号：SC1001");
        assertShows(device.act("row list 0 llCreate"), "AddFeedActivity", "生产领用-直接材料", "待投数量：15");
        // The second throw type is picked; the screen shows the dictionary label, while the server
        // gets its dictValue.
        assertShows(act("tap llThrowType", "row list 1"), "[tvThrowType] " + dict("produce_throw_type", 1).getString("dictLabel"));
        device.act("tap llConfirmDate");
        device.act("tap OK");
        device.act("tap btnAdd");
        assertShows(act("tap llPlace", "row list 0"), "AddFeedWorkActivity", "[tvPlaceCode] P01");
        device.act("type etFeedNum .");
        assertShows(device.act("tap btnSave"), "toast: 请填写数量");
        device.act("type etFeedNum 16");
        device.act("type etProduceBatch B0601");
        // 16 passes the line's own save but is refused when the whole order is confirmed. The line
        // is then edited down to 10 before confirming.
        assertShows(act("tap btnSave", "tap btnConfirm"), "toast: 钢板超过待入库数量，请修改");
        device.act("row list 0 llEdit");
        device.act("type etFeedNum 10");
        assertShows(device.act("tap btnSave"), "投料数量：10");
        assertShows(device.act("tap btnConfirm"), "FeedManageActivity");

        JSONObject feed = last("storeThrows");
        assertEquals("SC1001", feed.getString("erpId"));
        assertEquals(dict("produce_throw_type", 1).getString("dictValue"), feed.getString("throwType"));
        JSONObject item = last("storeThrowItems");
        assertEquals(feed.getString("id"), item.getString("throwId"));
        assertEquals("10", item.getString("materialNum"));
        assertEquals("P01", item.getString("placeCode"));
        assertEquals("B0601", item.getString("produceBatch"));
        // The new order appears in the order list unconfirmed.
        assertShows(device.act("row list 0 llList"), "FeedOrderListActivity", "投料单：" + feed.getString("id"), "未确认");
    }

    @Test
    public void feedOrdersAreViewedEditedConfirmedCancelledAndDeletedByStatus() throws Exception {
        production("feedManage");
        assertShows(device.act("row list 0 llList"), "FeedOrderListActivity", "投料单：TL3001", "投料单：TL3003");
        // Tapping a row opens it read-only; only llEdit opens it for editing.
        assertShows(device.act("row list 0"), "查看投料单", "投料数量：3");
        device.act("back");
        device.act("row list 0 llEdit");
        assertShows(device.act("turn"), "AddFeedActivity", "[tvErpOrder] SC1001", "投料数量：3");
        device.act("row list 0 llEdit");
        device.act("type etFeedNum 4");
        device.act("tap btnSave");
        assertShows(device.act("tap btnConfirm"), "FeedOrderListActivity");
        assertEquals("4", row("storeThrowItems", "51").getString("materialNum"));

        // The second order's status forbids deleting, which a toast reports. Then order 1 is
        // confirmed (status "1"), order 2 cancelled (status "4") and order 3 deleted, leaving two
        // rows.
        assertShows(device.act("row list 1 llDelete"), "toast: 该状态下不可删除！");
        device.act("row list 0 llConfirm");
        assertShows(device.act("tap 是"), "已确认");
        device.act("row list 1 llCancel");
        device.act("tap 是");
        device.act("row list 2 llDelete");
        assertShows(device.act("tap 是"), "list [list] 2 rows");
        assertEquals("1", row("storeThrows", "TL3001").getString("throwStatus"));
        assertEquals("4", row("storeThrows", "TL3002").getString("throwStatus"));
        assertEquals(null, row("storeThrows", "TL3003"));
    }

    @Test
    public void feedDetailConfirmsAndTheOtherFeedListOpensCreationForItsOrder() throws Exception {
        Ui.signIn(device);
        Intent info = new Intent(RuntimeEnvironment.getApplication(), FeedInfoActivity.class).putExtra("id", "TL3001");
        assertShows(device.open(info, -1), "投料单号:TL3001", "产品名称:钢板");
        // Confirming from the detail screen sets throwStatus "1", as confirming from the list
        // does.
        device.act("tap ok");
        assertEquals("1", row("storeThrows", "TL3001").getString("throwStatus"));

        device.open(new Intent(RuntimeEnvironment.getApplication(), FeedListActivity.class), -1);
        assertShows(device.act("row list 0 llCreate"), "AddFeedActivity", "[tvErpOrder] SC1001", "钢板");

        WorkRecord record = new WorkRecord("2");
        record.setTeamName("装卸一班");
        record.setPersonTxt("王五");
        // The records screen reads its records from the OverallFinal singleton, so the model must
        // be set before it opens. The shown heading numbers records from 1.
        OverallFinal.getInstance().setModel(new ArrayList<>(Collections.singletonList(record)));
        String records = device.open(new Intent(RuntimeEnvironment.getApplication(), WorkRecordInfoActivity.class), -1);
        assertShows(records, "作业记录1", "装卸一班", "王五");
    }

    @Test
    public void productionStockInOrderIsCreatedWithWarehouseDictionaryAndCustomerPicks() throws Exception {
        assertShows(production("stock_in_work", "make_order"), "MakeStockInListActivity", "SC1001");
        assertShows(device.act("row list 0 llCreate"), "AddMakeStockInOrderActivity", "待入数量：70");
        assertShows(device.act("tap btnAdd"), "AddMakeStockInOrderItemActivity", "钢管");
        // The second warehouse row is 成品仓, saved as W02. The customer picked by its name is stored
        // as code C01.
        assertShows(act("tap llWare", "row list 1"), "[tvStorage] 成品仓");
        assertShows(act("tap llWeight", "row list 0"), "[tvWeight] " + dict("bd_material_weight", 0).getString("dictLabel"));
        assertShows(act("tap llCustomer", "row list 1"), "[tvCustomerName] 华东客户");
        // "." is refused as a bad number format, and 30 without an inbound batch is refused next.
        // Only inBatch is asserted afterwards.
        device.act("type etNum .");
        assertShows(device.act("tap btnSave"), "toast: 数量格式不正确");
        device.act("type etNum 30");
        assertShows(device.act("tap btnSave"), "toast: 请填写入库批次");
        device.act("type etStoreInBatch IB0601");
        device.act("type etStoreOutBatch OB0601");
        // The first save returns to the order screen with the line; the second saves the order and
        // goes back to the list.
        assertShows(device.act("tap btnSave"), "仓库：成品仓", "入库数量：30");
        assertShows(device.act("tap btnSave"), "MakeStockInListActivity");

        JSONObject order = last("storeInProduces");
        assertEquals("SC1001", order.getString("erpId"));
        JSONObject item = last("storeInProduceItems");
        assertEquals(order.getString("id"), item.getString("inId"));
        // itemId "21" comes from the production order's line, not from any input.
        assertEquals("21", item.getString("itemId"));
        assertEquals("W02", item.getString("wareCode"));
        assertEquals("成品仓", item.getString("wareName"));
        assertEquals("30", item.getString("materialNum"));
        assertEquals(dict("bd_material_weight", 0).getString("dictValue"), item.getString("weight"));
        assertEquals("C01", item.getString("customer"));
        assertEquals("IB0601", item.getString("inBatch"));
    }

    @Test
    public void productionStockInOrderIsEditedAndDeleted() throws Exception {
        production("stock_in_work", "make_order");
        assertShows(device.act("row list 0 llList"), "MakeStockInOrderListActivity", "RK4001");
        assertShows(device.act("row list 0 llEdit"), "修改入库单", "仓库：成品仓", "入库数量：20");
        // After the turn command the edit screen still shows the same line.
        assertShows(device.act("turn"), "修改入库单", "仓库：成品仓", "入库数量：20");
        assertShows(device.act("row list 0 llEdit"), "[etNum] <input> 20");
        device.act("type etNum 25");
        assertShows(device.act("tap btnSave"), "入库数量：25");
        assertShows(device.act("tap btnSave"), "MakeStockInOrderListActivity");
        JSONObject item = row("storeInProduceItems", "61");
        assertEquals("RK4001", item.getString("inId"));
        assertEquals("25", item.getString("materialNum"));
        // An edited line is sent back with operFlag "save".
        assertEquals("save", item.getString("operFlag"));

        device.act("row list 0 llDelete");
        assertShows(device.act("tap 是"), "list [list] 0 rows");
        assertEquals(null, row("storeInProduces", "RK4001"));
    }

    @Test
    public void productionInboundWorkIsAddedEditedSavedThenConfirmedAndCancelled() throws Exception {
        assertShows(production("stock_in_work", "acquisitManage"), "MakeStockInManageActivity", "RK4001");
        assertShows(device.act("row list 0 llStoreIn"), "MakeStockInWorkActivity", "钢管");
        assertShows(device.act("turn"), "MakeStockInWorkActivity", "RK4001", "钢管");
        assertShows(device.act("tap btnAdd"), "SelectStockInItemActivity", "仓库：成品仓");
        device.act("row list 0 llEdit");
        assertShows(act("tap llPlace", "row list 0"), "AddInWorkActivity", "成品仓 P02");
        device.act("type etNum 20");
        // The line is added with 20, edited down to 18, and a second line of 2 is added before the
        // order is saved.
        assertShows(device.act("tap btnSave"), "MakeStockInWorkActivity", "成品仓P02", "入库数量：20");
        assertShows(device.act("row list 0 llEdit"), "[etNum] <input> 20");
        device.act("type etNum 18");
        assertShows(device.act("tap btnSave"), "入库数量：18");
        act("tap btnAdd", "row list 0 llEdit", "tap llPlace", "row list 0", "type etNum 2");
        assertShows(device.act("tap btnSave"), "入库数量：18", "入库数量：2");
        assertShows(device.act("tap btnSave"), "MakeStockInManageActivity");
        JSONArray takes = backend.rows("storeInProduceTakes");
        // The two new takes are appended in the order they were added, so the 18 take is second to
        // last and the 2 take last.
        JSONObject take = takes.getJSONObject(takes.size() - 2);
        assertEquals("RK4001", take.getString("inId"));
        assertEquals("P02", take.getString("placeCode"));
        assertEquals("18", take.getString("materialNum"));
        assertEquals("2", last("storeInProduceTakes").getString("materialNum"));

        device.act("row list 0 llConfirm");
        assertShows(device.act("tap 是"), "已确认");
        // Confirming sets inStatus "2"; cancelling then shows the order as unconfirmed again.
        assertEquals("2", row("storeInProduces", "RK4001").getString("inStatus"));
        device.act("row list 0 llCancel");
        assertShows(device.act("tap 是"), "未确认");
    }

    @Test
    public void produceOrderAuditAndHeadNoticePostingWithItsWorkDetail() throws Exception {
        Ui.signIn(device);
        Intent check = new Intent(RuntimeEnvironment.getApplication(), CheckOrderActivity.class).putExtra("id", "1");
        assertShows(device.open(check, -1), "生产部", "钢管", "[num]100");
        device.act("tap btnCheckConfirm");
        // Confirming the audit sets the produce order's flag to "1".
        assertEquals("1", row("produceOrders", "1").getString("flag"));

        // With flag "MakeIn" and this erpCode, the list shows the production inbound notices of
        // SC1001.
        Intent notices = new Intent(RuntimeEnvironment.getApplication(), ProductOrderListActivity.class)
                .putExtra("flag", "MakeIn").putExtra("erpCode", "SC1001");
        assertShows(device.open(notices, -1), "TZ5001", "待过账");
        assertShows(device.act("row list 0 up_work"), "ProductOrderConfirmActivity", "入库单数量:30", "库位：成品仓");
        assertShows(device.act("row list 0 work_info"), "WorkInfoActivity", "产品名称：钢管", "库位：成品仓-A02-P02");
        device.act("back");
        device.act("tap btnPost");
        // Posting after viewing a line's work detail sets the head's status to "3".
        assertEquals("3", row("heads", "H1").getString("status"));
    }
}
