/*
 * Calls DataManager the way the screens do, through a backend started as a proxy before each test
 * and stopped after it. The raw reply strings are parsed with fastjson into the response models.
 * Ui.await blocks for a call's reply, and Ui.awaitError blocks for its failure.
 */
package com.ralrator.ifms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpErrorException;
import com.ralrator.ifms.net.UploadParam;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** DataManager's calls as the screens make and parse them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        backend = Backend.startAsProxy();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private BaseResponseObject<User> login(String name, String pwd) {
        JSONObject body = new JSONObject();
        body.put("loginName", name);
        body.put("pwd", pwd);
        // Posts loginName and pwd as a JSON body and blocks until the reply string arrives; a code
        // of 0 means the login was accepted.
        String reply = Ui.await(new DataManager(context).loadPostJsonInfoWithJson("http://api.example/a/api/login/app/applogin", body.toString()));
        return JSONObject.parseObject(reply, new TypeReference<BaseResponseObject<User>>() {});
    }

    @Test
    public void loginThroughTheProxyIsAcceptedOrRefused() {
        BaseResponseObject<User> ok = login("zhangsan", "123456");
        assertEquals(0, ok.getCode());
        assertEquals("张三", ok.getData().getUserName());
        assertEquals("D10", ok.getData().getDept().getDeptCode());

        BaseResponseObject<User> refused = login("zhangsan", "wrong");
        assertTrue(refused.getCode() != 0);
        assertEquals("用户名或密码错误", refused.getMsg());
    }

    @Test
    public void offlineReplyIsAnItemWithStatusMinusOne() {
        // With no active network, DataManager's reply has status -1 and the network-unavailable
        // message instead of a server answer.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String reply = Ui.await(new DataManager(context).loadPostJsonInfoWithJson("http://api.example/a/api/login/app/applogin", "{}"));
        assertEquals(-1, JSONObject.parseObject(reply).getIntValue("status"));
        assertEquals("当前网络不可用，请检查网络", JSONObject.parseObject(reply).getString("msg"));
    }

    @Test
    public void uploadPassesStatusZeroAndFailsOnAnyOther() throws Exception {
        // A three-byte temp file is enough, because only the returned path, which must end with
        // the file's name, is checked.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        UploadParam param = new UploadParam();
        param.key = "file";
        param.value = photo.getAbsolutePath();
        ArrayList<UploadParam> files = new ArrayList<>();
        files.add(param);
        DataManager dataManager = new DataManager(context);

        String reply = Ui.await(dataManager.uploadFileWithDataBack("http://wms-test.example/a//api/common/filesUpload", files, null));
        String path = JSONObject.parseObject(reply, new TypeReference<BaseResponseObject<SignResponse>>() {}).getData().getPath();
        assertTrue(path.endsWith(photo.getName()));

        // An unknown upload path fails the call with an HttpErrorException whose message names the
        // path after the base.
        Throwable error = Ui.awaitError(dataManager.uploadFileWithDataBack("http://wms-test.example/a/api/no/such/upload", files, null));
        assertTrue(error instanceof HttpErrorException);
        assertEquals("未知接口：api/no/such/upload", ((HttpErrorException) error).getMsg());
    }
}
