/*
 * Runs the menu and group managers end to end against WeixinPlatform on port 18080, started once
 * for the class with three accounts. The portal.properties system property is set first because
 * WebUtils reads its file only once per JVM. The tests share the platform state and the WeControl
 * and token caches, so a group created in one test stays visible in the others.
 */
package nds.weixin.ext.weirealize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mp.WeixinPlatform;
import nds.control.web.WebUtils;
import nds.weixin.ext.WeControl;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WeirealizeTest {
    private static WeixinPlatform platform;

    @BeforeClass
    public static void startPlatform() throws Exception {
        System.setProperty("portal.properties", "stubs/portal.properties");
        // Each account is given as an appid:secret pair.
        platform = new WeixinPlatform(18080, "wx55:secret55", "wx59:secret59", "wx42:secret42");
        platform.start();
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    @Test
    public void createMenuForEachAccount() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Logger prints to whatever System.err is at call time, so this redirect captures the
        // success line; the finally block restores the stream.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            for (String customid : new String[] {"55", "59", "42"}) {
                // Clearing the buffer ensures that each assertion sees only the output for its own
                // account.
                log.reset();
                TestCreateMenu.createMenu(customid, WebUtils.getProperty("weixin." + customid + "_APPID", ""), "secret");
                assertTrue(customid, log.toString("UTF-8").contains("TestCreateMenu - create menu successfull->"));
            }
        } finally {
            System.setErr(err);
        }
    }

    @Test
    public void createGroupThenSearchAllGroupListsIt() {
        WeControl wc = WeControl.getInstance("59");
        JSONObject jo = WeGroupManager.getInstance().createGroup(wc);
        assertEquals(0, jo.getInt("code"));
        assertEquals("请求成功", jo.getString("message"));
        // searchAllGroup returns the raw platform JSON as a string, so the check is a substring
        // match on the group name test.
        assertTrue(WeGroupManager.getInstance().searchAllGroup(wc).contains("\"name\":\"test\""));
    }

    @Test
    public void userGroupCallsGetPlatformAnswer() {
        WeControl wc = WeControl.getInstance("42");
        WeGroupManager gm = WeGroupManager.getInstance();
        // The assertions expect the platform's raw errcode: the stub answers 40003 for a missing
        // openid and 40050 for an unknown group id.
        assertEquals(40003, new JSONObject(gm.searchUserGroup(wc)).getInt("errcode"));
        assertEquals(40050, new JSONObject(gm.modifyGroup(wc)).getInt("errcode"));
        assertEquals(40003, new JSONObject(gm.moveUserGroup(wc)).getInt("errcode"));
    }

    @Test
    public void refusedAppsecretAsksToCheckIt() {
        JSONObject jo = WeGroupManager.getInstance().createGroup(WeControl.getInstance("0"));
        assertEquals(-1, jo.getInt("code"));
        assertEquals("请查看APPID与APPSECRET是否正确！", jo.getString("message"));
    }

    @Test
    public void menuThatIsNotJsonGetsParseError() {
        // The body is not valid JSON, so the stub returns 47001, which WeixinSipStatus turns into
        // its text.
        JSONObject jo = WeMeunManager.getInstance("55").createMenu(WeControl.getInstance("55"), "{button:[{{");
        assertEquals(47001, jo.getInt("code"));
        assertEquals("解析JSON/XML内容错误", jo.getString("message"));
    }

    @Test
    public void unreachablePlatform() throws Exception {
        WeControl wc = WeControl.getInstance("55");
        // The token is fetched while the platform is running. After stop, the unexpired cached
        // token is still returned, but the group call needs the network and gets the failure
        // message.
        String token = wc.getAcc().getAccess_token();
        assertNotNull(token);
        platform.stop();
        try {
            assertEquals(token, wc.getAcc().getAccess_token());
            assertEquals("公共平台网络通信障碍!", WeGroupManager.getInstance().searchAllGroup(wc));
        } finally {
            // start creates a new server on the same port, so later tests can run; the stub keeps
            // its issued tokens.
            platform.start();
        }
    }
}
