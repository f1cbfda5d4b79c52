package com.solroren.sw.corelib.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int stringToColor(String someString) {
        return stringToColor(someString, 0.72f, 0.72f);
    }

    public static int stringToColor(String someString, float saturation, float value) {

        float hsvColor[] = new float[3];
        // hashCode() can be negative, so the hue is wrapped into 0..359. The same string always gives
        // the same colour.
        hsvColor[0] = ((someString.hashCode() % 360) + 360) % 360;
        hsvColor[1] = saturation;
        hsvColor[2] = value;

        return Color.HSVToColor(hsvColor);
    }
}
