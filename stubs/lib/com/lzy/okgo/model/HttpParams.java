// Stand-in for OkGo 3 (com.lzy.okgo), which no registry serves; only the members this app calls.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request fields. A text field put again replaces the earlier value; files put under one key
 * add up. A null key or value puts nothing.
 */
public class HttpParams {

    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key == null || value == null) return;
        List<String> values = new ArrayList<>();
        values.add(value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, char value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        if (key == null || file == null) return;
        List<File> files = fileParamsMap.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParamsMap.put(key, files);
        }
        files.add(file);
    }

    /** Copies all fields of other into these. */
    public void put(HttpParams other) {
        if (other == null) return;
        for (Map.Entry<String, List<String>> e : other.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Map.Entry<String, List<File>> e : other.fileParamsMap.entrySet()) {
            for (File file : e.getValue()) put(e.getKey(), file);
        }
    }

    /** key=value pairs joined by '&', then key=path for each file. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(value);
            }
        }
        for (Map.Entry<String, List<File>> e : fileParamsMap.entrySet()) {
            for (File file : e.getValue()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(file.getPath());
            }
        }
        return sb.toString();
    }
}
