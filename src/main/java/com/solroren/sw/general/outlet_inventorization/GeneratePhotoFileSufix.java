package com.solroren.sw.general.outlet_inventorization;

import android.text.TextUtils;

/**
 * The suffix added to the file name of a POS photo, so the photo tells which POS it shows: its
 * serial number with either the warehouse's external code or the brand, type and outlet id, each
 * part led by "_". Characters a file name cannot hold become "-"; empty parts are left out.
 */
public class GeneratePhotoFileSufix {

    private final String[] mParts;

    public GeneratePhotoFileSufix(String serial, String warehouseExternalCode) {
        mParts = new String[]{serial, warehouseExternalCode};
    }

    public GeneratePhotoFileSufix(String serial, String brandName, String typeName, long outletId) {
        mParts = new String[]{serial, brandName, typeName, String.valueOf(outletId)};
    }

    public String getGeneratedSufix() {
        StringBuilder sufix = new StringBuilder();
        for (String part : mParts) {
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim()))
                sufix.append('_').append(part.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "-"));
        }
        return sufix.toString();
    }
}
