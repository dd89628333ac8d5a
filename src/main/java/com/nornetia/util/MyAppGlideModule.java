package com.nornetia.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter;
import com.bumptech.glide.module.AppGlideModule;
import com.nornetia.BuildConfig;
import com.nornetia.network.cache.BitmapCacheType;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp and GlideRequest in this
 * package from it. Images are cached where the build's bitmap cache type says: on disk and in
 * memory, or in memory only.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // DiskCacheAdapter stores nothing, so images then live only in Glide's memory cache. Any
        // other type keeps Glide's default disk cache.
        if (BuildConfig.REST_BITMAP_CACHE_TYPE == BitmapCacheType.MEMORY) {
            builder.setDiskCache(new DiskCacheAdapter.Factory());
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Only this annotated module is applied; Glide does not look for modules declared in the
        // manifest.
        return false;
    }
}
