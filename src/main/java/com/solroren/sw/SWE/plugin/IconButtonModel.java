package com.solroren.sw.SWE.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.solroren.sw.pluginApi.IIconButton;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A main-board button of the host: its view id, title and icon resources. Visible and enabled,
 * without a badge, unless a subclass says otherwise; the subclass gives the click.
 */
public abstract class IconButtonModel implements IIconButton {

    private final int mId;
    private final int mTitleResId;
    private final int mImageResId;

    public IconButtonModel(int id, int titleResId, int imageResId) {
        mId = id;
        mTitleResId = titleResId;
        mImageResId = imageResId;
    }

    @Override
    public UUID getId() {
        return UUID.nameUUIDFromBytes(("mainboard:" + mId).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(mTitleResId);
    }

    @Override
    public Drawable getIcon(Context ctx) {
        return ContextCompat.getDrawable(ctx, mImageResId);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getBadgeNumber() {
        return 0;
    }

    @Override
    public int getBadgeBackground() {
        return 0;
    }

    @Override
    public int getButtonId() {
        return mId;
    }

    @Override
    public boolean hasBadge() {
        return false;
    }
}
