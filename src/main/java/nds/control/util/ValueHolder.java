/*
 * Keeps named results in a HashMap; RestUtils stores the response text under "message", and get
 * gives null for a name never put.
 */
package nds.control.util;

import java.util.HashMap;

/**
 * 按名称存放的返回值
 *
 */
public class ValueHolder {
    private HashMap<String,Object> values = new HashMap<String,Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
