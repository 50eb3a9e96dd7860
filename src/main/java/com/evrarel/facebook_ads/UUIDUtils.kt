/*
 * Returns a random UUID as 32 hex characters with the hyphens removed.
 */
package com.evrarel.facebook_ads

import java.util.UUID

object UUIDUtils {
    @JvmStatic
    fun newUUID(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }
}
