/*
 * Maps platform errcode strings to readable texts; toString returns the text, not the constant
 * name.
 */
package nds.weixin.ext;

/**
 * 公众平台全局返回码
 *
 */
public enum WeixinSipStatus {
    SUCCESS("0", "请求成功"),
    BUSY("-1", "系统繁忙"),
    INVALID_CREDENTIAL("40001", "获取access_token时AppSecret错误，或者access_token无效"),
    INVALID_OPENID("40003", "不合法的OpenID"),
    INVALID_APPID("40013", "不合法的APPID"),
    INVALID_GROUP_ID("40050", "不合法的分组id"),
    ACCESS_TOKEN_MISSING("41001", "缺少access_token参数"),
    ACCESS_TOKEN_EXPIRED("42001", "access_token超时"),
    DATA_FORMAT_ERROR("47001", "解析JSON/XML内容错误");

    private String errcode;
    private String text;

    WeixinSipStatus(String errcode, String text) {
        this.errcode = errcode;
        this.text = text;
    }

    /**
     * @return 返回码对应的状态，未知返回码为null
     */
    public static WeixinSipStatus getStatus(String errcode) {
        for (WeixinSipStatus s : values()) {
            // Matching is exact string equality, so "040001" or null match nothing and give null.
            // WeMeunManager then falls back to the reply's errmsg.
            if (s.errcode.equals(errcode)) {
                return s;
            }
        }
        return null;
    }

    public String toString() {
        return text;
    }
}
