package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.solroren.sw.module.content.photo_slider.GeneratedRequestManagerFactory;
import com.solroren.sw.module.content.photo_slider.SalesWorksGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Stands for the class Glide's annotation processor writes into Glide's own package for the app's
 * {@code @GlideModule} (SalesWorksGlideModule). The processor is not run, because it would also
 * write the checked-in GlideRequests again; Glide finds this class by name at start and takes the
 * app module's options and its request managers (GlideRequests) from it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SalesWorksGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new SalesWorksGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    @NonNull
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
