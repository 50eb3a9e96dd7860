/*
 * Returns a random UUID as 32 hex characters, with hyphens removed.
 */
package ads.facebook

import java.util.UUID

object UuidUtil {
    fun generateUuid(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }
}
