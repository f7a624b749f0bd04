package com.baijiayun.groupclassui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that an Intent cannot carry to the next screen, by key.
 */
public class IntentDataHolder {
    private static final IntentDataHolder instance = new IntentDataHolder();
    private final Map<String, Object> data = new HashMap<>();

    public static IntentDataHolder getInstance() {
        return instance;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
