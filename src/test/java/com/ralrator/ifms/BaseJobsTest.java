/*
 * Tests the picker screens against backend collections reset from a base seed file. Pickers are
 * opened directly with the extras their callers pass, and the tests check listing, searching,
 * paging and the value handed back through the shared OverallFinal slots. Before each test, seed
 * clears the model slot, replaces every collection named in the seed file and signs in. The SINGLE
 * table drives one loop over the single-choice pickers. The other tests cover a dictionary
 * filtered by condition, a multi-pick, the work-record flow through the third slot, quality
 * options, item pickers that open work screens, and the gravity-move product pick.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.select.*;
import com.ralrator.ifms.stockControl.GravityMoveActivity;
import com.ralrator.ifms.stockControl.WorkRecordActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The pickers, opened as their callers open them, against the base data in stubs/server/base.json. */
public class BaseJobsTest extends JobsTest {
    @Before
    public void seed() throws Exception {
        // Clearing the model slot first means a value left by an earlier test cannot satisfy a
        // hand-back assertion.
        OverallFinal.getInstance().setModel(null);
        // The counts below are of base.json's rows: other seed files add rows to the same collections.
        JSONObject base = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/base.json")), StandardCharsets.UTF_8));
        // Each named collection is emptied and then refilled from the file, so earlier rows cannot
        // shift the counts; collections the file does not name keep their rows.
        base.getJSONObject("collections").forEach((name, rows) -> {
            backend.rows(name).clear();
            backend.rows(name).addAll((JSONArray) rows);
        });
        Ui.signIn(device);
    }

    /**
     * Extras come as name, value pairs, so the count must be even; an odd count throws
     * ArrayIndexOutOfBoundsException. The picker is opened with request code 1, and its screen
     * text is returned.
     */
    private String open(Class<?> picker, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), picker);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return device.open(intent, 1);
    }

    /** Adds 20 copies of a seeded row (the named fields renamed) so that the picker has a second page. */
    private void pad(String collection, int template, String... fields) {
        JSONArray rows = backend.rows(collection);
        for (int i = 0; i < 20; i++) {
            // Each copy is a clone of the template row. Only the named fields are overwritten,
            // with 填充 plus the loop index, and the copy keeps the template's other fields.
            JSONObject copy = (JSONObject) rows.getJSONObject(template).clone();
            for (String field : fields) {
                copy.put(field, "填充" + i);
            }
            rows.add(copy);
        }
    }

    // picker, caller's extras, collection paged (or null), template row, fields renamed in copies,
    // rows of the caller's filter, search (btn_search, enter or null), term, rows found, row tapped,
    // slot ("model" or "mode3"), what the slot then holds
    private static final Object[][] SINGLE = {
            {SelectClassesTeamActivity.class, new String[]{"factoryCode", "F01"}, "teams", 0, new String[]{"teamName", "teamCode"}, 2, "btn_search", "二班", 1, 0, "model", "T02"},
            {SelectCustomActivity.class, new String[]{}, "customers", 0, new String[]{"customerName", "customerCode", "id"}, 3, "btn_search", "华南", 2, 1, "model", "C02"},
            {SelectFactoryActivity.class, new String[]{}, "works", 0, new String[]{"worksName", "worksCode"}, 1, "btn_search", "工厂", 1, 0, "model", "F01"},
            {SelectMaterialActivity.class, new String[]{}, "materials", 0, new String[]{"materialName", "materialCode", "id", "materialId"}, 3, "btn_search", "钢管", 1, 0, "model", "M003"},
            {SelectMaterialByInfoActivity.class, new String[]{"flag", "produce"}, "stock", 0, new String[]{"id"}, 4, "btn_search", "B2402", 1, 0, "model", "S04"},
            {SelectProjectActivity.class, new String[]{"company", "1"}, "projects", 0, new String[]{"projectName", "projectCode", "projectCate"}, 2, "btn_search", "维修", 1, 0, "model", "PJ02"},
            {SelectStorageLocateUpActivity.class, new String[]{"factoryCode", "F01", "materialId", "M003", "stockType", "9", "stockStatus", "0"}, "stock", 2, new String[]{"id"}, 2, "btn_search", "P03", 1, 0, "model", "S04"},
            {SelectWorkCompanyActivity.class, new String[]{"searchFactory", "F01"}, "teams", 0, new String[]{"teamName", "teamCode"}, 2, "btn_search", "二班", 1, 0, "mode3", "T02"},
            {SelectWorkModelActivity.class, new String[]{"date", "2024-03-01"}, "teamRates", 0, new String[]{"rateName"}, 2, "btn_search", "卸车", 1, 0, "mode3", "卸车"},
            {SelectStorageActivity.class, new String[]{"factoryCode", "1"}, "wares", 0, new String[]{"warename", "wareid", "id"}, 2, "enter", "成品", 1, 0, "model", "W02"},
            {SelectStorageAreaActivity.class, new String[]{"ware", "W02"}, "areas", 1, new String[]{"storageArea", "areaId", "areaName"}, 1, "enter", "A02", 1, 0, "model", "A02"},
            {SelectStorageLocateActivity.class, new String[]{"areaId", "A02"}, "places", 1, new String[]{"storagePlace", "placeId"}, 2, "enter", "P03", 1, 0, "model", "P03"},
            {SelectLockLocateActivity.class, new String[]{"wareCode", "W02", "company", "F01"}, "places", 1, new String[]{"storagePlace", "placeId"}, 2, "enter", "P03", 1, 0, "model", "P03"},
            {SelectWorkShopActivity.class, new String[]{"factoryCode", "F01", "factoryName", "一号工厂"}, "depts", 0, new String[]{"deptName", "deptCode", "deptId"}, 2, "enter", "生产", 1, 0, "mode3", "D20"},
            {SelectDictionaryActivity.class, new String[]{"title", "产品等级", "dictType", "sys_product_grade"}, null, 0, null, 3, "btn_search", "不合格", 1, 0, "model", "03"},
            {SelectMakeOutDictionaryActivity.class, new String[]{"title", "业务类型", "dictType", "service_type"}, null, 0, null, 2, "btn_search", "部门", 1, 0, "model", "02"},
            {SelectLineActivity.class, new String[]{}, null, 0, null, 1, "btn_search", "包装", 1, 0, "model", "包装线"},
            {SelectMaterialSpecActivity.class, new String[]{"materialId", "M001"}, null, 0, null, 2, null, null, 2, 1, "model", "20mm"},
            {SelectSpecByMaterialActivity.class, new String[]{"materialId", "M001"}, null, 0, null, 2, null, null, 2, 1, "model", "20mm"},
            {SelectOriginByMaterialActivity.class, new String[]{"materialId", "M001"}, null, 0, null, 2, null, null, 2, 1, "model", "V02"},
    };

    @Test
    public void eachSinglePickerListsSearchesPagesAndHandsBackTheTappedRow() throws Exception {
        for (Object[] c : SINGLE) {
            String name = ((Class<?>) c[0]).getSimpleName();
            // Each case puts a fresh, empty StockSelectFilter in the model slot before the picker
            // opens.
            OverallFinal.getInstance().setModel(new StockSelectFilter());
            int seeded = (int) c[5];
            if (c[2] != null) {
                pad((String) c[2], (int) c[3], (String[]) c[4]);
                // With padding, the first page must show 20 rows, or 21 for the customer picker.
                assertShows(name + "\n" + open((Class<?>) c[0], (String[]) c[1]), "list [list] " + (c[0] == SelectCustomActivity.class ? 21 : 20) + " rows");
                ListView list = device.top().findViewById(R.id.list);
                // Selecting the last position starts the next-page load, and the wait command lets
                // it finish; the list then holds the seeded rows plus the 20 copies, e.g. teams
                // with 2 seeded rows gives 22.
                list.setSelection(list.getCount() - 1);
                assertShows(name + "\n" + device.act("wait"), "list [list] " + (seeded + 20) + " rows");
            } else {
                // Unpadded pickers list only the seeded rows that match the caller's filter.
                assertShows(name + "\n" + open((Class<?>) c[0], (String[]) c[1]), "list [list] " + seeded + " rows");
            }
            // The search kind picks the search button or the keyboard enter on the content field;
            // null means the case has no search step.
            if (c[6] != null) {
                device.act("type content " + c[7]);
                String found = device.act(c[6].equals("enter") ? "enter content" : "tap btn_search");
                assertShows(name + "\n" + found, "list [list] " + c[8] + " rows");
            }
            // Tapping the given row closes the picker back to the main screen. The chosen slot,
            // model or mode3, must then serialise to JSON that contains the expected value as a
            // quoted string.
            String back = device.act("row list " + c[9]);
            assertShows(name + "\n" + back, "== " + MainActivity.class.getName());
            Object slot = c[10].equals("model") ? OverallFinal.getInstance().getModel() : OverallFinal.getInstance().getMode3();
            assertTrue(name + " handed back " + JSON.toJSONString(slot), JSON.toJSONString(slot).contains("\"" + c[11] + "\""));
            // Removing the last 20 rows undoes pad, so a later case that pages the same collection
            // (teams, stock or places) starts from the seeded rows again.
            if (c[2] != null) {
                JSONArray rows = backend.rows((String) c[2]);
                rows.subList(rows.size() - 20, rows.size()).clear();
            }
        }
    }

    @Test
    public void dictionaryWithConditionDropsTheUncheckedGrade() throws Exception {
        String screen = open(SelectDictionaryActivity.class, "title", "产品等级", "dictType", "sys_product_grade");
        assertShows(screen, "list [list] 3 rows");
        // With isHaveCondition set, the same dictionary lists two grades and leaves out 待检品.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDictionaryActivity.class)
                .putExtra("title", "产品等级").putExtra("isHaveCondition", true).putExtra("dictType", "sys_product_grade");
        device.act("back");
        screen = device.open(intent, 1);
        assertShows(screen, "list [list] 2 rows", "合格品", "不合格品");
        assertTrue(!screen.contains("待检品"));
    }

    @Test
    public void multiPickOfStockRowsHandsBackTheTickedRowsOnOk() throws Exception {
        // In this mode the picker has the etStore warehouse field and an OK button, and it hands
        // the ticked rows back as a JSON array in the model slot.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMaterialByInfoActivity.class)
                .putExtra("flag", "ChooseLL").putExtra("isSearchStore", true).putExtra("isSelect", true);
        assertShows(device.open(intent, 1), "list [list] 4 rows");
        device.act("type etStore 成品仓");
        assertShows(device.act("tap btn_search"), "list [list] 2 rows", "钢管");
        // Row 0 is ticked, then row 1, then row 0 again, which unticks it; only row 1 comes back,
        // with batch B2402.
        device.act("row list 0");
        device.act("row list 1");
        device.act("row list 0");
        assertShows(device.act("tap btnOK"), "== " + MainActivity.class.getName());
        JSONArray picked = (JSONArray) JSON.toJSON(OverallFinal.getInstance().getModel());
        assertEquals(1, picked.size());
        assertEquals("B2402", picked.getJSONObject(0).getString("inBatch"));
    }

    @Test
    public void workRecordPicksTeamPeopleAndRateThroughTheThirdSlot() throws Exception {
        // Opened with an empty num and the factory; btn_add adds a record row whose team, people
        // and rate are then picked in turn.
        open(WorkRecordActivity.class, "num", "", "searchFactory", "F01");
        device.act("tap btn_add");
        assertShows(device.act("row list 0 factory_code"), "装卸一班", "装卸二班");
        assertShows(device.act("row list 0"), "[tv_factory_name]装卸一班");
        // The person picker lists 王五 and 赵六 for the chosen team, but not 孙七.
        String people = device.act("row list 0 person_txt");
        assertShows(people, "王五", "赵六");
        assertTrue(!people.contains("孙七"));
        device.act("row list 0");
        device.act("row list 1");
        // After two ticks, tapping the first grid cell leaves one cell; select_all then brings
        // both people back, and they are written to the record joined by a comma.
        assertShows(device.act("row grid 0"), "list [grid] 1 rows");
        device.act("tap select_all");
        assertShows(device.act("tap select_ok"), "[tv_person_txt]赵六,王五");
        device.act("row list 0 person_txt");
        // Reopening the person picker for the same record shows both earlier picks in the grid,
        // and searching keeps them.
        assertShows(device.act("wait"), "list [grid] 2 rows");
        device.act("tap btn_search");
        assertShows(device.act("wait"), "list [grid] 2 rows");
        device.act("back");
        device.act("row list 0 work_pattern");
        // The rate picker's second row is 卸车, which the record then shows.
        assertShows(device.act("row list 1"), "卸车");
    }

    @Test
    public void qualityOptionsShowTheCheckedOnesAndSaveTheTicks() throws Exception {
        assertShows(open(SelectQualityStandardActivity.class, "id", "1"), "外观完好", "数量相符", "标识清晰");
        device.act("row list 2");
        assertShows(device.act("tap select_ok"), "== " + MainActivity.class.getName());
        // Saving writes the ticked option values as a comma list with a trailing comma. Ticking
        // row 2 gives 1,3, and unticking row 0 on the next visit leaves 3,.
        assertEquals("1,3,", backend.rows("outOptions").getJSONObject(0).getString("optionValue"));
        open(SelectQualityStandardActivity.class, "id", "1");
        device.act("row list 0");
        device.act("tap select_ok");
        assertEquals("3,", backend.rows("outOptions").getJSONObject(0).getString("optionValue"));
    }

    @Test
    public void itemPickersOpenTheWorkScreenForTheItemOfTheirMaterial() throws Exception {
        // Each item picker reads its order from a different place: the inbound picker from mode2,
        // the outbound one from the inItem JSON extra, and the draw picker from the model slot. In
        // each, llEdit on the single row opens that kind's work screen.
        StoreInProduce order = new StoreInProduce();
        order.setId("PI1");
        OverallFinal.getInstance().setMode2(order);
        assertShows(open(SelectStockInItemActivity.class, "materialId", "M003"), "list [list] 1 rows", "成品仓");
        assertShows(device.act("row list 0 llEdit"), "== " + com.ralrator.ifms.productManage.AddInWorkActivity.class.getName());
        // Two backs close the work screen and then the picker before the next picker is opened.
        device.act("back");
        device.act("back");

        StoreInItem item = new StoreInItem();
        item.setStoreOutItemId("SOI1");
        item.setMaterialId("M003");
        assertShows(open(SelectStockOutItemActivity.class, "inItem", JSON.toJSONString(item), "allId", "1", "orderType", "6"), "list [list] 1 rows", "钢管");
        assertShows(device.act("row list 0 llEdit"), "== " + com.ralrator.ifms.stockManage.AddStockInActivity.class.getName());
        device.act("back");
        device.act("back");

        StoreDrawItem drawItem = new StoreDrawItem();
        drawItem.setId("DI1");
        drawItem.setDrawId("LL1");
        drawItem.setMaterialId("M001");
        OverallFinal.getInstance().setModel(drawItem);
        assertShows(open(SelectStoreDrawWareActivity.class, "handleDate", "2024-03-01"), "list [list] 1 rows", "原料仓");
        assertShows(device.act("row list 0 llEdit"), "== " + com.ralrator.ifms.acquisitionManage.AddAcDeliverWorkActivity.class.getName());
    }

    @Test
    public void gravityMovePicksTheTargetProductAfterTheStockRow() throws Exception {
        // Warehouse, area and place are each picked as the first row. The stock picker then lists
        // two materials, and its first row fills the source product. The product picker's third
        // row fills the target M003 钢管 and returns to the move screen.
        open(GravityMoveActivity.class);
        device.act("tap storage");
        assertShows(device.act("row list 0"), "[tv_storage] 原料仓");
        device.act("tap sto_area");
        assertShows(device.act("row list 0"), "[tv_sto_area] A01");
        device.act("tap sto_locate");
        assertShows(device.act("row list 0"), "[tv_sto_locate] P01");
        assertShows(device.act("tap select_material"), "list [list] 2 rows", "钢板");
        assertShows(device.act("row list 0"), "产品编码：M001");
        device.act("tap btnMaterial");
        assertShows(device.act("row list 2"), "== " + GravityMoveActivity.class.getName(), "[tvToMaterialId] M003", "[tvToMaterialName] 钢管");
    }
}
