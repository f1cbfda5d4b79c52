/*
 * Shows an order's signature pad and keeps the drawing in step with the order's stored signature.
 * The order and transaction type come from the hosting activity's intent in onCreate. The pad is
 * read-only only for the ordering-view transaction. After the first layout pass, the pad's size is
 * recorded so saveSignature can render the strokes to PNG bytes at that size. Each resume reloads
 * the stored image into the pad, and saving state writes the pad back to the order. The toolbar
 * clear action wipes both the pad and the order's signature. Resume and pause also report ordering
 * in and out for the same order number.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.CameraImageUtils;

public class OrderSignatureFragment extends ToolbarFragment
{
    public static final String ORDER_NO = "orderNo";
    public static final String VISIT_TYPE_KEY = "visitType";

    private OrderSignatureWidget mSignatureWidget;

    private Order mOrder;
    private int mCurrentTransactionId;
    private int mWidth, mHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Reads from the activity's intent rather than fragment arguments, so the activity must be
        // started with ORDER_NO as a long and VISIT_TYPE_KEY as an int.
        Bundle intentExtras = getActivity().getIntent().getExtras();
        mOrder = Order.getOrder(intentExtras.getLong(ORDER_NO));
        mCurrentTransactionId = intentExtras.getInt(VISIT_TYPE_KEY);

        Logger.log(Event.OrderTotalSignature, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.OrderTotalSignature, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content,
                                Bundle savedInstanceState)
    {
        // Every transaction type except eOrderingView allows drawing.
        boolean isSignatureEditable = eTransactions.fromId(mCurrentTransactionId) != eTransactions.eOrderingView;

        mFragmentToolbar.setTitle(R.string.label_order_signature_title);

        View view = inflater.inflate(R.layout.frg_order_signature, null);
        mSignatureWidget = view.findViewById(R.id.frt_order_signature_widget);
        mSignatureWidget.setEditEnabled(isSignatureEditable);

        // The widget has no size until it is laid out, so its width and height are read in a
        // layout callback instead of here.
        ViewTreeObserver vto = mSignatureWidget.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself on the first call, so only the first measured size
                // is kept; later relayouts do not update mWidth and mHeight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mSignatureWidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    //noinspection deprecation
                    mSignatureWidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Until this runs, both fields stay 0, and saveSignature passes those values to
                // getSignature.
                mHeight = mSignatureWidget.getHeight();
                mWidth = mSignatureWidget.getWidth();
            }
        });

        content.addView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem item = menu.add(0, R.id.order_total_signature_clear,
                0, R.string.label_order_signature_clean).setIcon(R.drawable._ic_ab_delete);

        // Always shown as a toolbar icon rather than placed in the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.order_total_signature_clear:

                mSignatureWidget.clear();

                // Clearing also removes the stored signature
                mOrder.setSignature(null);

                // Consumes only the clear item; any other id falls through to the toolbar's
                // default handling.
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onOrderingOut in onPause for the same order number.
        OrderingTime.onOrderingIn(getActivity(),mOrder.getOrderNo());
        // loadSignature clears the pad first, so strokes not yet saved into the order are replaced
        // by the stored image on every resume.
        loadSignature();
    }

    @Override
    public void onPause()
    {
        OrderingTime.onOrderingOut(getActivity(),mOrder.getOrderNo());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Nothing is put into outState; the only effect is copying the pad into the order.
        saveSignature();
    }

    /**
     * Returns the string resource id used as this fragment's name.
     */
    @Nullable
    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_order_signature_title;
    }

    /**
     * Stores PNG bytes when the pad has a loaded image or strokes, otherwise null, so an empty pad
     * erases any earlier signature.
     */
    public void saveSignature()
    {
        mOrder.setSignature(mSignatureWidget.hasSignature()
                ? mSignatureWidget.getSignature(mWidth, mHeight)
                : null);
    }

    /**
     * Decodes the stored bytes and hands them to the widget's setImageBitmap, which also keeps the
     * bitmap so hasSignature reports true and onDraw paints it.
     */
    private void loadSignature()
    {
        mSignatureWidget.clear();
        if (mOrder.getSignature() != null)
        {
            byte[] decodedString = mOrder.getSignature();
            if(decodedString != null)
            {
                Bitmap decodedByte = CameraImageUtils.decodeBitmapFromByteArray(decodedString);
                mSignatureWidget.setImageBitmap(decodedByte);
            }
        }
    }
}
