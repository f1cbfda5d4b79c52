package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner over model entries that name themselves (ISpinnerWidgetItem).
 */
public class SpinnerWidget extends AppCompatSpinner {

    /**
     * An entry of a SpinnerWidget: the text shown for it.
     */
    public interface ISpinnerWidgetItem {
        String getValue();
    }

    public SpinnerWidget(Context context) {
        super(context);
    }

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
