/*
 * Key-value property store whose methods keep nothing: every put is empty and every getter returns
 * a fixed default (false, 0, an empty string or null), so real behavior comes from subclasses that
 * override them.
 */
package com.solroren.sw.corelib.db.persist;

public class DbProperty {

    public boolean hasProperty(String key){
        return false;
    }

    public void reset() {
    }

    /**
     * Boxed overloads unbox and delegate to the primitive overloads, so a subclass need override
     * only those; a null argument throws NullPointerException during unboxing.
     */
    public void put(String key, Boolean b) {
        put(key, b.booleanValue());
    }

    public void put(String key, Integer i) {
        put(key, i.intValue());
    }

    public void put(String key, Float f) {
        put(key, f.floatValue());
    }

    public void put(String key, Double d) {
        put(key, d.doubleValue());
    }

    public void put(String key, Long l) {
        put(key, l.longValue());
    }

    public void put(String key, long i) {}
    public void put(String key, int i) {}
    public void put(String key, String s) {}
    public void put(String key, boolean b) {}
    public void put(String key, double d) {}
    public void put(String key, float f) {}
    public void put(String key, Object o){}

    public boolean getBoolean(String key) {
        return false;
    }

    public byte getByte(String key) {
        return 0;
    }

    public double getDouble(String key) {
        return 0;
    }

    public float getFloat(String key) {
        return 0;
    }

    public int getInt(String key) {
        return 0;
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0;
    }

    public Object getObject(String s){
        return null;
    }

    public void putObject(String key, Object o) {}
}
