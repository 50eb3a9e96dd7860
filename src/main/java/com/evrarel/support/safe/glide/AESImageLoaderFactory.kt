/*
 * Registers with Glide as the factory that builds an AESImageLoader, which turns AESImage models
 * into InputStreams.
 */
package com.evrarel.support.safe.glide

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class AESImageLoaderFactory : ModelLoaderFactory<AESImage, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AESImage, InputStream>{
        return AESImageLoader()
    }

    /**
     * Nothing to release, since the factory keeps no state.
     */
    override fun teardown() {
    }
}
