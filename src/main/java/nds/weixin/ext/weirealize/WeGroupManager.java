/*
 * Calls the public platform's user-group endpoints, each authorised with the access_token taken
 * from a WeControl. Endpoint URLs are read once from properties at class load, and the single
 * shared instance keeps no other state. createGroup puts the token in the query string, posts a
 * fixed group body and reduces the reply to a {code, message} object. The four other calls pass
 * the token plus any fixed parameters to RestUtils.sendRequest and return the raw reply text, or a
 * fixed network-error text when anything throws.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号用户分组管理
 *
 */
public class WeGroupManager {

    /**
     * Created lazily by getInstance and then reused for every caller.
     */
    private static WeGroupManager instance;

    private static Logger logger;
    private static String weCreateGroupURL;
    private static String weSearchAllGroupURL;
    private static String weSearchUserGroupURL;
    private static String weModifyGroupURL;
    private static String weMoveUserGroupURL;

    static {
        // Runs once when the class loads, so later property changes are not seen. A missing
        // property leaves that endpoint URL as an empty string.
        logger = LoggerManager.getInstance().getLogger(WeGroupManager.class.getName());
        weCreateGroupURL =  WebUtils.getProperty("weixin.we_create_group_URL","");
        weSearchAllGroupURL = WebUtils.getProperty("weixin.we_search_all_group_URL","");
        weSearchUserGroupURL = WebUtils.getProperty("weixin.we_search_user_group_URL","");
        weModifyGroupURL = WebUtils.getProperty("weixin.we_modify_group_URL","");
        weMoveUserGroupURL = WebUtils.getProperty("weixin.we_move_user_group_URL","");
    }

    private WeGroupManager(){}

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized WeGroupManager getInstance() {
        if (instance == null){
            instance =  new WeGroupManager();
        }
        return instance;
    }

    /**
     * 创建分组
     *
     * @param wc 公众号控制对象，提供access_token
     * @return {code:错误码,message:xxxxx}
     */
    public JSONObject createGroup(WeControl wc) {
        String result = null;
        JSONObject jo = new JSONObject();
        JSONObject groupjo = null;
        // The body is a fixed group named test. It is parsed below only to confirm it is valid
        // JSON; the original string is what gets posted.
        String group = "{\"group\":{\"name\":\"test\"}}";
        String url = weCreateGroupURL;

        // A null or empty token ends the call with code -1 before any request is made.
        String token = wc.getAcc().getAccess_token();
        if(Validator.isNull(token)) {
            try {
                jo.put("code",-1);
                jo.put("message","请查看APPID与APPSECRET是否正确！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        try {
            groupjo = new JSONObject(group);
        } catch (Exception e2) {
            result = new StringBuilder().append("group data error:").append(e2.getMessage()).toString();
            try {
                jo.put("code",-1);
                jo.put("message",result);
            } catch (JSONException e) {
                e2.printStackTrace();
            }
            return jo;
        }

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);

        try {
            // The token travels in the URL built by RestUtils.delimit from the one-entry map,
            // while the group JSON goes in the POST body.
            url = new StringBuilder().append(url)
                    .append(RestUtils.delimit(params.entrySet(),false))
                    .toString();
        } catch (Exception e2) {
            result = new StringBuilder().append("params error:").append(e2.getMessage()).toString();
            try {
                jo.put("code",-1);
                jo.put("message",result);
            } catch (JSONException e) {
                e2.printStackTrace();
            }
            return jo;
        }

        ValueHolder vh = null;
        logger.debug("create_group");
        try {
            // sendRequest_buff posts the raw body string; the reply text is read from the holder's
            // message entry.
            vh = RestUtils.sendRequest_buff(url, group, "POST");
            result = (String)vh.get("message");
            logger.debug(new StringBuilder().append("create group result->").append(result).toString());
            JSONObject tjo = new JSONObject(result);
            String returns = "创建用户分组失败！";
            // A reply counts as recognised only if it carries errcode or group. Anything else gets
            // code -1 with the default failure text.
            if(tjo != null && (tjo.has("errcode") || tjo.has("group"))) {
                // A missing errcode is looked up as "0". For example, a reply holding only
                // {"group":{...}} looks up status 0, and its text becomes the message with code 0.
                // When no status matches, errmsg is used if present, otherwise the default failure
                // text.
                WeixinSipStatus s = WeixinSipStatus.getStatus(tjo.optString("errcode","0"));
                if(s != null) {
                    returns = s.toString();
                }else {
                    if(tjo.has("errmsg")) {
                        returns = tjo.optString("errmsg");
                    }
                }
                jo.put("code",tjo.optInt("errcode", 0));
                jo.put("message",returns);
            }else {
                jo.put("code",-1);
                jo.put("message",returns);
            }
        } catch (Exception e) {
            // Any failure in the block, including reply text that is not JSON or a put error, is
            // reported as a network error with code -1.
            result = "公共平台网络通信障碍!";
            logger.debug("公共平台网络通信障碍!");
            try {
                jo.put("code",-1);
                jo.put("message",result);
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * 查询所有分组
     *
     * @param wc 公众号控制对象，提供access_token
     * @return 公众平台返回的原始内容，通信失败时为错误提示
     */
    public String searchAllGroup(WeControl wc) {
        String result = null;
        JSONObject jo = null;

        String token = wc.getAcc().getAccess_token();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);

        ValueHolder vh = null;
        logger.debug("search_all_group");
        try {
            vh = RestUtils.sendRequest(weSearchAllGroupURL, params, "POST");
            result = (String)vh.get("message");
            // The reply is parsed only to confirm it is JSON. If parsing throws, the catch
            // replaces the raw text with the network-error message.
            jo = new JSONObject(result);
        } catch (Exception e) {
            result = "公共平台网络通信障碍!";
            logger.debug("公共平台网络通信障碍!");
        }
        return result;
    }

    /**
     * 查询用户所在分组
     *
     * @param wc 公众号控制对象，提供access_token
     * @return 公众平台返回的原始内容，通信失败时为错误提示
     */
    public String searchUserGroup(WeControl wc) {
        String result = null;
        JSONObject jo = null;

        String token = wc.getAcc().getAccess_token();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);
        // openid is always sent as an empty string; the method takes no user argument.
        params.put("openid", "");

        ValueHolder vh = null;
        logger.debug("search_user_group");
        try {
            vh = RestUtils.sendRequest(weSearchUserGroupURL, params, "POST");
            result = (String)vh.get("message");
            // As in searchAllGroup, a reply that is not JSON is turned into the network-error
            // text.
            jo = new JSONObject(result);
        } catch (Exception e) {
            result = "公共平台网络通信障碍!";
            logger.debug("公共平台网络通信障碍!");
        }
        return result;
    }

    /**
     * 修改分组名
     *
     * @param wc 公众号控制对象，提供access_token
     * @return 公众平台返回的原始内容，通信失败时为错误提示
     */
    public String modifyGroup(WeControl wc) {
        String result = null;
        JSONObject jo = null;

        String token = wc.getAcc().getAccess_token();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);
        // id and name are both sent as empty strings, so the request carries no group or new name
        // from the caller.
        params.put("id", "");
        params.put("name", "");

        ValueHolder vh = null;
        logger.debug("modify_group");
        try {
            vh = RestUtils.sendRequest(weModifyGroupURL, params, "POST");
            result = (String)vh.get("message");
            // A reply that fails to parse is returned as the network-error text, not the raw body.
            jo = new JSONObject(result);
        } catch (Exception e) {
            result = "公共平台网络通信障碍!";
            logger.debug("公共平台网络通信障碍!");
        }
        return result;
    }

    /**
     * 移动用户所在分组
     *
     * @param wc 公众号控制对象，提供access_token
     * @return 公众平台返回的原始内容，通信失败时为错误提示
     */
    public String moveUserGroup(WeControl wc) {
        String result = null;
        JSONObject jo = null;

        String token = wc.getAcc().getAccess_token();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("access_token", token);
        // Both the user and the target group are sent as empty strings.
        params.put("openid", "");
        params.put("to_groupid", "");

        ValueHolder vh = null;
        logger.debug("move_user_group");
        try {
            vh = RestUtils.sendRequest(weMoveUserGroupURL, params, "POST");
            result = (String)vh.get("message");
            // Parsing serves only as a format check; a failure swaps in the network-error text.
            jo = new JSONObject(result);
        } catch (Exception e) {
            result = "公共平台网络通信障碍!";
            logger.debug("公共平台网络通信障碍!");
        }
        return result;
    }

}
