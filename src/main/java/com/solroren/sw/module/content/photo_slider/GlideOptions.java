package com.solroren.sw.module.content.photo_slider;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's Glide module, as Glide's annotation processor makes them
 * (written by hand, see GlideApp). The module adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
