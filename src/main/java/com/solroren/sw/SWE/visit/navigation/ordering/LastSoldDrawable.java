package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;

import java.lang.ref.WeakReference;

/**
 * Draws the rounded "last sold" indicators and caches them by colour or mask and size.
 * Application colours are fixed, country colours are loaded from tblCountry.
 */
public class LastSoldDrawable {

    /**
     * Application colours, one per indicator part or position. Never reassigned.
     */
    private final static int[] COLORS = {Color.MAGENTA, Color.GREEN,
            Color.BLUE, Color.YELLOW};
    /**
     * Starts as a copy of the COLORS values; loadColours overwrites entries with country colours.
     */
    private static int[] COLORS_OF_COUNTRY = {Color.MAGENTA, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Returns the array itself, so writing into it changes the shared palette.
     */
    public static int[] getColours() {
        return COLORS;
    }

    /**
     * Reads the first tblCountry row; column i becomes country colour i. If there is no row, the
     * current colours are kept.
     */
    public static void loadColours() {
        final String SQL_GET_COLOURS =
                "SELECT "
                        + "ifnull(ProductHighlightColor1, 0),"
                        + "ifnull(ProductHighlightColor2, 0),"
                        + "ifnull(ProductHighlightColor3, 0),"
                        + "ifnull(ProductHighlightColor4, 0)"
                        + " FROM tblCountry";

        boolean isNewColours = false; // Flag of changing the cached ("old") colors for new ones
        try (Cursor cursor = MainDbProvider.query(SQL_GET_COLOURS)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 4; i++) {
                    // Forcing the alpha byte makes the colour opaque: 0x00FF00 becomes 0xFF00FF00.
                    // A NULL column reads as 0 and becomes opaque black, 0xFF000000.
                    int col = cursor.getInt(i);
                    /* Must be visible! */
                    col |= 0x00ff000000;

                    /* The number of colors in the array = 4 */
                    if ((col != COLORS_OF_COUNTRY[i]) && (col != 0)) {
                        COLORS_OF_COUNTRY[i] = col;
                        isNewColours = true;
                    }
                }
            }
        }

        // Flush the cache if the color has changed
        if (isNewColours) {
            // Cached bitmaps are keyed by colour, mask and size, so without flushing they would
            // keep drawing the old colours.
            LastSoldDrawable.getInstance().mCache.evictAll();
        }
    }

    /**
     * mutate() keeps the colour filter off other drawables loaded from the same resource. MULTIPLY
     * darkens the drawable's pixels by the tint.
     */
    public static Drawable uplDrawable(Context context, int resDrawableId, int tintColor) {
        Drawable drawable = context.getResources().getDrawable(resDrawableId);
        if (drawable != null) {
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }

    /**
     * Returns a drawable to display a indicator
     *
     * @param context
     * @param position in COLORS_OF_COUNTRY
     * @param isCountryIconUsed true - use country color, false - use application config color
     * @return Drawable
     */
    public static Drawable lastSoldDrawable(Context context, int position, boolean isCountryIconUsed) {
        int sizeIcon = context.getResources().getDimensionPixelSize(R.dimen._last_sold_image_size);
        // The indicator is 60% of the dimension: 20 px gives 12 px.
        return drawLastSoldIndicator1ColorID(position, isCountryIconUsed, (int) (0.6 * sizeIcon));
    }

    /**
     * Returns a detailed TextView for display in item info details
     *
     * @param context
     * @param layoutParams
     * @param value
     * @return
     */
    public static TextView uplLastSoldDetailsTextView(Context context, LinearLayout.LayoutParams layoutParams, String value, Drawable drawableLeft) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(layoutParams);
        tv.setText(value);

        int dpPadding3x = context.getResources().getDimensionPixelSize(R.dimen._base_padding_lr3);
        tv.setCompoundDrawablePadding(dpPadding3x);

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        return tv;
    }

    /**
     * Returns a drawable to display a indicator in 4 parts
     *
     * @param mask holds two bits per part: the lower one for the application colour,
     *             the upper one for the country colour
     * @return Drawable
     */
    public static Drawable drawLastSoldIndicator4(int mask) {
        // Uses the default round image size.
        return drawLastSoldIndicator4(mask, R.dimen._upl_round_image_size);
    }

    public static Drawable drawLastSoldIndicator4(int mask, int sizeID) {
        LastSoldDrawable olcBG = LastSoldDrawable.getInstance();
        return olcBG.getDrawable4(mask, olcBG.mContext.get().getResources().getDimensionPixelSize(sizeID));
    }

    /**
     * Returns a drawable to display a indicator
     *
     * @param color value of color
     * @return Drawable
     */
    public static Drawable drawLastSoldIndicator1(int color, int size) {
        return LastSoldDrawable.getInstance().getDrawable1(color, size);
    }

    /**
     * Returns a drawable to display a indicator
     *
     * @param position position in COLORS or COLORS_OF_COUNTRY
     * @param isCountry true - use country color, false - use application config color
     * @return Drawable
     */
    public static Drawable drawLastSoldIndicator1ColorID(int position, boolean isCountry, int size) {
        // Positions are 1-based: 1 selects index 0. Positions out of range, including 0, give
        // colour 0, which is fully transparent.
        position--;

        int color = 0;
        int length = isCountry ? COLORS_OF_COUNTRY.length : COLORS.length;
        if (position >= 0 && position < length) {
            color = isCountry ? COLORS_OF_COUNTRY[position] : COLORS[position];
        }

        return LastSoldDrawable.getInstance().getDrawable1(color, size);
    }

    /**
     * Constants block
     **/
    private static final float sRoundPercentSize = 0.35f;
    private final WeakReference<Context> mContext;

    private static LastSoldDrawable mLastSoldDrawable;

    private final BitmapDrawableCache<Long> mCache;

    private LastSoldDrawable(Context context) {
        mContext = new WeakReference<>(context);
        mCache = new BitmapDrawableCache<>(1024);

        loadColours();
    }

    /**
     * Created on first use with the application context, which is held only weakly.
     */
    private static LastSoldDrawable getInstance() {
        if (mLastSoldDrawable == null) {
            mLastSoldDrawable = new LastSoldDrawable(SalesWorksApplication.getContext());
        }
        return mLastSoldDrawable;
    }

    /**
     * Returns a image to display a round
     *
     * @param iMask holds two bits per part: the lower one for the application colour,
     *              the upper one for the country colour
     * @return Drawable
     */
    private Drawable getDrawable4(int iMask, int iSize) {
        // Create a 64-bit key from the code and icon size
        final long kExSize = ((long) iSize << 32L) | iMask;

        // Size goes in the upper 32 bits and the mask in the lower: size 48 with mask 5 gives
        // 0x0000003000000005.
        BitmapDrawable dr = mCache.get(kExSize);
        if (dr == null) {
            Bitmap img = create4(iMask, iSize);
            if (img == null) {
                return null;
            }
            dr = new BitmapDrawable(mContext.get().getResources(), img);
            mCache.put(kExSize, dr);
        }
        return dr;
    }

    /**
     * Returns a image to display a round
     *
     * @param iColor color
     */
    private Drawable getDrawable1(int iColor, int size) {
        long key = ((long) size << 32L) | (iColor & 0xFFFFFFFFL);
        BitmapDrawable dr = mCache.get(key);

        if (dr == null) {
            Bitmap img = create1(iColor, size);
            if (img == null) {
                return null;
            }
            dr = new BitmapDrawable(mContext.get().getResources(), img);
            mCache.put(key, dr);
        }
        return dr;
    }

    /**
     * Creates an image to display a round
     *
     * @param iMask holds two bits per part: the lower one for the application colour,
     *              the upper one for the country colour
     * @return Drawable
     */
    private Bitmap create4(int iMask, int iSize) {
        // ARGB_8888 starts fully transparent, so unset parts and the split gaps stay see-through.
        Bitmap b = Bitmap.createBitmap(iSize, iSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        // The base of the image.
        Paint pt = new Paint();

        pt.setDither(true);
        pt.setAntiAlias(true);

        // The split line of the four components is divided into 4 rectangles.
        int iPartSize = iSize / 2;
        // The corner radius is 35% of the full size: 20 px gives 7.0. createRoundedRect caps it at
        // half of each part.
        float arcSize = iSize * sRoundPercentSize;
        final int bombityNum = 4;
        RectF[] data = new RectF[bombityNum];

        // Parts in order: top-left, bottom-left, bottom-right, top-right. Each stops 1 px short of
        // the middle on both axes, leaving the split line. At 20 px the parts span 0..9 and
        // 11..20.
        data[0] = new RectF(0, iPartSize - 1, iPartSize - 1, 0);
        data[1] = new RectF(0, iSize, iPartSize - 1, iPartSize + 1);
        data[2] = new RectF(iPartSize + 1, iSize, iSize, iPartSize + 1);
        data[3] = new RectF(iPartSize + 1, iPartSize - 1, iSize, 0);

        // Draw four rounded quadrilaterals
        for (int iPos = 0; (iPos < bombityNum) && (iPos < COLORS.length); iPos++) {
            // Bit 2*iPos selects the application colour and bit 2*iPos+1 the country colour; the
            // country colour wins when both are set. Mask 6 (0b0110) paints part 0 in the
            // application colour and part 1 in the country colour.
            boolean isSui = (((iMask & (int) Math.pow(2, iPos * 2)) != 0));
            boolean isCountry = (((iMask & (int) Math.pow(2, (iPos * 2) + 1)) != 0));

            if (isSui || isCountry) {
                pt.setStyle(Paint.Style.FILL);
                pt.setColor((isCountry) ? COLORS_OF_COUNTRY[iPos] : COLORS[iPos]);

                Path path = createRoundedRect(data[iPos], arcSize, arcSize);
                canvas.drawPath(path, pt);
            }
        }
        return b;
    }

    /**
     * Creates an image to display a round
     *
     * @param iColor color
     * @return Bitmap
     */
    private Bitmap create1(int iColor, int iSize) {
        // One rounded square filling the whole bitmap.
        Bitmap b = Bitmap.createBitmap(iSize, iSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        Paint pt = new Paint();
        pt.setDither(true);
        pt.setAntiAlias(true);

        float arcSize = iSize * sRoundPercentSize;
        RectF data = new RectF(0, 0, iSize, iSize);

        pt.setStyle(Paint.Style.FILL);
        pt.setColor((iColor));

        Path path = createRoundedRect(data, arcSize, arcSize);
        canvas.drawPath(path, pt);

        return b;
    }

    /**
     * Traces a rounded rectangle with quadratic-curve corners, starting on the right edge just
     * below the top-right corner. Negative radii count as 0, and radii are capped at half the
     * width or height.
     */
    private Path createRoundedRect(RectF rect, float xrad, float yrad) {
        float tmpxrad, tmpyrad;
        tmpxrad = (xrad < 0) ? 0 : xrad;
        tmpyrad = (yrad < 0) ? 0 : yrad;
        float w = rect.right - rect.left;
        float h = rect.bottom - rect.top;
        float maxxrad = w / 2;
        float maxyrad = h / 2;

        if (tmpxrad > maxxrad) {
            tmpxrad = maxxrad;
        }
        if (tmpyrad > maxyrad) {
            tmpyrad = maxyrad;
        }

        // Straight edge lengths between the corners: a 20 px square with radius 7 leaves 6 px.
        // When a radius is capped at half, that edge length is 0 and the side is made of arcs
        // only.
        float lw = w - (2 * tmpxrad);
        float lh = h - (2 * tmpyrad);
        Path myPath = new Path();

        // Top right arc
        myPath.moveTo(rect.right, rect.top + tmpyrad);
        myPath.rQuadTo(0, -tmpyrad, -tmpxrad, -tmpyrad);

        // Top line
        myPath.rLineTo(-lw, 0);

        // Top left arc
        myPath.rQuadTo(-tmpxrad, 0, -tmpxrad, tmpyrad);

        // Left line
        myPath.rLineTo(0, lh);

        // Bottom left arc
        myPath.rQuadTo(0, tmpyrad, tmpxrad, tmpyrad);

        // Bottom line
        myPath.rLineTo(lw, 0);

        // Bottom right arc
        myPath.rQuadTo(tmpxrad, 0, tmpxrad, -tmpyrad);

        // Right line
        myPath.rLineTo(0, -lh);

        // Close the shape
        myPath.close();

        return myPath;
    }
}
