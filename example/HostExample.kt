package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: reads lines "[worker] <plugin class> <method> [name=value ...]" from the file named by
 * -Dcalls (true and false are Booleans, $ is the last reply that is not null) and prints, for each, the
 * reply, the events that arrived and the activity starts that the call asked for.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val host = Host.start()
        val lines = File(System.getProperty("calls") ?: "example/calls.txt").readLines().map { it.trim() }
        var previous: Any? = null
        for (line in lines.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val words = line.split(Regex("\\s+")).toMutableList()
            val onWorker = words[0] == "worker"
            if (onWorker) words.removeAt(0)
            val arguments = words.drop(2).associate { word ->
                val (name, value) = word.split("=", limit = 2)
                name to when (value) {
                    "true" -> true
                    "false" -> false
                    "$" -> previous
                    else -> value
                }
            }
            println("> $line")
            val reply = host.run(words[0], words[1], arguments, onWorker)
            println("  reply: ${show(reply)}")
            if (reply != Host.NoReply && reply != null) previous = reply
            host.events.forEach { println("  event: ${show(it.value)}" + if (it.onMainThread) "" else " (off the main thread)") }
            host.events.clear()
            generateSequence { shadowOf(host.activity.application).nextStartedActivity }.forEach {
                println("  start: ${it.action} ${it.data ?: it.component?.flattenToShortString()} package=${it.`package`} flags=0x${Integer.toHexString(it.flags)}")
            }
        }
    }

    private fun show(value: Any?): String =
        if (value is ByteArray) "${value.size} bytes \"${String(value)}\"" else value.toString()
}
