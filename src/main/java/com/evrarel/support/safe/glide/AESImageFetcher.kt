/*
 * Supplies Glide with a decrypting stream for an AESImage. loadData chooses the source by path
 * prefix and opens either an asset through the model's Context or a plain file. It wraps that
 * source in an AESInputStream with the model's key and IV and hands it to the callback. The
 * wrapped stream is kept in a field so that cancel and cleanup, which Glide may call later, can
 * both close it.
 */
package com.evrarel.support.safe.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.evrarel.support.safe.core.AESInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class AESImageFetcher(private val model: AESImage): DataFetcher<InputStream> {
    private var inputStream: InputStream? = null
    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun cleanup() {
        try { inputStream?.close() } catch (e: IOException) {}
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun cancel() {
        try { inputStream?.close() } catch (e: IOException) {}
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            if (model.path.startsWith(AESImage.SCHEME_ASSET)) {
                val fileName = model.path.substring(AESImage.SCHEME_ASSET.length)
                val ctx = model.ctx ?: throw IOException("No Context to open the asset $fileName")
                val inputStream = ctx.assets.open(fileName)
                this.inputStream = AESInputStream(inputStream, model.key, model.iv)
            } else if (model.path.startsWith(AESImage.SCHEME_FILE)) {
                val filePath = model.path.substring(AESImage.SCHEME_FILE.length)
                val inputStream = FileInputStream(filePath)
                this.inputStream = AESInputStream(inputStream, model.key, model.iv)
            }

            callback.onDataReady(inputStream)
        } catch (e: Exception) {
            // Missing files, assets or Context and stream setup errors arrive here as onLoadFailed.
            callback.onLoadFailed(e)
        }
    }
}
