/*
 * Stores an ordered list of string key/value pairs in two parallel lists that share indexes, so
 * each add or remove changes both lists at the same position. Keys may repeat, and a lookup by key
 * finds the first match. Numbers are stored as their String.valueOf text.
 */
package com.c.params;

import android.text.TextUtils;

import java.util.ArrayList;

public class QueryParams {
    private ArrayList<String> keys = null;
    private ArrayList<String> values = null;

    public QueryParams() {
        keys = new ArrayList<String>();
        values = new ArrayList<String>();
    }

    /**
     * Drops the pair when the key or the value is null or empty.
     */
    public void addNonEmpty(String key, String value) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            // do nothing
        }
        else {
            keys.add(key);
            values.add(value);
        }
    }

    /**
     * No emptiness check here, so a null key is stored as given.
     */
    public void addInt(String key, int value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }

    public void addLong(String key, long value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }

    /**
     * Removes only the first pair with this key; later duplicates stay.
     */
    public void remove(String key) {
        int loc = keys.indexOf(key);
        if(loc >= 0) {
            keys.remove(loc);
            values.remove(loc);
        }
    }

    public void remove(int index) {
        if(index < keys.size()) {
            keys.remove(index);
            values.remove(index);
        }
    }

    private int indexOfKey(String key) {
        int index = -1;
        if(keys.contains(key))
            index = keys.indexOf(key);
        return index;
    }

    /**
     * An out-of-range location gives "" here, while getValue gives null.
     */
    public String getKey(int location) {
        String value = "";
        if(location >= 0 && location < keys.size())
            value = keys.get(location);
        return value;
    }

    public String getValue(String key) {
        String value = null;
        int loc = indexOfKey(key);
        if(loc >= 0 && loc < keys.size())
            value = values.get(loc);
        return value;
    }

    public String getValue(int location) {
        String value = null;
        if(location >= 0 && location < keys.size())
            value = values.get(location);
        return value;
    }

    public int size() {
        return keys.size();
    }

    /**
     * Each pair goes through addNonEmpty again, so pairs with a null or empty key are not copied.
     */
    public void putAll(QueryParams parameters) {
        for(int index=0; index<parameters.size(); index++) {
            addNonEmpty(parameters.getKey(index), parameters.getValue(index));
        }
    }

    public void clear() {
        keys.clear();
        values.clear();
    }
}
