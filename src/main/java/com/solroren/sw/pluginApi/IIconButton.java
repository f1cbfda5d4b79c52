/*
 * Supplies what the host needs to draw one plugin button and handle its click; the title and icon
 * are fetched from the Context the caller passes.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.UUID;

/**
 * A button a plugin adds to the main board.
 */
public interface IIconButton {

    UUID getId();

    String getTitle(Context ctx);

    Drawable getIcon(Context ctx);

    boolean isVisible();

    boolean isEnabled();

    int getBadgeNumber();

    int getBadgeBackground();

    int getButtonId();

    boolean hasBadge();

    void onClick(Context ctx);
}
