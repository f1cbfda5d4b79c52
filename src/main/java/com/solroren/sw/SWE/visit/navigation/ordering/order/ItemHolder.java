package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.view.View;

import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

/**
 * A distribution or facing cell of an order row: a container holding either a presence widget
 * (PRESENCE and ABSENCE modes) or a value button (STOCK and PRICE modes), chosen by the capture
 * mode. capture may be absent from a layout, so every use of it is guarded.
 */
public class ItemHolder {
    public View holder;
    public CalcButton edit;
    public CaptureModeWidget capture;
    private final CaptureModeEnum mMode;

    public ItemHolder(View container, CaptureModeEnum mode, int holderId, int editId, int captureId) {
        mMode = mode;
        holder = container.findViewById(holderId);
        edit = container.findViewById(editId);
        capture = container.findViewById(captureId);
        if (capture != null) {
            capture.setNeedPressedState(false);
        }
        boolean isPresence = mode == CaptureModeEnum.PRESENCE || mode == CaptureModeEnum.ABSENCE;
        if (capture != null) {
            capture.setVisibility(isPresence ? View.VISIBLE : View.GONE);
        }
        edit.setVisibility(isPresence ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a stored value: a presence state ("1", "2", "-1"…) or a quantity text.
     */
    public void update(String value) {
        if (mMode == CaptureModeEnum.PRESENCE || mMode == CaptureModeEnum.ABSENCE) {
            if (capture != null) {
                capture.setState(WidgetStateEnum.getStateByValueStandard(value));
            }
        } else {
            edit.setText(value);
        }
    }

    public void setVisibility(int visibility) {
        holder.setVisibility(visibility);
    }

    public void setTag(Object tag) {
        holder.setTag(tag);
        if (capture != null) {
            capture.setTag(tag);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        holder.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        if (capture != null) {
            capture.setOnClickListener(listener);
        }
    }

    public void setEnabled(boolean isEnabled) {
        holder.setEnabled(isEnabled);
        edit.setEnabled(isEnabled);
        if (capture != null) {
            capture.setEnabled(isEnabled);
        }
    }
}
