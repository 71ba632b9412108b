/*
 * Keeps one WeControl per customid in a static map. Each owns the AccessToken built from
 * properties weixin.<customid>_APPID and weixin.<customid>_APPSECRET, so all callers for an
 * account share one cached token.
 */
package nds.weixin.ext;

import java.util.HashMap;

import nds.control.web.WebUtils;

/**
 * 公众号控制对象，每个customid一个
 *
 */
public class WeControl {
    private static HashMap<String,WeControl> instances = new HashMap<String,WeControl>();

    private AccessToken acc;

    private WeControl(String customid) {
        String key = new StringBuilder().append("weixin.").append(customid).toString();
        // Missing properties give an empty appid and secret; the object is still created, and the
        // problem shows only when a token is requested.
        acc = new AccessToken(WebUtils.getProperty(key + "_APPID", ""), WebUtils.getProperty(key + "_APPSECRET", ""));
    }

    public static synchronized WeControl getInstance(String customid) {
        WeControl wc = instances.get(customid);
        if (wc == null) {
            wc = new WeControl(customid);
            instances.put(customid, wc);
        }
        return wc;
    }

    /**
     * @return 该公众号的access_token
     */
    public AccessToken getAcc() {
        return acc;
    }
}
