package com.solroren.sw.corelib.compat.enums;

/**
 * Output photo size presets (the OutputPhotoSize user option): the largest width and height a
 * photo is scaled down to; ORIGINAL keeps photos as taken.
 */
public enum ECameraConfig {
    ORIGINAL(0, 0, 0),
    SMALL(1, 1024, 768),
    MEDIUM(2, 1600, 1200),
    LARGE(3, 2048, 1536);

    private final int mId;
    private final int mXAxe;
    private final int mYAxe;

    ECameraConfig(int id, int xAxe, int yAxe) {
        mId = id;
        mXAxe = xAxe;
        mYAxe = yAxe;
    }

    public int getxAxe() {
        return mXAxe;
    }

    public int getyAxe() {
        return mYAxe;
    }

    /**
     * The preset with the id; ORIGINAL for an unknown one.
     */
    public static ECameraConfig getEntryById(Integer id) {
        for (ECameraConfig config : values()) {
            if (id != null && config.mId == id) {
                return config;
            }
        }
        return ORIGINAL;
    }
}
