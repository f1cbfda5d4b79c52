/*
 * Shows a dialog in which the user edits the discount of one order within a given minimum and
 * maximum. getInstance stores the limits, the order number and the enable flag in the fragment
 * arguments, and onCreate reads them back and resolves the order through Order.getOrder.
 * onCreateView configures the number picker from these values and links the OK button's enabled
 * state to the picker's validity callback. Pressing OK writes the picked value into the order,
 * calls refreshList and dismisses the dialog, so setDiscountChangeCallback must be called before
 * OK can be pressed.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;

public class DiscountDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DiscountDialog";

    public static final String DISCOUNT_MAX_VALUE = "discount_max_value";
    public static final String DISCOUNT_MIN_VALUE = "discount_min_value";
    public static final String DISCOUNT_ENABLED = "discount_enabled";
    public static final String ORDER_NO = "orderNo";

    private Button mOkButton;
    private double mDiscountValueMax;
    private double mDiscountValueMin;
    private boolean mIsDiscountEnabled;

    private Order mOrder;

    private IDiscountChangeCallbackNew mDiscountChangeCallback;
    private NumberPickerPropertyWidget mNumberPicker;

    public interface IDiscountChangeCallbackNew {
        void refreshList();
    }

    /**
     * The isNetPrice argument is stored under DISCOUNT_ENABLED and later decides whether the
     * picker accepts input at all. Passing values through a Bundle lets the fragment read them
     * again after the system recreates it.
     */
    public static DiscountDialog getInstance(double discountValueMax, double discountValueMin, long orderNo, boolean isNetPrice) {
        DiscountDialog dialog = new DiscountDialog();
        Bundle args = new Bundle();
        args.putDouble(DISCOUNT_MAX_VALUE, discountValueMax);
        args.putDouble(DISCOUNT_MIN_VALUE, discountValueMin);
        args.putBoolean(DISCOUNT_ENABLED, isNetPrice);
        args.putLong(ORDER_NO, orderNo);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDiscountValueMin = getArguments().getDouble(DISCOUNT_MIN_VALUE);
        mDiscountValueMax = getArguments().getDouble(DISCOUNT_MAX_VALUE);
        mOrder = Order.getOrder(getArguments().getLong(ORDER_NO));
        mIsDiscountEnabled = getArguments().getBoolean(DISCOUNT_ENABLED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_discount_new, container, true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(true);

        mOkButton = (Button) v.findViewById(R.id.dialog_discount_yes);
        mOkButton.setOnClickListener(this);

        Button mCancelButton = (Button) v.findViewById(R.id.dialog_discount_no);
        mCancelButton.setOnClickListener(this);

        mNumberPicker = (NumberPickerPropertyWidget) v.findViewById(R.id.dialog_discount_discount);
        mNumberPicker.setLabel(R.string.label_order_total_discount);
        // Minimum is applied before maximum; each setter pulls the current value into range and
        // disables text entry when minimum is not below maximum.
        mNumberPicker.setMinNumber(mDiscountValueMin);
        mNumberPicker.setMaxNumber(mDiscountValueMax);
        // Besides switching to two-decimal display, setFormatDecimal changes the plus and minus
        // step to 0.1.
        mNumberPicker.setFormatDecimal(true);
        mNumberPicker.setCurrentNumber(mOrder.getDiscount());
        // Switching to editable mode after setting the discount copies the value into the text
        // field, whose watcher reparses it and refreshes the range warning.
        mNumberPicker.setEditable(true);
        mNumberPicker.setEnabled(mIsDiscountEnabled);

        // checkWarning reports false whenever the enabled picker holds a value outside the limits,
        // which greys out OK.
        mNumberPicker.setCallback(valid -> mOkButton.setEnabled(valid));

        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_discount_yes) {
            // The stored value is the picker's number, already rounded to two decimals by the
            // picker.
            mOrder.setDiscount(mNumberPicker.getCurrentNumber());

            mDiscountChangeCallback.refreshList();
            dismiss();
        } else if (id == R.id.dialog_discount_no) {
            dismiss();
        }
    }

    public void setDiscountChangeCallback(IDiscountChangeCallbackNew discountChangeCallback) {
        mDiscountChangeCallback = discountChangeCallback;
    }
}
