package com.solroren.swe.sync.transport.enums;

/**
 * How the sync server is reached: HTTPS takes a whole URL (http:// or https://), TCP a host and a
 * port (tcp:// or tls://). Legacy addresses were stored as "host&&PROTOCOL".
 */
public enum Protocols {
    HTTPS,
    TCP;

    private static final String SEPARATOR = "&&";

    public static Protocols fromStr(String str) {
        if (str != null) {
            for (Protocols p : values()) {
                if (p.name().equalsIgnoreCase(str.trim())) {
                    return p;
                }
            }
        }
        return TCP;
    }

    public static String[] splitAddr(String addr) {
        return addr == null ? new String[] {""} : addr.split(SEPARATOR);
    }
}
