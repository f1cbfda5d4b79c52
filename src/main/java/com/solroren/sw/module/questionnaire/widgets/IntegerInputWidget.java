package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Text input widget for whole numbers: a signed number keyboard, or the phone keyboard on Samsung
 * devices, whose number keyboard has no minus key.
 */
public class IntegerInputWidget extends StringInputWidget {

    public IntegerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValueEditText.setInputType(isSamsung() ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
