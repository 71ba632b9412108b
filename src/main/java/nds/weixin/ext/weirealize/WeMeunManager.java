/*
 * Creates a custom menu and turns the platform's answer into a JSON object with code and message.
 * createMenu gets a token from the WeControl it is passed. It then POSTs the menu JSON to the
 * create-menu URL from portal.properties, with the token as a query parameter. Finally it maps
 * errcode through WeixinSipStatus. Instances are kept per customid but hold no state, so the
 * account used is always the one of wc.
 */
package nds.weixin.ext.weirealize;

import java.util.HashMap;

import nds.control.util.ValueHolder;
import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.util.Validator;
import nds.weixin.ext.RestUtils;
import nds.weixin.ext.WeControl;
import nds.weixin.ext.WeixinSipStatus;

import org.json.JSONObject;

/**
 * 公众号菜单管理，每个customid一个
 *
 */
public class WeMeunManager {
    private static Logger logger = LoggerManager.getInstance().getLogger(WeMeunManager.class.getName());
    private static String weCreateMenuURL = WebUtils.getProperty("weixin.we_create_menu_URL", "");
    private static HashMap<String,WeMeunManager> instances = new HashMap<String,WeMeunManager>();

    private WeMeunManager(){}

    public static synchronized WeMeunManager getInstance(String customid) {
        WeMeunManager wmm = instances.get(customid);
        if (wmm == null) {
            wmm = new WeMeunManager();
            instances.put(customid, wmm);
        }
        return wmm;
    }

    /**
     * 创建菜单
     *
     * @param wc 公众号控制对象，提供access_token
     * @param menus 菜单JSON
     * @return {code:错误码,message:xxxxx}
     */
    public JSONObject createMenu(WeControl wc, String menus) {
        JSONObject jo = new JSONObject();
        String token = wc.getAcc().getAccess_token();
        // A null or empty token stops before any network call with code -1, the same code used for
        // network failure; only the message tells the two apart.
        if (Validator.isNull(token)) {
            jo.put("code", -1);
            jo.put("message", "请查看APPID与APPSECRET是否正确！");
            return jo;
        }

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);
        try {
            String url = new StringBuilder().append(weCreateMenuURL)
                    .append(RestUtils.delimit(params.entrySet(), false))
                    .toString();
            ValueHolder vh = RestUtils.sendRequest_buff(url, menus, "POST");
            String result = (String) vh.get("message");
            logger.debug(new StringBuilder().append("create menu result->").append(result).toString());
            JSONObject tjo = new JSONObject(result);
            // A reply without errcode becomes "-1", which gives code -1 and the text 系统繁忙. For
            // example, errcode 47001 gives code 47001 and message 解析JSON/XML内容错误.
            WeixinSipStatus s = WeixinSipStatus.getStatus(tjo.optString("errcode", "-1"));
            jo.put("code", tjo.optInt("errcode", -1));
            jo.put("message", s != null ? s.toString() : tjo.optString("errmsg"));
        } catch (Exception e) {
            logger.debug("公共平台网络通信障碍!");
            jo.put("code", -1);
            jo.put("message", "公共平台网络通信障碍!");
        }
        return jo;
    }
}
