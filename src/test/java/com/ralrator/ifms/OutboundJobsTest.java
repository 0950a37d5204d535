/*
 * Drives the outbound screens end to end through the device's command strings ("tap", "row list",
 * "type", "pick", "back") and checks both the rendered screen text and the rows the backend holds
 * afterwards. Each test signs in first, either by following a tile of the 工作台 tab (tile) or by
 * launching an activity directly with string extras (open), then walks one flow. The results are
 * read back from collections such as storeOut, storeOutItems and outLocates through the inherited
 * row and last helpers. Tests that accept a date dialog compare the shown and stored date with
 * TODAY.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvinor.util.StringUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.stockManage.StockManageActivity;
import com.ralrator.ifms.stockOutManage.AddMakeStockOutWorkActivity;
import com.ralrator.ifms.stockOutManage.MakeStoreOutActivity;
import com.ralrator.ifms.stockOutManage.SelectOutLocateRecordActivity;
import com.ralrator.ifms.stockOutManage.StockOutLocationActivity;
import com.ralrator.ifms.stockOutManage.StockOutManagementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The outbound jobs: picking, checks, posting, returns, requisitions, locating. */
public class OutboundJobsTest extends JobsTest {
    /**
     * Computed once when the class loads. The tests tap OK on date dialogs without changing
     * anything and expect this value back, so they rely on the dialog opening at the current day.
     */
    private static final String TODAY = StringUtil.getDateFormat(new java.util.Date(), "yyyy-MM-dd");

    /**
     * Signs in, switches to the 工作台 tab and taps the tile with the given id, returning the screen
     * text that tile opens.
     */
    private String tile(String id) throws Exception {
        Ui.signIn(device);
        device.act("tap 工作台");
        return device.act("tap " + id);
    }

    /**
     * Extras are read as name/value pairs: ("id", "CK2001") adds one string extra "id" = "CK2001".
     * An odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private String open(Class<?> screen, String... extras) throws Exception {
        Ui.signIn(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return device.open(intent, -1);
    }

    /** Taps the add cell of a photo grid, as a person adds a picture, and answers the gallery. */
    private String addPhoto(GridView photos) throws Exception {
        // The add cell is the adapter's last position: a grid holding two photos plus the add cell
        // has count 3, so add is 2. getChildAt(add) assumes every cell is laid out as a child
        // view; the position is also passed as the item id.
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(photos.getChildAt(add), add, add);
        // Lets the click's follow-up work run before the gallery answer is given.
        device.act("wait");
        // A real file with three bytes is written so the picked path exists. Its createTempFile
        // name (photo, digits, .jpg) is what the upload path assertions match as
        // /upload/<digits>_photo<digits>.jpg.
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        return device.act("pick " + picture);
    }

    /**
     * Opens the btnDate dialog and accepts its default with OK, returning the screen that shows
     * the chosen date.
     */
    private String setPostingDate() throws Exception {
        device.act("tap btnDate");
        return device.act("tap OK");
    }

    @Test
    public void pickStockForADeliveryNoticeWithPhotoAndPostingDate() throws Exception {
        tile("stockOutManage");
        assertShows(device.act("tap 未办单"), "出库通知单：CK2001", "待作业");
        assertShows(device.act("row list 0 stock_out"), "出库作业", "钢管", "总数量：60");
        assertShows(device.act("tap llDate"), "[dialog]");
        assertShows(device.act("tap OK"), "[tvDate] " + TODAY);
        // handleDate reaches the server as soon as the dialog is accepted, before anything else on
        // the screen is saved.
        assertEquals(TODAY, row("storeOut", "id", "CK2001").getString("handleDate"));

        // tvSelect offers two stock places. Choosing both rows and then btnOK gives two take
        // lines, one per place.
        assertShows(device.act("tap tvSelect"), "list [list] 2 rows", "储位：成品仓P02");
        device.act("row list 0");
        device.act("row list 1");
        assertShows(device.act("tap btnOK"), "list [list] 2 rows", "成品仓-P02");
        // The typed 20 goes into the first take line only. The second line keeps its prefilled 30,
        // as the assertions below show.
        device.act("type etNum 20");
        device.act("type etRemark 轻放");
        ListView takes = device.top().findViewById(R.id.list);
        // The photo is attached to the first line's grid, which is why only the first saved take
        // is checked for a filePath.
        addPhoto(takes.getChildAt(0).findViewById(R.id.grid));
        assertShows(device.act("tap 保存"), "== com.ralrator.ifms.stockOutManage.StockOutManageActivity");

        JSONArray saved = row("storeOutItems", "id", "I2001").getJSONArray("outtakeList");
        assertEquals(2, saved.size());
        JSONObject first = saved.getJSONObject(0);
        assertEquals("20", first.getString("takeNum"));
        assertEquals("P02", first.getString("placeCodeOut"));
        assertEquals("成品仓", first.getString("wareNameOut"));
        assertEquals("轻放", first.getString("remark"));
        assertTrue(first.getString("filePath").matches("/upload/\\d+_photo\\d*\\.jpg"));
        assertEquals("30", saved.getJSONObject(1).getString("takeNum"));
        assertEquals("P03", saved.getJSONObject(1).getString("placeCodeOut"));
    }

    @Test
    public void quantitiesAboveTheItemTotalOrEmptyAreRefusedAndPhotosJoinWithSemicolons() throws Exception {
        tile("stockOutManage");
        device.act("tap 未办单");
        device.act("row list 0 stock_out");
        device.act("tap tvSelect");
        device.act("row list 0");
        device.act("row list 1");
        device.act("tap btnOK");
        assertShows(device.act("tap 保存"), "toast: 不能大于未作业数量，请修改");
        // "type" with no text clears the field.
        device.act("type etNum");
        assertShows(device.act("tap 保存"), "toast: 作业1数量为空");
        // Neither refused save reached the server, so the item still has no outtakeList.
        assertTrue(row("storeOutItems", "id", "I2001").get("outtakeList") == null);

        device.act("back");
        device.act("tap 已办单");
        device.act("row list 0 stock_out");
        ListView takes = device.top().findViewById(R.id.list);
        // I2003 already holds two photo paths. The new upload is appended after them, joined with
        // semicolons in that order.
        addPhoto(takes.getChildAt(0).findViewById(R.id.grid));
        device.act("tap 保存");
        String path = row("storeOutItems", "id", "I2003").getJSONArray("outtakeList").getJSONObject(0).getString("filePath");
        assertTrue(path, path.matches("/upload/ck2002-1.jpg;/upload/ck2002-2.jpg;/upload/\\d+_photo\\d*\\.jpg"));
    }

    @Test
    public void qualityCheckPassesAndPostingConfirmsWithWorkDetails() throws Exception {
        tile("stockOutManage");
        device.act("tap 未办单");
        // The location button of an unhandled notice offers the two quality-check outcomes.
        // Passing sets examineFlag to "1" on the server.
        assertShows(device.act("row list 0 location"), "质检通过", "质检不通过");
        assertShows(device.act("tap 质检通过"), "== com.ralrator.ifms.stockOutManage.StockOutManageActivity");
        assertEquals("1", row("storeOut", "id", "CK2001").getString("examineFlag"));

        device.act("tap 已办单");
        // The ok button of a handled notice opens the confirmation screen with its take lines;
        // btnInfo then opens the work detail of a line.
        assertShows(device.act("row list 0 ok"), "出库确认", "库位：成品仓-P02", "数量：10");
        assertShows(device.act("row list 0 btnInfo"), "== com.ralrator.ifms.stockManage.WorkInfoActivity", "钢管");
        device.act("back");
        device.act("tap 出库确认");
        assertEquals("已过账", row("storeOut", "id", "CK2002").getString("outStatusName"));
    }

    @Test
    public void returnGoodsToASupplierThenPostTheReturnToU8() throws Exception {
        tile("moveManage");
        assertShows(device.act("tap sto_out_work"), "CG3001", "华北钢厂");
        assertShows(device.act("row list 0 add"), "钢板", "待出库数量:6");
        device.act("tap add_work");
        device.act("tap storage");
        assertShows(device.act("row list 0"), "[tv_storage] 原料仓");
        device.act("tap sto_locate");
        assertShows(device.act("row list 0"), "[tv_sto_locate] P01");
        // A lone "." is typed before the real value. The saved take holds "3", so the later typing
        // replaces it.
        device.act("type tvNum .");
        device.act("type tvNum 3");
        assertShows(device.act("tap save"), "库位：P01", "出库数量：3");
        // The first save adds the take line to the list screen. This second save submits the whole
        // order.
        device.act("tap save");
        // The newly created order is the last storeOut row, and its take line is found through its
        // outId.
        JSONObject order = last("storeOut");
        assertEquals("CG3001", order.getString("erpCode"));
        JSONObject take = row("storeOutItems", "outId", order.getString("id")).getJSONArray("outtakeList").getJSONObject(0);
        assertEquals("W01", take.getString("wareCodeOut"));
        assertEquals("原料仓", take.getString("wareNameOut"));
        assertEquals("P01", take.getString("placeCodeOut"));
        assertEquals("3", take.getString("takeNum"));

        assertShows(device.act("row list 0 list"), "通知单号：CK2003", "通知单号：" + order.getString("id"));
        device.act("row list 0 up_work");
        // Posting without a posting date is refused with a toast. After setPostingDate the same
        // tap sets u8Status on CK2003.
        assertShows(device.act("tap btnOutOrder"), "toast: 请维护过账日期");
        assertShows(setPostingDate(), "[tvDate] " + TODAY);
        device.act("tap btnOutOrder");
        assertEquals("已生成", row("storeOut", "id", "CK2003").getString("u8Status"));
    }

    @Test
    public void issueABpmRequisitionFilteredByServiceType() throws Exception {
        tile("feedManage");
        assertShows(device.act("tap llBpmReceive"), "list [list] 2 rows");
        device.act("tap btn_filter");
        device.act("tap btnServiceType");
        device.act("row list 0");
        // Filtering by the first service type narrows two requisitions to one, LY4001.
        assertShows(device.act("tap ok"), "list [list] 1 rows", "ERP订单号：LY4001");
        assertShows(device.act("row list 0"), "螺栓", "待出库数量:100");
        // add_work prefills the quantity with the whole 100 still to issue.
        assertShows(device.act("tap add_work"), "[tvNum] <input> 100");
        device.act("tap sto_locate");
        // Searching the location picker by batch B2407 leaves P03 as the first row.
        device.act("type content B2407");
        device.act("tap btn_search");
        assertShows(device.act("row list 0"), "[tv_sto_locate] P03");
        device.act("type tvNum 40");
        device.act("tap save");
        device.act("tap save");
        JSONObject saved = last("storeOut");
        assertEquals("LY4001", saved.getString("erpCode"));
        JSONObject take = row("storeOutItems", "outId", saved.getString("id")).getJSONArray("outtakeList").getJSONObject(0);
        assertEquals("40", take.getString("takeNum"));
        assertEquals("P03", take.getString("placeCodeOut"));
        // rowNum "10" comes from the requisition line, not from anything typed.
        assertEquals("10", take.getString("rowNum"));
        // Opening StockManageActivity with this erpCode and flag "makeOut" lists the notice just
        // created.
        assertShows(device.open(new Intent(RuntimeEnvironment.getApplication(), StockManageActivity.class)
                .putExtra("erpCode", "LY4001").putExtra("flag", "makeOut"), -1), "通知单号：" + saved.getString("id"));
    }

    @Test
    public void requisitionListOpensItsNoticesAndCreatesTheU8Out() throws Exception {
        assertShows(open(MakeStoreOutActivity.class), "ERP订单号：LY4002");
        device.act("tap btn_filter");
        device.act("tap btnServiceType");
        device.act("row list 0");
        device.act("tap ok");
        assertShows(device.act("row list 0 list"), "通知单号：CK2004");
        device.act("row list 0 up_work");
        device.act("tap btnOutOrder");
        assertEquals("已生成", row("storeOut", "id", "CK2004").getString("u8Status"));
    }

    @Test
    public void locateOutboundItemsAddsAndDeletesLocations() throws Exception {
        assertShows(open(StockOutLocationActivity.class, "id", "CK2001"), "钢管", "库位：P02", "数量：20");
        // add_location prefills place P03 and quantity 30. The next steps switch the place to P02
        // and the quantity to 25.
        assertShows(device.act("tap add_location"), "[tv_sto_locate] P03", "<input> 30");
        device.act("tap sto_locate");
        assertShows(device.act("row list 0"), "[tv_sto_locate] P02");
        device.act("type num 25");
        assertShows(device.act("tap save"), "list [list] 2 rows");
        // The new outLocates row is found by its quantity 25, which no other row has.
        JSONObject added = row("outLocates", "locateNum", "25");
        assertEquals("I2001", added.getString("itemId"));
        assertEquals("P02", added.getString("placeCode"));

        device.act("row list 0 delete_location");
        // Deleting after answering 是 removes the location both from the list and from the backend,
        // leaving one.
        assertShows(device.act("tap 是"), "list [list] 1 rows");
        assertEquals(1, backend.rows("outLocates").size());
    }

    @Test
    public void iouDeliveryConfirmsTheBorrowAndNormalDeliveryGoesOutToU8() throws Exception {
        assertShows(open(StockOutManagementActivity.class), "正常发货", "借条发货", "出库通知单：CK2001");
        assertShows(device.act("tap 借条发货"), "出库通知单：CK2002");
        device.act("tap 借条确认");
        device.act("tap 借条确认");
        assertEquals("已确认", row("storeOut", "id", "CK2002").getString("borrowStatus"));

        device.act("tap 正常发货");
        // Going out to U8 needs a posting date before 生成U8出库单 sets u8Status on CK2001.
        device.act("tap 出库U8");
        setPostingDate();
        device.act("tap 生成U8出库单");
        assertEquals("已生成", row("storeOut", "id", "CK2001").getString("u8Status"));
    }

    @Test
    public void outboundFromALocateRecordToAnIouPlaceWithPhoto() throws Exception {
        // The record screen is opened for item I2001 of CK2001 with from = "iou", so saving needs
        // a destination warehouse, area and place besides the source place.
        assertShows(open(SelectOutLocateRecordActivity.class, "id", "I2001", "allId", "CK2001", "from", "iou",
                "materialId", "M003", "material_name", "钢管", "factoryCode", "F01", "tobeTookNum", "60"), "库位:P02");
        device.act("row list 0 working");
        device.act("tap btnLocation");
        device.act("type content B2405");
        device.act("tap btn_search");
        assertShows(device.act("row list 0"), "[tvLocation] 成品仓-P02");
        device.act("type etNum 20");
        // With a source place and quantity but no destination warehouse, saving is refused.
        assertShows(device.act("tap 保存"), "toast: 请选择仓库");
        device.act("tap btnStoreIn");
        // The second warehouse row is chosen; it is saved as wareCodeIn W02.
        device.act("row list 1");
        device.act("tap btnAreaIn");
        device.act("row list 0");
        device.act("tap btnLocationIn");
        assertShows(device.act("row list 1"), "[tvLocationIn] P03");
        addPhoto(device.top().findViewById(R.id.grid));
        // After saving, the record screen is on top again.
        assertShows(device.act("tap 保存"), "== " + SelectOutLocateRecordActivity.class.getName());

        JSONObject saved = row("storeOutItems", "id", "I2001").getJSONArray("outtakeList").getJSONObject(0);
        // The saved take carries both sides: where the goods leave (P02 in 成品仓) and where they go
        // (P03 in W02), plus the quantity and the uploaded photo.
        assertEquals("I2001", saved.getString("workId"));
        assertEquals("P02", saved.getString("placeCodeOut"));
        assertEquals("成品仓", saved.getString("wareNameOut"));
        assertEquals("W02", saved.getString("wareCodeIn"));
        assertEquals("P03", saved.getString("placeCodeIn"));
        assertEquals("20", saved.getString("takeNum"));
        assertTrue(saved.getString("filePath").startsWith("/upload/"));
        assertEquals(TODAY, row("storeOut", "id", "CK2001").getString("handleDate"));
    }

    @Test
    public void productionIssueTakesTheRecommendedPlaceAndHandsBackItsWorkRecords() throws Exception {
        // Opened with operateFlag "A" and 40 left to issue, the screen prefills the recommended
        // place P01 and a zero amount.
        assertShows(open(AddMakeStockOutWorkActivity.class, "operateFlag", "A", "id", "BI1", "factoryCode", "F01", "actualFactory", "F01",
                "materialId", "M002", "materialName", "螺栓", "unit", "件", "no_numed", "40"), "[tv_sto_locate] P01", "[tv_money] 0.00");
        device.act("tap sto_locate");
        assertShows(device.act("row list 0"), "[tv_sto_locate] P01", "[tv_patch_num] B2401");
        // A work record is built in a nested editor: factory, person, time, pattern. save_ok
        // returns with its team name shown.
        device.act("tap work_record");
        device.act("tap btn_add");
        device.act("tap factory_code");
        device.act("row list 0");
        device.act("tap person_txt");
        device.act("row list 0");
        device.act("tap select_ok");
        device.act("tap tv_work_time");
        device.act("tap OK");
        device.act("tap work_pattern");
        device.act("row list 0");
        assertShows(device.act("tap save_ok"), "[tv_work_record] 装卸一班");
        // The activity is captured before save finishes it, so its result code can still be read
        // afterwards.
        android.app.Activity issue = device.top();
        device.act("tap save");
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(issue).getResultCode());
        // The results come back through the OverallFinal singleton rather than the result intent:
        // getMode4 holds the work records, each given the full 40, and getMode3 the issue line
        // with its place.
        List<WorkRecord> records = (List<WorkRecord>) OverallFinal.getInstance().getMode4();
        assertEquals("王五", records.get(0).getPersonTxt());
        assertEquals("40", records.get(0).getWorkNum());
        InTake line = (InTake) OverallFinal.getInstance().getMode3();
        assertEquals("40", line.getTakeNum());
        assertEquals("P01", line.getPlaceCode());
    }
}
