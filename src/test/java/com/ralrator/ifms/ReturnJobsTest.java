/*
 * Starts the return-out work screen directly, with the extras a caller passes, then picks place,
 * grade, customer and date, types a quantity and saves. The line the screen hands back is read
 * from the OverallFinal singleton and checked field by field, together with the RESULT_OK the
 * finished activity set.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvinor.util.StringUtil;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.productManage.AddReturnOutWorkActivity;
import com.ralrator.ifms.utils.OverallFinal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Production returns: the return-out work line, opened as an intent starts it. */
public class ReturnJobsTest extends JobsTest {
    @Test
    public void returnOutWorkPicksItsValuesAndHandsItsLineBack() throws Exception {
        Ui.signIn(device);
        device.open(new Intent(RuntimeEnvironment.getApplication(), AddReturnOutWorkActivity.class)
                .putExtra("tobeTookNum", "100").putExtra("materialId", "M003").putExtra("material_name", "钢管")
                .putExtra("wareCode", "W02").putExtra("wareName", "成品仓").putExtra("unit", "根")
                .putExtra("weight", "40").putExtra("weightName", "40kg").putExtra("bfree", "Y").putExtra("company", "F01"), 1);
        // The activity is held before saving because its result code is read from its shadow after
        // it finishes.
        Activity screen = device.top();
        // wait lets the screen settle before its prefilled storage and piece number are read.
        assertShows(device.act("wait"), "产品:钢管", "[tv_storage] 成品仓", "[piece_num] <input> 2.500");
        assertShows(device.act("tap sto_locate"), "1: [tv]成品仓P03");
        assertShows(device.act("row list 1"), "[tv_sto_locate] P03", "[tv_sto_area] 成品一区");
        device.act("tap btnProductLevel");
        assertShows(device.act("row list 2"), "[tvStockStatus] 不合格品");
        device.act("tap btnCustomName");
        assertShows(device.act("row list 1"), "[tvCustomName] 华东客户");
        device.act("tap btnDate");
        // The date dialog's OK yields today's date, so the expected value is computed in the same
        // yyyy-MM-dd form rather than fixed.
        String today = StringUtil.getDateFormat("yyyy-MM-dd");
        assertShows(device.act("tap OK"), "[tvDate] " + today);
        device.act("type num 80");
        device.act("tap save");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The line comes back through the OverallFinal singleton, not the result intent, and holds
        // the codes behind the picked labels: P03, A02, grade 03, C01.
        InTake line = (InTake) OverallFinal.getInstance().getMode2();
        assertEquals("P03", line.getPlaceCode());
        assertEquals("A02", line.getAreaCode());
        assertEquals("03", line.getProductGrade());
        assertEquals("C01", line.getCustomCode());
        assertEquals(today, line.getProductData());
        assertEquals("80", line.getTakeNum());
        assertEquals("W02", line.getWareCode());
    }
}
