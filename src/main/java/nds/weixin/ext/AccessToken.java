/*
 * Fetches one account's access_token from the token URL in portal.properties and caches it with
 * its expiry time. Failures are logged and return null.
 */
package nds.weixin.ext;

import java.util.HashMap;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;

import org.json.JSONObject;

/**
 * 公众号的access_token，过期前不重复获取
 *
 */
public class AccessToken {
    private static Logger logger = LoggerManager.getInstance().getLogger(AccessToken.class.getName());
    private static String weAccessTokenURL = WebUtils.getProperty("weixin.we_access_token_URL", "");

    private String appid;
    private String appsecret;
    private String access_token;
    /**
     * Epoch milliseconds after which the token is fetched again; 0 until the first success.
     */
    private long expires;

    AccessToken(String appid, String appsecret) {
        this.appid = appid;
        this.appsecret = appsecret;
    }

    /**
     * @return access_token，APPID与APPSECRET不正确或通信失败时为null
     */
    public synchronized String getAccess_token() {
        // A fetch at time t with expires_in 7200 sets expires to t + 7,200,000, so calls in the
        // next two hours return the cached token without any network call.
        if (access_token != null && System.currentTimeMillis() < expires) {
            return access_token;
        }
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("grant_type", "client_credential");
        params.put("appid", appid);
        params.put("secret", appsecret);
        try {
            String result = (String) RestUtils.sendRequest(weAccessTokenURL, params, "GET").get("message");
            JSONObject jo = new JSONObject(result);
            if (!jo.has("access_token")) {
                logger.debug(new StringBuilder().append("get access_token error->").append(result).toString());
                return null;
            }
            access_token = jo.getString("access_token");
            // A reply without expires_in gives optLong 0, so expires equals now and the next call
            // fetches again.
            expires = System.currentTimeMillis() + jo.optLong("expires_in") * 1000;
        } catch (Exception e) {
            logger.debug(new StringBuilder().append("get access_token error->").append(e.getMessage()).toString());
            return null;
        }
        return access_token;
    }
}
