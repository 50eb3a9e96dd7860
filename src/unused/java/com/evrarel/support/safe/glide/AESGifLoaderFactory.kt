/*
 * Glide factory that builds an AESGifLoader, mapping AESGif models to ByteBuffer data; teardown
 * has nothing to release.
 */
package com.evrarel.support.safe.glide

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.nio.ByteBuffer

class AESGifLoaderFactory : ModelLoaderFactory<AESGif, ByteBuffer> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AESGif, ByteBuffer>{
        return AESGifLoader()
    }
    override fun teardown() {
    }
}
