/*
 * Drives the launch and account screens through a scripted device, whose text commands type into a
 * field, tap a label or id, scan or go back, and return the screen that follows. Each test starts
 * from the launcher and usually signs in through logIn. It then asserts on the screen text, on
 * saved preferences or on the backend's rows. Launching a new Device shows what the app opens on
 * its next start, with or without the saved login.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.blankj.utilcode.util.SPStaticUtils;
import com.ralrator.ifms.models.UserSingle;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import device.Device;

/** The start and the account jobs, from the launcher as a person uses them. */
public class AccountJobsTest extends JobsTest {
    /**
     * Fills both login fields, taps the button by its label and returns the screen shown after the
     * tap.
     */
    private String logIn(String name, String password) throws Exception {
        device.act("type et_login_name " + name);
        device.act("type et_password " + password);
        return device.act("tap 登录");
    }

    @Test
    public void splashOpensLoginWithoutSavedCredentialsAndMainWithThem() throws Exception {
        assertShows(device.launch(), "== " + LoginActivity.class.getName());
        logIn("zhangsan", "123456");

        // After a successful login, a second launch goes straight to the main screen with the
        // inbound tile.
        assertShows(new Device().launch(), "== " + MainActivity.class.getName(), "入库管理");
    }

    @Test
    public void loginRefusesAWrongPasswordAndSavesTheRightOne() throws Exception {
        device.launch();
        // A wrong password keeps the login screen and shows the error toast.
        assertShows(logIn("zhangsan", "000000"), "== " + LoginActivity.class.getName(), "toast: 用户名或密码错误");

        assertShows(logIn("zhangsan", "123456"), "== " + MainActivity.class.getName());
        assertEquals("123456", SPStaticUtils.getString("password", MyApplication.getInstance().spUtils));
        assertEquals("zhangsan", SPStaticUtils.getString("loginName", MyApplication.getInstance().spUtils));
        // after a process restart the saved user is read back
        ReflectionHelpers.setStaticField(UserSingle.class, "instance", null);
        assertEquals("张三", UserSingle.getInstance().getUser().getUserName());
    }

    @Test
    public void newerServerVersionPromptsAndOpensTheDownload() throws Exception {
        // Setting the backend's config version to 1.2 makes the launch show the upgrade dialog
        // naming that version.
        backend.rows("configs").getJSONObject(0).put("version", "1.2");
        String screen = device.launch();
        assertShows(screen, "[dialog]", "1.2版本已发布");

        device.act("tap btUpgrade");
        // The upgrade button hands the download link to an outside app, and the device records
        // that intent in openedOutside.
        assertEquals("http://download.example/ifms-1.0.apk", device.openedOutside.getDataString());
    }

    @Test
    public void mainScreenTabsAndEveryWorkCentreTileOpenTheirScreens() throws Exception {
        device.launch();
        logIn("zhangsan", "123456");
        assertShows(device.act("tap 消息"), "暂无消息");
        assertShows(device.act("tap 我的"), "[user_name] 张三");
        device.act("tap 工作台");
        // Each pair is a work-centre tile id and the screen class, relative to the app package,
        // that tapping it must open. After each one, back must return to the main screen.
        String[][] tiles = {
                {"stockManagement", "stockManage.StockManagementActivity"},
                {"stockOutManage", "stockOutManage.StockOutManageActivity"},
                {"acquisitManage", "productManage.ProductActivity"},
                {"moveManage", "purchase.PurchaseActivity"},
                {"stockControl", "activity.StockControlActivity"},
                {"inventoryManage", "activity.InventoryManageActivity"},
                {"feedManage", "receive.ReceiveActivity"},
                {"btnSaleOut", "sale.SaleReturnActivity"}};
        for (String[] tile : tiles) {
            assertShows(device.act("tap " + tile[0]), "== com.ralrator.ifms." + tile[1]);
            assertShows(device.act("back"), "== " + MainActivity.class.getName());
        }
    }

    @Test
    public void changePasswordChecksTheOldOneAndOnlyTheNewOneWorksAfter() throws Exception {
        device.launch();
        logIn("zhangsan", "123456");
        device.act("tap 我的");
        assertShows(device.act("tap 修改密码"), "== " + NotifyPwdActivity.class.getName(), "zhangsan");
        device.act("type et_old_password 111111");
        // A wrong old password is refused before the new-password fields are used.
        assertShows(device.act("tap check"), "toast: 用户名或密码错误");
        device.act("type et_old_password 123456");
        device.act("tap check");
        device.act("type et_new_password abcdef");
        device.act("type ed_ok_password abcdef");
        // Saving the new password returns to the login screen.
        assertShows(device.act("tap notify"), "== " + LoginActivity.class.getName());

        assertShows(logIn("zhangsan", "123456"), "toast: 用户名或密码错误");
        assertShows(logIn("zhangsan", "abcdef"), "== " + MainActivity.class.getName());
    }

    @Test
    public void logOutAndSwitchUserReturnToLoginAndStopTheAutomaticLogin() throws Exception {
        device.launch();
        logIn("zhangsan", "123456");
        device.act("tap 我的");
        // every menu row at its own height, so the last one is on screen
        assertTrue(device.top().findViewById(R.id.menu_logout).getGlobalVisibleRect(new Rect()));
        assertShows(device.act("tap 退出登录"), "退出登录吗？");
        assertShows(device.act("tap 确认"), "== " + LoginActivity.class.getName());
        // After logging out, a fresh launch opens login rather than main.
        assertShows(new Device().launch(), "== " + LoginActivity.class.getName());

        // Reassigning device makes later act calls drive the newly launched app.
        device = new Device();
        device.launch();
        logIn("lisi", "654321");
        device.act("tap 我的");
        assertShows(device.act("tap 切换用户"), "== " + LoginActivity.class.getName());
        assertShows(new Device().launch(), "== " + LoginActivity.class.getName());
    }

    @Test
    public void scanOnTheMainScreenOpensInboundOrOutboundWorkOrRefusesShortCodes() throws Exception {
        device.launch();
        logIn("zhangsan", "123456");
        // A bare prefix is refused as a malformed code. A prefix followed by digits opens inbound
        // work for RK and outbound work for CK, and the whole code is passed as the id extra.
        assertShows(device.act("scan RK"), "toast: 二维码内容出错");
        assertShows(device.act("scan RK1001"), "== com.ralrator.ifms.stockManage.StockInWorkActivity");
        assertEquals("RK1001", device.top().getIntent().getStringExtra("id"));
        device.act("back");
        assertShows(device.act("scan CK2001"), "== com.ralrator.ifms.stockOutManage.StockOutWorkActivity");
        assertEquals("CK2001", device.top().getIntent().getStringExtra("id"));
    }
}
