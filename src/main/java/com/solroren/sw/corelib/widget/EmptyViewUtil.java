/*
 * Builds, fresh on each call, a vertical centred layout that fills its parent with an icon above a
 * message, for showing in place of a list with no rows; nothing is kept between calls.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

/**
 * Builds the view shown in place of a list that has no rows.
 */
public class EmptyViewUtil {

    /**
     * An icon over a message; a null or empty label shows the default no-data text.
     */
    public static View addEmptyView(Context context, String label) {
        LinearLayout emptyView = new LinearLayout(context);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setId(android.R.id.empty);
        image.setImageResource(R.drawable._ic_view_empty);
        emptyView.addView(image);

        TextView message = new TextView(context);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // default no-data string.
        message.setText(TextUtils.isEmpty(label) ? context.getString(R.string.label_empty_list_no_data) : label);
        message.setTextColor(context.getResources().getColor(R.color._color_black_600));
        // getDimension already returns pixels, so the size is set in PX units to keep it from
        // being scaled a second time.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._text_size_body_1));
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.addView(message);
        return emptyView;
    }
}
