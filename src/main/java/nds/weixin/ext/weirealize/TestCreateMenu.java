/*
 * Builds a fixed custom-menu JSON string for one of three customid values and submits it through
 * the WeMeunManager and WeControl obtained for that same customid. The customid picks which branch
 * assembles the menu. The appid is spliced into the OAuth redirect links in only one branch, while
 * appsecret is only checked for presence. The platform's reply is written to the log and nothing
 * is returned to the caller.
 */
package nds.weixin.ext.weirealize;

import nds.log.Logger;
import nds.log.LoggerManager;
import nds.util.Validator;
import nds.weixin.ext.WeControl;

import org.json.JSONObject;

/**
 * 按customid为指定公众号创建测试菜单
 *
 */
public class TestCreateMenu {
    /**
     * One logger per class, shared by every call, since the only method is static.
     */
    private static Logger logger = LoggerManager.getInstance().getLogger(TestCreateMenu.class.getName());

    /**
     * 根据customid拼装菜单并调用公众平台创建菜单，结果只写入日志
     *
     * @param customid 公众号对应的customid
     * @param appid 公众号APPID
     * @param appsecret 公众号APPSECRET
     * @return 始终为空字符串
     */
    public static String createMenu(String customid, String appid , String appsecret) {
        String result = "";
        // If either credential fails Validator.isNotNull, no menu is built or sent and the empty
        // result comes straight back.
        if(Validator.isNotNull(appid) && Validator.isNotNull(appsecret)) {
            // Both helpers come from the same customid, so the token used by createMenu belongs to
            // the account the menu is built for.
            WeMeunManager wmm = WeMeunManager.getInstance(customid);
            WeControl wc = WeControl.getInstance(customid);

            String menus = null;
            String gwurl = null;
            String scurl = null;
            String hyurl = null;

            // customid is compared case-insensitively against literal codes. An id that matches no
            // branch leaves menus null, and the send below is skipped.
            if("55".equalsIgnoreCase(customid)){
                // Each link wraps a redirect target in the WeChat OAuth authorize URL with scope
                // snsapi_base and state 1, tied to the given appid.
                gwurl = new StringBuilder().append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=")
                                           .append(appid)
                                           .append("&redirect_uri=http://mall.example/&response_type=code&scope=snsapi_base&state=1#wechat_redirect")
                                           .toString();
                scurl = new StringBuilder().append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=")
                                           .append(appid)
                                           .append("&redirect_uri=http://mall.example/mall.jsp&response_type=code&scope=snsapi_base&state=1#wechat_redirect")
                                           .toString();
                hyurl = new StringBuilder().append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=")
                                           .append(appid)
                                           .append("&redirect_uri=http://mall.example/html/nds/oto/webapp/usercenter/index.vml&response_type=code&scope=snsapi_base&state=1#wechat_redirect")
                                           .toString();

                // The menu grows over three appends. The first opens the button array with the
                // mall link, the second adds another view button, and the third adds the member
                // link and closes both the array and the object, giving three top-level view
                // buttons in that order.
                menus = new StringBuilder().append("{button:[{\"type\":\"view\",\"name\":\"示例商城\",\"url\":\"")
                                           .append(scurl)
                                           .append("\"}")
                                           .toString();
                menus = new StringBuilder().append(menus)
                                            .append(",{\"type\":\"view\",\"name\":\"示例官网\",\"url\":\"")
                                            .append(gwurl)
                                            .append("\"}")
                                            .toString();
                menus = new StringBuilder().append(menus)
                                           .append(",{\"type\":\"view\",\"name\":\"示例会员\",\"url\":\"")
                                           .append(hyurl)
                                           .append("\"}]}")
                                           .toString();

            }else if("59".equalsIgnoreCase(customid)) {
                // Only gwurl and hyurl feed the menu below; the three sub-button links are written
                // inline.
                gwurl = "http://bank.example";
                scurl = "http://bank.example/html/nds/oto/website/301/index.vml?ptype=text&id=61";
                hyurl = "http://bank.example/html/nds/oto/website/301/index.vml?ptype=text&id=69";

                // This opens a parent button whose sub_button array takes three view entries. The
                // third append closes that array and the parent, then two more top-level view
                // buttons (gwurl, then hyurl) follow before the final close.
                menus = "{button:[{\"name\":\"电子银行\",\"sub_button\":[";
                menus = new StringBuilder().append(menus)
                                           .append("{\"type\":\"view\",\"name\":\"特惠商户\",\"url\":\"http://bank.example/html/nds/oto/website/301/index.vml?ptype=text&id=77\"},")
                                           .toString();
                menus = new StringBuilder().append(menus)
                                           .append("{\"type\":\"view\",\"name\":\"网上银行\",\"url\":\"http://bank.example/html/nds/oto/website/301/index.vml?ptype=text&id=63\"},")
                                           .toString();
                menus = new StringBuilder().append(menus)
                                           .append("{\"type\":\"view\",\"name\":\"手机银行\",\"url\":\"http://bank.example/html/nds/oto/website/301/index.vml?ptype=text&id=62\"}]}")
                                           .toString();
                menus = new StringBuilder().append(menus)
                                           .append(",{\"type\":\"view\",\"name\":\"微网站\",\"url\":\"")
                                           .append(gwurl)
                                           .append("\"}")
                                           .toString();
                menus = new StringBuilder().append(menus)
                                           .append(",{\"type\":\"view\",\"name\":\"金融服务\",\"url\":\"")
                                           .append(hyurl)
                                           .append("\"}]}")
                                           .toString();
            }else if("42".equalsIgnoreCase(customid)) {
                // A single view button with a literal link; appid is not used in this branch.
                menus = "{button:[{\"type\":\"view\",\"name\":\"特惠商户\",\"url\":\"http://www.portal.example/servlets/binserv/nds.weixin.ext.RestWeixin?customid=42\"}]}";
            }

            if(Validator.isNotNull(menus)) {
                try {
                    JSONObject cmresultjo = wmm.createMenu(wc,menus);
                    // Success needs a non-null reply whose code is 0. A reply without code reads
                    // as -1 and is logged as an error with its message.
                    if(cmresultjo != null && cmresultjo.optInt("code",-1) == 0) {
                        logger.debug("create menu successfull->");
                    }else{
                        logger.debug(new StringBuilder().append("create menu error->").append(cmresultjo.optString("message")).toString());
                    }
                }catch(Exception e) {
                    // Exceptions from createMenu are logged and swallowed, so the method still
                    // returns normally.
                    logger.debug(new StringBuilder().append("create menu error->").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
