package com.solroren.sw.module.content.photo_slider;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * {@link AppGlideModule} implementation for the Sales Works app.
 */
@GlideModule
public final class SalesWorksGlideModule extends AppGlideModule
{
}
