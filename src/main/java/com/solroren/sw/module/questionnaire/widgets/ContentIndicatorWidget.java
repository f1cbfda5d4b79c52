/*
 * Shows one icon whose visibility, image and enabled state reflect the state of an item's attached
 * content. The image view comes from content_indicator_widget, inflated in init, which every
 * constructor calls. setCDBContentState and setMDBContentState each take a state enum and update
 * that one image view.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

/**
 * The image view found in init is the only state this widget keeps, so every setter works only on
 * that view.
 */
public class ContentIndicatorWidget extends LinearLayout {
    private ImageView mContentStateImage;

    public ContentIndicatorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ContentIndicatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentIndicatorWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout, so
     * findViewById on this can find the state image right away.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_indicator_widget, this, true);

        mContentStateImage = (ImageView) findViewById(R.id.content_indicator_state);

    }

    /**
     * A null state throws NullPointerException from the switch. NotExists has no case, so for it
     * the image keeps whatever it showed before and is only hidden.
     */
    public void setCDBContentState(CDBContentState state) {
        switch (state) {
            case NotDelivered:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;

            case NotViewed:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;
            case Viewed:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;
        }

        // INVISIBLE keeps the icon's space in the row. Any state but NotExists makes it visible
        // again after an earlier hide.
        if (state == CDBContentState.NotExists)
            mContentStateImage.setVisibility(View.INVISIBLE);
        else
            mContentStateImage.setVisibility(View.VISIBLE);
    }

    /**
     * responseFormat is read only for ContentDisabled, where it picks the image.
     */
    public void setMDBContentState(MDBContentState state,
                                   ResponseFormat responseFormat) {
        // CannotCreate only hides the view and leaves its image and enabled flag as they were.
        if (state == MDBContentState.CannotCreate)
            mContentStateImage.setVisibility(View.INVISIBLE);
        else
        {
            mContentStateImage.setVisibility(View.VISIBLE);
            // Enabled is reset on each visible call, so a ContentDisabled state from an earlier
            // call does not stay after the state changes.
            mContentStateImage.setEnabled(true);
            switch (state) {
                case CanCreate:
                    mContentStateImage.setImageResource(R.drawable._ic_content_add);
                    break;

                case NotDelivered:
                    mContentStateImage.setImageResource(R.drawable._ic_content_add);
                    break;
                case Delivered:
                    mContentStateImage.setImageResource(R.drawable._ic_content_add);
                    break;
                case ContentDisabled:
                    // A conditional response gets its own image, but the icon is disabled in both
                    // branches.
                    if(responseFormat == ResponseFormat.ContentConditional)
                        mContentStateImage.setImageResource(R.drawable._ic_content_if);
                    else
                        mContentStateImage.setImageResource(R.drawable._ic_content_add);
                    mContentStateImage.setEnabled(false);
                    break;
            }
        }
    }
}
