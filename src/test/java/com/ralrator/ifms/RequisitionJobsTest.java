/*
 * Drives the app under Robolectric with scripted taps, typing and list-row picks on a signed-in
 * device, then checks both the screen text each action returns and the rows the backend recorded.
 * The path runs through two helpers: openProductionReceive signs in and walks from the work centre
 * into production receive, and fillNewOrder fills an order header and two stock lines on top of
 * it. The pick-order tests build on both helpers. The shipping and out-order tests start from the
 * llOut entry, and the waste test opens its screen straight from an intent. Every test leans on
 * seeded backend rows such as LL0001, LL0002, LC0001 and FW1.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.wasteMaterial.WasteMaterialListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Requisitions: production pick orders, their shipping and out-orders; waste store-out. */
public class RequisitionJobsTest extends JobsTest {
    /** From the work centre to 生产领用, then its entry (llCreate: pick orders, llOut: shipping). */
    private String openProductionReceive(String entry) throws Exception {
        // Sign-in comes first so that the work centre taps land on the signed-in main screen.
        Ui.signIn(device);
        device.act("tap 工作台");
        device.act("tap feedManage");
        device.act("tap llProduceReceive");
        // Only the screen after the entry tap is returned; callers either assert on it or ignore
        // it.
        return device.act("tap " + entry);
    }

    /** New order header: workshop 生产部, team, the given service type, warehouse 原料仓; then stock rows S11, S12. */
    private void fillNewOrder(int serviceType) throws Exception {
        device.act("tap 添加");
        device.act("tap llWorkShop");
        // "row list N" picks the zero-based row N of the picker opened by the tap before it; row 1
        // is the workshop later stored as 生产部 with code 20.
        device.act("row list 1");
        device.act("tap llTeam");
        device.act("row list 0");
        device.act("tap llServiceType");
        // The argument is a picker row, not the stored code: row 2 ends up as serviceType "03"
        // (项目领料) in the first test.
        device.act("row list " + serviceType);
        device.act("tap llWare");
        device.act("row list 0");
        device.act("tap add");
        // Rows 2 and 3 of the stock picker are both selected before btnOK, which gives the two
        // order lines the tests expect.
        device.act("row list 2");
        device.act("row list 3");
        device.act("tap btnOK");
    }

    @Test
    public void createAPickOrderWithTwoStockRowsAndTheirProjects() throws Exception {
        openProductionReceive("llCreate");
        fillNewOrder(2);
        device.act("type etRemark 二号线");
        // The quantity goes only to the first line; the second line gets its quantity after its
        // project is picked.
        device.act("type num 3");
        assertShows(device.act("tap btnProjectCategory"), "SelectProjectActivity");
        assertShows(device.act("row list 0"), "[tvStore]原料仓P01", "[num]3", "[tvProjectCode]PJ01", "[tvServiceType] 项目领料");
        // This targets the project button inside list row 1, the second order line, and then picks
        // project row 1, which is PJ02.
        device.act("row list 1 btnProjectCategory");
        device.act("row list 1");
        device.act("type num 20");
        String list = device.act("tap save");

        // Three rows here means the two seeded orders plus the new one.
        assertShows(list, "ProductionReceiveListActivity", "list [list] 3 rows");
        // The new order is taken as the last recipients row.
        JSONObject order = backend.rows("recipients").getJSONObject(backend.rows("recipients").size() - 1);
        // The erpId is "LL" followed by the backend id of the same row.
        assertEquals("LL" + order.getString("id"), order.getString("erpId"));
        assertEquals("IFMS", order.getString("sourceSys"));
        assertEquals("20", order.getString("placeDept"));
        assertEquals("T01", order.getString("bdTeam"));
        assertEquals("03", order.getString("serviceType"));
        assertEquals("W01", order.getString("place"));
        assertEquals("二号线", order.getString("remark"));
        assertEquals("生产部", order.getString("placeDeptName"));
        assertEquals("装卸一班", order.getString("bdTeamName"));
        assertEquals("原料仓", order.getString("placeName"));
        assertEquals("张三", order.getString("createBy"));
        JSONArray items = order.getJSONArray("recipientItemList");
        assertEquals(2, items.size());
        assertEquals("M001", items.getJSONObject(0).getString("materialId"));
        assertEquals("3", items.getJSONObject(0).getString("lyAmount"));
        assertEquals("PJ01", items.getJSONObject(0).getString("projectCode"));
        // A new line goes out with an empty id, unlike the edited line in the next test, which
        // keeps RI2.
        assertEquals("", items.getJSONObject(0).getString("id"));
        assertEquals("2", items.getJSONObject(1).getString("itemNo"));
        assertEquals("20", items.getJSONObject(1).getString("lyAmount"));
        assertEquals("4.000", items.getJSONObject(1).getString("pieceNum"));
        assertEquals("PJ02", items.getJSONObject(1).getString("projectCode"));
        assertEquals("张三", items.getJSONObject(1).getString("createBy"));
    }

    @Test
    public void saveChecksEveryRowIncludingScrolledOnesAndAsksForProjects() throws Exception {
        // Counting the seeded orders first lets the last assert prove that neither refused save
        // sent anything.
        int seeded = backend.rows("recipients").size();
        openProductionReceive("llCreate");
        fillNewOrder(2);
        device.act("type num 3");
        assertShows(device.act("tap save"), "toast: 请填写产品1的项目编码");
        device.act("tap btnProjectCategory");
        device.act("row list 0");
        assertShows(device.act("tap save"), "toast: 请填写产品2的数量");
        assertEquals(seeded, backend.rows("recipients").size());
    }

    @Test
    public void editAuditAndDeleteAPickOrder() throws Exception {
        openProductionReceive("llCreate");
        // up_work on row 0 opens LL0001 for editing, loaded with its two lines.
        String edit = device.act("row list 0 up_work");
        assertShows(edit, "修改领料单", "list [list] 2 rows", "[tvMaterialName]钢板", "[num]5");
        // Deleting the first line leaves RI2, whose quantity is then set to 35.
        device.act("row list 0 delete");
        device.act("type num 35");
        device.act("tap save");
        JSONArray items = row("recipients", "erpId", "LL0001").getJSONArray("recipientItemList");
        assertEquals(1, items.size());
        assertEquals("RI2", items.getJSONObject(0).getString("id"));
        assertEquals("35", items.getJSONObject(0).getString("lyAmount"));
        // The kept line goes back with its existing id and operFlag "save".
        assertEquals("save", items.getJSONObject(0).getString("operFlag"));

        assertShows(device.act("row list 0 check"), "AuditProductionReceiveActivity", "[tvMaterialName]螺栓", "[num]35");
        assertShows(device.act("tap 审核通过"), "ProductionReceiveListActivity");
        // The audit stores both the login and the display name of the signed-in user.
        assertEquals("zhangsan", row("recipients", "erpId", "LL0001").getString("auditUser"));
        assertEquals("张三", row("recipients", "erpId", "LL0001").getString("auditUserName"));

        assertShows(device.act("row list 0 delete_work"), "确定要删除领料单吗?");
        // Once the delete is confirmed, only LL0002 is listed.
        assertShows(device.act("tap 是"), "list [list] 1 rows", "LL0002");
        assertNull(row("recipients", "erpId", "LL0001"));
    }

    @Test
    public void shipAnAuditedPickOrder() throws Exception {
        openProductionReceive("llOut");
        // Row 0 (LL0001) has not been audited, so work on it is refused with a toast.
        assertShows(device.act("row list 0 add"), "toast: 该订单还未审核，不能作业！");
        String work = device.act("row list 1 add");
        assertShows(work, "领料单号：LL0002", "[tvAcNum] 领料单数量：10", "[tvStatusNum] 已出库数量：4", "[tvWorkShop] 领用部门：生产部");
        device.act("tap add_work");
        device.act("row list 1");
        // The suggested quantity 6.00 is what is still open: 10 ordered minus 4 already out.
        assertShows(device.act("tap btnOK"), "[etNum]6.00", "原料仓-P01");
        device.act("type etNum 7");
        // 7 exceeds the 6 still open, so the save is refused; 5 fits and is saved.
        assertShows(device.act("tap save"), "toast: 产品1数量不满足");
        device.act("type etNum 5");
        assertShows(device.act("tap save"), "ProductionReceiveOutActivity");

        JSONObject out = last("storeOut");
        assertEquals("LL0002", out.getString("erpCode"));
        assertEquals("3", out.getString("outStatus"));
        // The takes are not on the out-order row itself but on the storeOutItems row whose outId
        // is the new out-order's id.
        JSONObject take = row("storeOutItems", "outId", out.getString("id")).getJSONArray("outtakeList").getJSONObject(0);
        assertEquals("M001", take.getString("materialId"));
        assertEquals("5", take.getString("takeNum"));
        assertEquals("P01", take.getString("placeCodeOut"));
        assertEquals("原料仓", take.getString("wareNameOut"));
        assertEquals("1", take.getString("rowNum"));
    }

    @Test
    public void viewEditPostAndDeleteAPickOrdersOutOrders() throws Exception {
        openProductionReceive("llOut");
        String outs = device.act("row list 1 list");
        // The list button on row 1 opens the out-orders of LL0002, starting with LC0001.
        assertShows(outs, "ReceiveOutWorkListActivity", "通知单号：LC0001", "已处理");
        assertShows(device.act("row list 0"), "[tvTitle]作业1", "[etNum]4");
        assertShows(device.act("back"), "ReceiveOutWorkListActivity");

        // up_work edits LC0001's take in place, changing 4 to 3.
        assertShows(device.act("row list 0 up_work"), "[etNum]4");
        device.act("type etNum 3");
        device.act("tap save");
        assertEquals("3", row("storeOutItems", "outId", "LC0001").getJSONArray("outtakeList").getJSONObject(0).getString("takeNum"));

        // On this screen delete_work posts the out-order rather than removing it: LC0001 ends with
        // outStatus 4, 已过账.
        device.act("row list 0 delete_work");
        device.act("tap 是");
        assertEquals("4", row("storeOut", "id", "LC0001").getString("outStatus"));
        assertEquals("已过账", row("storeOut", "id", "LC0001").getString("outStatusName"));

        // check on row 2 removes LC0003, which leaves two rows.
        device.act("row list 2 check");
        assertShows(device.act("tap 是"), "list [list] 2 rows");
        assertNull(row("storeOut", "id", "LC0003"));
    }

    @Test
    public void createAndCancelTheNcOutOrderThenPostThroughTheConfirmScreen() throws Exception {
        openProductionReceive("llOut");
        device.act("row list 1 list");
        // On row 1 (LC0002), up_work creates the NC out-order, setting u8Status to 2, and check
        // cancels it, setting u8Status back to 0.
        assertShows(device.act("row list 1 up_work"), "确定要创建NC出库单吗?");
        device.act("tap 是");
        assertEquals("2", row("storeOut", "id", "LC0002").getString("u8Status"));
        assertShows(device.act("row list 1 check"), "确定要取消NC出库单吗?");
        device.act("tap 是");
        assertEquals("0", row("storeOut", "id", "LC0002").getString("u8Status"));

        // The confirm screen is opened directly, with LC0001's backend row passed as JSON in the
        // orderInfo extra.
        String confirm = device.open(new Intent(RuntimeEnvironment.getApplication(), com.ralrator.ifms.receive.ConfirmReceiveOutWorkActivity.class)
                .putExtra("orderInfo", row("storeOut", "id", "LC0001").toJSONString()), -1);
        assertShows(confirm, "领用过账", "[tvMaterialName] 钢板", "[tvTitle]作业1");
        device.act("tap 过账");
        JSONObject posting = backend.rows("recipientOutPostings").getJSONObject(0);
        assertEquals("LC0001", posting.getString("orderId"));
        // handleDate is sent as a bare yyyy-MM-dd date.
        assertTrue(posting.getString("handleDate").matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void wasteStoreOutWorkIsAddedEditedDeletedAndItsWeightConfirmed() throws Exception {
        Ui.signIn(device);
        // The waste list is reached by intent rather than through the work centre menu.
        device.open(new Intent(RuntimeEnvironment.getApplication(), WasteMaterialListActivity.class), -1);
        String work = device.act("row list 0");
        // Row 0 shows 5 units not yet worked and one existing work record of 3, by 王五.
        assertShows(work, "车牌号：沪A12345", "产品编码:M001", "未作业数量:5", "[tvNum]作业数量：3", "[tvDelivery]发货员：王五");

        // The new work form is prefilled with the 5 units not yet worked.
        assertShows(device.act("tap add_work"), "未作业数量：5", "[num] <input> 5");
        device.act("type num 2");
        device.act("type factory 原料仓");
        device.act("type person 赵六");
        assertShows(device.act("tap save"), "list [list] 2 rows", "发货员：赵六");
        JSONObject added = row("wasteWorks", "delivery", "赵六");
        // The added work is tied to item FI1 and records the 2 typed.
        assertEquals("FI1", added.getString("outId"));
        assertEquals("2", added.getString("workNum"));

        // llEdit opens FW1 prefilled with its quantity 3 and person 王五.
        assertShows(device.act("row list 0 llEdit"), "[num] <input> 3", "[person] <input> 王五");
        device.act("type num 4");
        assertShows(device.act("tap save"), "作业数量：4");
        assertEquals("4", row("wasteWorks", "id", "FW1").getString("workNum"));

        // Deleting FW1 leaves only the work just added.
        device.act("row list 0 llDelete");
        assertShows(device.act("tap 是"), "list [list] 1 rows");
        assertNull(row("wasteWorks", "id", "FW1"));

        // Posting confirms the weight, which sets weightStatus to 1 on FI1.
        assertShows(device.act("tap post"), "toast: 操作成功");
        assertEquals("1", row("wasteOutItems", "id", "FI1").getString("weightStatus"));
    }
}
