/*
 * Loads portal.properties once, on the first getProperty call, and answers every later lookup from
 * that cached Properties object.
 */
package nds.control.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取门户配置文件portal.properties，系统属性portal.properties可指定另一个文件
 *
 */
public class WebUtils {
    private static Properties props;

    public static synchronized String getProperty(String name, String defaultValue) {
        // props is assigned before loading, so a failed load leaves it empty and later calls
        // return defaultValue without retrying; the system property must therefore be set before
        // the first call.
        if (props == null) {
            props = new Properties();
            String file = System.getProperty("portal.properties");
            try (InputStream in = file != null ? new FileInputStream(file) : WebUtils.class.getResourceAsStream("/portal.properties")) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props.getProperty(name, defaultValue);
    }
}
