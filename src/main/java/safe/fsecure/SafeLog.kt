package safe.fsecure

/**
 * logInfo has an empty body, so calls produce no output.
 */
object SafeLog {
    fun logInfo(tag: String, msg: String) {
    }
}
