package mp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 微信公众平台的替身：在127.0.0.1上只应答本项目调用的接口（token、创建菜单、用户分组），状态保存在内存中
 *
 * 启动：WeixinPlatform 端口 appid:secret ...
 */
public class WeixinPlatform implements HttpHandler {

    /** 一个公众号的状态 */
    private static class App {
        String secret;
        JSONObject menu;
        TreeMap<Integer,String> groups = new TreeMap<Integer,String>();
        HashMap<String,Integer> users = new HashMap<String,Integer>();
    }

    private int port;
    private HashMap<String,App> apps = new HashMap<String,App>();
    private HashMap<String,App> tokens = new HashMap<String,App>();
    private HttpServer server;

    public WeixinPlatform(int port, String... appSecrets) {
        this.port = port;
        for (String as : appSecrets) {
            App app = new App();
            app.secret = as.substring(as.indexOf(':') + 1);
            app.groups.put(0, "未分组");
            apps.put(as.substring(0, as.indexOf(':')), app);
        }
    }

    public static void main(String[] args) throws IOException {
        new WeixinPlatform(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).start();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        HashMap<String,String> q = new HashMap<String,String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            body.write(buf, 0, n);
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(ex.getRequestURI().getPath(), q, body.toString("UTF-8"));
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String path, Map<String,String> q, String body) {
        if (path.equals("/cgi-bin/token")) {
            App app = apps.get(q.get("appid"));
            if (app == null) {
                return error(40013, "invalid appid");
            }
            if (!app.secret.equals(q.get("secret"))) {
                return error(40001, "invalid credential");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            // In this stub tokens are kept forever and their age is never checked, unlike the
            // public platform, where a token stops working after expires_in seconds.
            tokens.put(token, app);
            return new JSONObject().put("access_token", token).put("expires_in", 7200);
        }
        String token = q.get("access_token");
        if (token == null || token.length() == 0) {
            return error(41001, "access_token missing");
        }
        App app = tokens.get(token);
        if (app == null) {
            return error(40001, "invalid credential");
        }
        // This stub reads openid, id, name and to_groupid from the query string, while the public
        // platform takes them from the JSON request body.
        String openid = q.get("openid");
        if (path.equals("/cgi-bin/menu/create")) {
            try {
                JSONObject menu = new JSONObject(body);
                if (!menu.has("button")) {
                    return error(47001, "data format error");
                }
                app.menu = menu;
            } catch (JSONException e) {
                return error(47001, "data format error");
            }
        } else if (path.equals("/cgi-bin/groups/create")) {
            String name;
            try {
                name = new JSONObject(body).getJSONObject("group").getString("name");
            } catch (JSONException e) {
                return error(47001, "data format error");
            }
            int id = app.groups.lastKey() + 1;
            app.groups.put(id, name);
            return new JSONObject().put("group", new JSONObject().put("id", id).put("name", name));
        } else if (path.equals("/cgi-bin/groups/get")) {
            JSONArray groups = new JSONArray();
            for (Map.Entry<Integer,String> g : app.groups.entrySet()) {
                groups.put(new JSONObject().put("id", g.getKey()).put("name", g.getValue())
                        .put("count", Collections.frequency(app.users.values(), g.getKey())));
            }
            return new JSONObject().put("groups", groups);
        } else if (path.equals("/cgi-bin/groups/getid")) {
            if (openid == null || openid.length() == 0) {
                return error(40003, "invalid openid");
            }
            Integer id = app.users.get(openid);
            return new JSONObject().put("groupid", id == null ? 0 : id);
        } else if (path.equals("/cgi-bin/groups/update")) {
            Integer id = group(app, q.get("id"));
            if (id == null) {
                return error(40050, "invalid group id");
            }
            app.groups.put(id, q.get("name"));
        } else if (path.equals("/cgi-bin/groups/members/update")) {
            if (openid == null || openid.length() == 0) {
                return error(40003, "invalid openid");
            }
            Integer id = group(app, q.get("to_groupid"));
            if (id == null) {
                return error(40050, "invalid group id");
            }
            app.users.put(openid, id);
        } else {
            return error(48001, "api unauthorized");
        }
        return error(0, "ok");
    }

    /** @return 该公众号已有的分组id，否则为null */
    private static Integer group(App app, String id) {
        try {
            Integer i = Integer.valueOf(id);
            return app.groups.containsKey(i) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject error(int errcode, String errmsg) {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
    }
}
