/*
 * Shows HTML text in two forms that are swapped by a toggle. When collapsed, a TextView shows the
 * parsed text cut to a line limit. When expanded, a WebView renders the raw HTML. The toggle
 * button appears only when the text needs more lines than the limit. Child views are looked up
 * from the layout on the first setText, inside a posted block, so measured sizes are available by
 * then.
 */
package com.solroren.sw.general.promo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.ViewUtils;

public class ExpandableWebView extends RelativeLayout implements View.OnClickListener {

    Context mContext;
    private TextView mText;
    private WebView mTextWebView;

    private ImageView mButton;
    private Drawable mExpandDrawable;
    private Drawable mCollapseDrawable;
    private boolean mCollapsed = true;
    /**
     * Line limit for the collapsed TextView. It is also the threshold above which text counts as
     * long.
     */
    private int mMaxCollapsedLines = 4;

    private boolean mLongText = false;

    public ExpandableWebView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public ExpandableWebView(Context context, AttributeSet prms) {
        super(context, prms, 0);

        mContext = context;
        init();
    }

    public ExpandableWebView(Context context, AttributeSet prms, int defStyleAttr) {
        super(context, prms, defStyleAttr);

        mContext = context;
        init();
    }

    private void init() {
        mTextWebView = new WebView(mContext);
        mTextWebView.clearCache(false);
        mTextWebView.setWebChromeClient(new WebChromeClient());
        mTextWebView.setWebViewClient(new WebViewClient());

        mExpandDrawable = getResources().getDrawable(R.drawable._ic_more_details);
        mCollapseDrawable = getResources().getDrawable(R.drawable._chevron_up);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the text or the button are ignored unless the button is visible, that is,
        // unless the last setText found the text long.
        if (mButton.getVisibility() == VISIBLE) {
            mCollapsed = !mCollapsed;
            mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
            mText.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
            mTextWebView.setVisibility(mCollapsed ? GONE : View.VISIBLE);
            mText.setVisibility(mCollapsed ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces the WebView created in init with the layout's view of the same role. The layout
     * must contain all three ids.
     */
    private void findViews() {
        mText = findViewById(R.id.expandable_text);
        mTextWebView = findViewById(R.id.expandable_webview);
        mText.setOnClickListener(this);
        mButton = findViewById(R.id.expand_collapse);
        mButton.setOnClickListener(this);
    }

    /**
     * String.format turns "%%" into a literal "%" for the 100% width and puts the raw HTML text in
     * place of "%s".
     */
    private static final String DATA12 = "<html><body><div style='max-width: 100%%; word-break: break-all'>%s</div></body></html>";

    public void setText(final String text) {
        // Visibility is set at once, but the posted block checks it again, since a later call may
        // have hidden the view before the block runs.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        post(() -> {
            if (getVisibility() == GONE) return;
            if (mText == null) findViews();

            final CharSequence htmlText;
            if (text != null)
                htmlText = HtmlCompat.fromHtml(text, 0);
            else
                htmlText = "";
            // Measured width is only known after layout, hence the post. Example: text that wraps
            // to 6 lines with a limit of 4 is long, so the button shows and the TextView is cut to
            // 4 lines.
            mLongText = (ViewUtils.getTextViewLineCount(htmlText.toString(), mText.getTextSize(),
                    mText.getMeasuredWidth()) > mMaxCollapsedLines);

            mButton.setVisibility(mLongText ? VISIBLE : GONE);
            mText.setMaxLines(mLongText && mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
            mText.setText(htmlText);
            mTextWebView.loadDataWithBaseURL(null, String.format(DATA12, text), "text/HTML", "UTF-8", null);
        });
    }

    public CharSequence getText() {
        return mText == null ? "" : mText.getText();
    }

    /**
     * The new limit only affects the next setText or toggle. invalidate just redraws the current
     * state.
     */
    public void setMaxCollapsedLines(int maxCollapsedLines) {
        mMaxCollapsedLines = maxCollapsedLines;
        invalidate();
    }
}
