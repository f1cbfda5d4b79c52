/*
 * Offers a list transform and a text form for maps. mapToString URL-encodes keys and values, so
 * every '&' and '=' in its output is a separator. stringToMap splits on those separators, decodes,
 * and rebuilds typed keys and values through the given functions.
 */
package com.solroren.sw.corelib.utils;

import android.text.TextUtils;

import com.solroren.sw.corelib.function.Function1;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionUtils {
    private static final String ENCODING = "UTF-8";

    /**
     * The result has the input's iteration order and size, one call to the function per item.
     */
    public static <T, R> List<R> map(Collection<T> items, Function1<T, R> function) {
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(function.run(item));
        }
        return result;
    }

    /** The map as "key=value&key=value" with both sides URL-encoded; see {@link #stringToMap}. */
    public static <K, V> String mapToString(Map<K, V> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // String.valueOf turns a null key or value into the text "null", which reads back as
            // that text, not as null.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /** Reads what {@link #mapToString} wrote; null or empty text gives an empty map. */
    public static <K, V> Map<K, V> stringToMap(String text, Function1<String, K> key, Function1<String, V> value) {
        Map<K, V> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            // Each pair needs an '='; a pair without one makes substring(0, -1) throw.
            int sep = pair.indexOf('=');
            // A repeated key keeps the value of its last pair.
            map.put(key.run(decode(pair.substring(0, sep))), value.run(decode(pair.substring(sep + 1))));
        }
        return map;
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only converts the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
