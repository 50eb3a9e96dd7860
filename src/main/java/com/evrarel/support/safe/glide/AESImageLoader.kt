package com.evrarel.support.safe.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

class AESImageLoader : ModelLoader<AESImage, InputStream> {
    /**
     * The load is keyed by the model itself and its stream comes from AESImageFetcher, which
     * decrypts the file or asset.
     */
    override fun buildLoadData(model: AESImage, width: Int, height: Int, options: Options): LoadData<InputStream> {
        return LoadData(ObjectKey(model), AESImageFetcher(model))
    }

    override fun handles(model: AESImage): Boolean {
        return true
    }
}
