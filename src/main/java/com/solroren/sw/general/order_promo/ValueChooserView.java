/*
 * Shows a horizontal row of text cells: a bold title, one cell per item with the item's title and
 * numeric value beneath it, and an additional cell with its own title and value. Titles come from
 * XML attributes at construction; the view starts GONE and builds its TextViews only when
 * display(true) is called. The nested Adapter holds the titles, values, number format, selected
 * position and TextViews, and its setters rewrite the matching cell text, so they need
 * display(true) to have run first. Clicking an item that has a value selects it, calls the item
 * listener when the selection changed, and restyles all items so only the selected one is bold and
 * black.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.Action4;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueChooserView extends LinearLayout {
    /**
     * Layout weights for the cells; with two items, the title takes 0.6 of 3.6, about a sixth of
     * the row width.
     */
    private static final float sTitleWeight = 0.6f;
    private static final float sItemWeight = 1.0f;
    private static final float sAdditionalWeight = 1.0f;

    /**
     * Default adapter created with the view; the constructor fills in its titles and value array.
     */
    private Adapter mAdapter = new Adapter();

    public static class Adapter {
        /**
         * Fixed two-decimal pattern with US symbols, so 3.5 shows as "3.50" with a dot whatever
         * the device locale.
         */
        private static final DecimalFormat sDefaultFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        private String mTitle;
        private String[] mItemTitles;
        private String mAdditionalTitle;
        /**
         * Boxed so that null can mean no value yet; such items show "-" and ignore clicks.
         */
        private Double[] mItemsValue;
        private Double mAdditionalValue;
        private DecimalFormat mValueFormat = sDefaultFormat;
        private TextView mTitleTextView;
        private TextView mAdditionalTextView;
        private TextView[] mItemTextViews;
        /**
         * Starts at 0, so the first item is the selected one when the view is first built.
         */
        private int mSelectedItemPosition;
        /**
         * Empty default, so click handling never has to check for a missing listener.
         */
        private Action4<TextView, Integer, String, Double> mItemClickListener = (view, position, title, value) -> {
        };

        /**
         * Takes every field from another adapter, with the arrays and TextViews shared rather than
         * copied, and rebinds the click handlers to this adapter. The source's title view and item
         * views are dereferenced, so the source must already have been displayed.
         */
        private void copyDataFrom(Adapter from) {
            this.mTitle = from.mTitle;
            this.mItemTitles = from.mItemTitles;
            this.mAdditionalTitle = from.mAdditionalTitle;
            this.mItemsValue = from.mItemsValue;
            this.mAdditionalValue = from.mAdditionalValue;
            this.mTitleTextView = from.mTitleTextView;
            this.mAdditionalTextView = from.mAdditionalTextView;
            this.mItemTextViews = from.mItemTextViews;
            this.mSelectedItemPosition = from.mSelectedItemPosition;
            this.mItemClickListener = from.mItemClickListener;
            this.mValueFormat = from.mValueFormat;

            this.mTitleTextView.setOnClickListener(v -> {        //we shouldn't allow user to uncheck item by pressing on title textView
            });

            // Without this rebinding, the item views would keep updating the old adapter's
            // selection and calling its listener.
            for (TextView itemTextView : mItemTextViews)
                itemTextView.setOnClickListener(mBaseClickListener);
        }

        /**
         * A click on the item that is already selected skips the listener but still redraws all
         * items.
         */
        private final OnClickListener mBaseClickListener = v -> {
            Resources resources = v.getResources();
            TextView textView = (TextView) v;       //only textView is managed by this view
            int position = (int) v.getTag();    //position is set as view's tag in initView() method
            if (mItemsValue[position] != null) {         //if value isn't set yet switching off isn't possible
                if (position != mSelectedItemPosition) {     //process clicking on other position
                    mSelectedItemPosition = position;
                    getItemClickListener().run(textView, position, mItemTitles[position], mItemsValue[position]);
                }
                updateItems();
            }
        };

        /**
         * The listener receives the clicked TextView, its position, title and value, and runs only
         * when a click changes the selection.
         */
        public void setOnItemClickListener(Action4<TextView, Integer, String, Double> listener) {
            mItemClickListener = listener;
        }

        private Action4<TextView, Integer, String, Double> getItemClickListener() {
            return mItemClickListener;
        }

        public void setValueFormat(DecimalFormat format) {
            mValueFormat = format;
        }

        /**
         * Needs display(true) to have run, since the item views are created there.
         */
        public TextView getSelectedItem() {
            return mItemTextViews[mSelectedItemPosition];
        }

        /**
         * The position is stored before the emulated click, so the click sees no change and the
         * listener is not called; only the item texts are redrawn. Nothing is redrawn if that item
         * has no value, and out-of-range positions are ignored.
         */
        public void setSelectedItemPosition(int position) {
            if (position >= 0 && position < getItemCount()) { //verification of position
                mSelectedItemPosition = position;
                mBaseClickListener.onClick(mItemTextViews[position]);    //emulating clicking by user
            }
        }

        public int getSelectedItemPosition() {
            return mSelectedItemPosition;
        }

        /**
         * The count comes from the XML items attribute and stays fixed for the life of the view.
         */
        public int getItemCount() {
            return mItemTitles.length;
        }

        /** setter for title */
        public void setTitle(String title) {
            mTitle = title;
            updateTitleView();
        }

        /** getter for title */
        public String getTitle() {
            return mTitle;
        }

        /** setter for additional title */
        public void setAdditionalTitle(String title) {
            mAdditionalTitle = title;
            updateAdditionalView();
        }

        /** getter for additional title */
        public String getAddidtionalTitle() {
            return mAdditionalTitle;
        }

        /**
         * An out-of-range position is logged with an IndexOutOfBoundsException instead of throwing
         * it, and nothing changes.
         */
        public void setItemTitle(int position, String title) {
            if (position < 0 || position >= getItemCount())     //position isn't in range
                Log.e("PromoPriceChooser", "public void setItemTitle(int position, String title)", new IndexOutOfBoundsException());
            else {
                mItemTitles[position] = title;
                updateItem(position);
            }
        }

        /**
         * Returns an empty string for an out-of-range position.
         */
        public String getItemTitle(int position) {
            if (position < 0 || position >= getItemCount()) {
                Log.e("PromoPriceChooser", "public String getItemTitle(int position)", new IndexOutOfBoundsException());
                return "";
            } else
                return mItemTitles[position];
        }

        public void setAdditionalValue(Double value) {
            mAdditionalValue = value;
            updateAdditionalView();
        }

        public Double getAdditionalValue() {
            return mAdditionalValue;
        }

        /**
         * A null value shows "-" and makes the item unclickable.
         */
        public void setItemValue(int position, Double value) {
            if (position < 0 || position >= getItemCount())     //position isn't in range
                Log.e("PromoPriceChooser", "public void setItemValue(int position, double value)", new IndexOutOfBoundsException());
            else {
                mItemsValue[position] = value;
                updateItem(position);
            }
        }

        /**
         * An out-of-range position returns null, the same as an unset value.
         */
        public Double getItemValue(int position) {
            if (position < 0 || position >= getItemCount()) {     //position isn't in range
                Log.e("PromoPriceChooser", "public String getItemValue(int position)", new IndexOutOfBoundsException());
                return null;
            } else
                return mItemsValue[position];
        }

        private void updateTitleView() {
            mTitleTextView.setText(formattedTitleText(mTitle));
        }

        private void updateAdditionalView() {
            mAdditionalTextView.setText(formattedAdditionalText(mAdditionalTitle, getValueFrom(mValueFormat, mAdditionalValue)));
        }

        /**
         * The item is styled as selected only when its position equals mSelectedItemPosition.
         */
        private void updateItem(int position) {
            mItemTextViews[position].setText(formattedItemText(mItemTitles[position], getValueFrom(mValueFormat, mItemsValue[position]),
                    position == mSelectedItemPosition));
        }

        private void updateItems() {
            for (int i = 0; i < getItemCount(); ++i)
                updateItem(i);
        }
    }

    /**
     * Type codes that choose the styling in changeTextView.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ADDITIONAL = 2;

    public ValueChooserView(Context context) {
        this(context, null);
    }

    /**
     * The item count is fixed here by the length of the XML text array, and every value starts out
     * null.
     */
    public ValueChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray xmlData = context.obtainStyledAttributes(attrs, R.styleable.ValueChooserView, 0, 0);
        // styleable indexes: 0 - additional, 1 - items, 2 - title
        mAdapter.mTitle = xmlData.getString(2);

        CharSequence[] itemsArray = xmlData.getTextArray(1);
        mAdapter.mItemTitles = new String[itemsArray.length];
        for (int i = 0; i < itemsArray.length; ++i)
            mAdapter.mItemTitles[i] = itemsArray[i].toString();

        mAdapter.mAdditionalTitle = xmlData.getString(0);

        // Throws IllegalArgumentException when the title or additional attribute is missing from
        // the layout XML.
        if (mAdapter.mTitle == null || mAdapter.mAdditionalTitle == null || mAdapter.mItemTitles == null)
            throw new IllegalArgumentException("В xml-файлі розмітки не вказані параметри title, additional або items для ValueChooserView");
        xmlData.recycle();
        mAdapter.mItemsValue = new Double[mAdapter.mItemTitles.length];
        // Hidden until display(true) builds the children.
        setVisibility(GONE);
    }

    /** Shows or hides this view; when shown, its child views are rebuilt. */
    public void display(boolean visible) {
        // Each call makes a new view array and removes the old children, so repeated calls rebuild
        // the cells instead of duplicating them; hiding also drops them.
        mAdapter.mItemTextViews = new TextView[mAdapter.mItemTitles.length];
        removeAllViews();
        setVisibility(visible ? VISIBLE : GONE);
        if (visible)
            initView();
    }

    private void initView() {
        Context context = getContext();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mAdapter.mTitleTextView = new TextView(context);
        mAdapter.mTitleTextView.setOnClickListener(v -> {        //we shouldn't allow touching title by user
        });
        changeTextView(mAdapter.mTitleTextView, TYPE_TITLE, formattedTitleText(mAdapter.mTitle));
        addView(mAdapter.mTitleTextView);

        for (int i = 0; i < mAdapter.mItemTitles.length; ++i) {
            TextView itemTextView = new TextView(context);
            changeTextView(itemTextView, TYPE_ITEM,
                    formattedItemText(mAdapter.mItemTitles[i], getValueFrom(mAdapter.mValueFormat, mAdapter.mItemsValue[i]), i == mAdapter.mSelectedItemPosition));
            itemTextView.setOnClickListener(mAdapter.mBaseClickListener);
            // The tag holds the position that the click listener reads back.
            itemTextView.setTag(i);
            addView(itemTextView);
            mAdapter.mItemTextViews[i] = itemTextView;
        }
        // The clicked position already equals the selection, so the listener is not called; this
        // only redraws the items, and does nothing when the selected item has no value.
        if (mAdapter.mItemTextViews.length > 0)
            mAdapter.mBaseClickListener.onClick(mAdapter.mItemTextViews[mAdapter.mSelectedItemPosition]);

        mAdapter.mAdditionalTextView = new TextView(getContext());
        changeTextView(mAdapter.mAdditionalTextView, TYPE_ADDITIONAL, formattedAdditionalText(mAdapter.mAdditionalTitle, getValueFrom(mAdapter.mValueFormat, mAdapter.mAdditionalValue)));
        addView(mAdapter.mAdditionalTextView);
    }

    public void setAdapter(Adapter adapter) {
        // The new adapter takes the old one's data, views and listener, so anything set on it
        // before this call is overwritten; the old adapter must already have been displayed.
        adapter.copyDataFrom(mAdapter);
        mAdapter = adapter;
        mAdapter.setSelectedItemPosition(adapter.getSelectedItemPosition());
    }

    @SuppressWarnings("unchecked")
    public <T extends Adapter> T getAdapter() {
        return (T) mAdapter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon spans the width left of the additional cell and stops 10 pixels short of the
        // bottom; for a 600-pixel row with a 150-pixel additional cell it is 450 pixels wide. It
        // is skipped before the first display(true).
        if (mAdapter.mItemTitles.length > 0 && mAdapter.mAdditionalTextView != null) {
            Drawable editImg = getResources().getDrawable(R.drawable._ic_edit_calc_o);
            editImg.setBounds(0, 0, getWidth() - mAdapter.mAdditionalTextView.getWidth(), getHeight() - 10);
            editImg.draw(canvas);
        }
    }

    private static CharSequence formattedTitleText(String title) {
        // The text is the title plus a newline, with only the title's characters in bold.
        Spannable titleChangeable = new SpannableString(String.format("%s\n", title));
        titleChangeable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_COMPOSING);

        return titleChangeable;
    }

    private static String getValueFrom(DecimalFormat format, Double value) {
        return value == null ? "-" : format.format(value);
    }

    /**
     * The text is the title, a newline, then the value; titleEnd is the newline's index and
     * valueEnd the end of the string. For "Price" and "12.50" the text "Price\n12.50" gives
     * titleEnd 5 and valueEnd 11, so the value spans cover the newline and the value.
     */
    private static CharSequence formattedItemText(String title, String value, boolean selected) {
        final int titleEnd = title.length();
        final int valueEnd = titleEnd + value.length() + 1;
        Spannable spannableValueChooser = new SpannableString(String.format("%s\n%s", title, value));
        // A selected item is bold and black; all others are normal weight and dark gray.
        spannableValueChooser.setSpan(new StyleSpan(selected ? Typeface.BOLD : Typeface.NORMAL),
                0, titleEnd, Spannable.SPAN_COMPOSING);            //set title's style

        spannableValueChooser.setSpan(new ForegroundColorSpan(selected ? Color.BLACK : Color.DKGRAY),
                0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //set title's color

        spannableValueChooser.setSpan(new RelativeSizeSpan(1.2f),
                titleEnd, valueEnd, Spannable.SPAN_COMPOSING);                //set value's size

        spannableValueChooser.setSpan(new StyleSpan(selected ? Typeface.BOLD : Typeface.NORMAL),
                titleEnd, valueEnd, Spannable.SPAN_COMPOSING);            //set value's style

        spannableValueChooser.setSpan(new ForegroundColorSpan(selected ? Color.BLACK : Color.DKGRAY), //set value's color
                titleEnd, valueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableValueChooser;
    }

    /**
     * Laid out like the item text but always bold and without color spans, so it keeps the
     * TextView's own text color.
     */
    private static CharSequence formattedAdditionalText(String title, String value) {
        final int titleEnd = title.length();
        final int valueEnd = titleEnd + value.length() + 1;
        Spannable spannableValueChooser = new SpannableString(String.format("%s\n%s", title, value));
        spannableValueChooser.setSpan(new StyleSpan(Typeface.BOLD),
                0, titleEnd, Spannable.SPAN_COMPOSING);            //set title's style

        spannableValueChooser.setSpan(new RelativeSizeSpan(1.2f),
                titleEnd, valueEnd, Spannable.SPAN_COMPOSING);                //set value's size

        spannableValueChooser.setSpan(new StyleSpan(Typeface.BOLD),
                titleEnd, valueEnd, Spannable.SPAN_COMPOSING);            //set value's style

        return spannableValueChooser;
    }

    private static void changeTextView(TextView instance, int type, CharSequence text) {
        Resources resources = instance.getResources();
        float textSize;
        int gravity;

        float weight;
        //Set style specifically to type
        switch (type) {
            case TYPE_TITLE:
                weight = sTitleWeight;
                textSize = 14f;
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                instance.setTextColor(resources.getColor(android.R.color.darker_gray));
                break;
            case TYPE_ITEM:
            // Unknown type codes get item styling, because default shares this case.
            default:
                weight = sItemWeight;
                textSize = 12f;
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case TYPE_ADDITIONAL:
                weight = sAdditionalWeight;
                textSize = 12f;
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                instance.setBackground(resources.getDrawable(R.drawable.promo_price_drawable));
                break;
        }
        changeLayoutParams(instance, weight);
        // The padding values are in raw pixels, while setTextSize below takes scaled pixels.
        instance.setPadding(10, 30, 10, 30);

        //Set common style
        instance.setText(text);
        instance.setTextSize(textSize);
        instance.setSingleLine(false);
        instance.setGravity(gravity);
    }

    private static void changeLayoutParams(TextView instance, float weight) {
        // Views built by initView have no params yet, so new ones are created; width 0 with a
        // weight lets the cells split the row by weight.
        LinearLayout.LayoutParams layoutParam = (LayoutParams) instance.getLayoutParams();
        if (layoutParam == null)
            instance.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        else {
            layoutParam.width = 0;
            layoutParam.height = LayoutParams.MATCH_PARENT;
            layoutParam.weight = weight;
        }
    }
}
