/*
 * Sends requests to the platform with HttpURLConnection. sendRequest appends URL-encoded
 * parameters to the url and sends no body, while sendRequest_buff writes an optional UTF-8 body.
 * Both read the whole response as UTF-8 and return it in a ValueHolder under "message". An error
 * HTTP status makes getInputStream throw IOException, which reaches the caller.
 */
package nds.weixin.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import nds.control.util.ValueHolder;

/**
 * 与公众平台的HTTP通信
 *
 */
public class RestUtils {

    /**
     * 拼接参数为k1=v1&k2=v2
     *
     * @param encode 是否以UTF-8编码参数值
     */
    public static String delimit(Collection<Map.Entry<String,String>> params, boolean encode) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> e : params) {
            // The separator goes before every entry except the first. For example, a=1 and b=x y
            // with encode give a=1&b=x+y. For a HashMap the entry order is unspecified, and an
            // empty collection gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        }
        return sb.toString();
    }

    /**
     * 参数编码后拼在url后发送，无请求体
     *
     * @return message为公众平台返回的内容
     */
    public static ValueHolder sendRequest(String url, Map<String,String> params, String method) throws IOException {
        // The parameters are appended directly, so url must already end with ? or &; with an empty
        // map the url stays unchanged.
        return sendRequest_buff(new StringBuilder().append(url).append(delimit(params.entrySet(), true)).toString(), null, method);
    }

    /**
     * 以UTF-8发送请求体
     *
     * @return message为公众平台返回的内容
     */
    public static ValueHolder sendRequest_buff(String url, String body, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Only a non-null body switches the connection to output mode; sendRequest always passes
        // null.
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        try {
            // readLine drops the line breaks, so a reply spread over several lines is returned
            // joined into one line.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                sb.append(line);
            }
        } finally {
            in.close();
        }
        ValueHolder vh = new ValueHolder();
        vh.put("message", sb.toString());
        return vh;
    }
}
