package example

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry.Registrar
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * The host's part of a Flutter app, run under Robolectric: it attaches plugin classes as the engine
 * does, listens on their event channels and calls them as Dart, or the app's own code, would.
 */
class Host(val activity: Activity) {

    /** One plugin's messenger: the handlers that its channels gave it, by channel name. */
    class Messenger : BinaryMessenger {
        val handlers = linkedMapOf<String, Any>()

        override fun setMessageHandler(channel: String, handler: Any?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }

    /** An event that reached the host, and whether it arrived on the main thread. */
    data class Event(val value: Any?, val onMainThread: Boolean)

    object NotImplemented {
        override fun toString() = "not implemented"
    }

    object NoReply {
        override fun toString() = "no reply"
    }

    companion object {
        /** A host over a new MainActivity that Robolectric made. */
        fun start() = Host(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }

    val events = mutableListOf<Event>()
    val plugins = mutableMapOf<String, FlutterPlugin>()
    private val messengers = mutableMapOf<String, Messenger>()
    private val sink = EventChannel.EventSink { events += Event(it, Looper.myLooper() == Looper.getMainLooper()) }

    init {
        // The device: a browser and Google Play take their links; no Huawei store is installed,
        // and a start that no activity takes fails as on a phone.
        addViewer("com.android.browser", "http", "https")
        addViewer("com.android.vending", "market")
        shadowOf(activity.application).checkActivities(true)
    }

    /** Installs an app whose activity views the links of these schemes. */
    fun addViewer(packageName: String, vararg schemes: String) {
        val component = ComponentName(packageName, "$packageName.View")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach { addDataScheme(it) }
        })
    }

    /**
     * Attaches a plugin once, as the engine does: a FlutterPlugin gets onAttachedToEngine and, if it
     * is ActivityAware, onAttachedToActivity; "Class.registerWith", or a class with only
     * registerWith, gets registerWith with a Registrar. The host then listens on its event channels.
     */
    fun attach(start: String): Messenger = messengers.getOrPut(start) {
        val messenger = Messenger()
        val type = classOf(start)
        if (!start.endsWith(".registerWith") && FlutterPlugin::class.java.isAssignableFrom(type)) {
            val plugin = type.getDeclaredConstructor().newInstance() as FlutterPlugin
            plugin.onAttachedToEngine(FlutterPluginBinding(activity.applicationContext, messenger))
            (plugin as? ActivityAware)?.onAttachedToActivity(ActivityPluginBinding { activity })
            plugins[start] = plugin
        } else {
            type.getMethod("registerWith", Registrar::class.java).invoke(null, registrar(messenger))
        }
        messenger.handlers.values.filterIsInstance<EventChannel.StreamHandler>().forEach { it.onListen(null, sink) }
        messenger
    }

    /** The class that a start names: "Class" or "Class.registerWith". */
    private fun classOf(start: String): Class<*> = Class.forName(start.removeSuffix(".registerWith"))

    private fun registrar(messenger: Messenger) = object : Registrar {
        override fun activity() = activity
        override fun context(): Context = activity.applicationContext
        override fun activeContext(): Context = activity
        override fun messenger() = messenger
    }

    /** Calls method on the plugin's method channel, as Dart does, then lets the main looper run. */
    fun call(start: String, method: String, arguments: Map<String, Any?> = emptyMap()): Any? {
        val handler = attach(start).handlers.values.filterIsInstance<MethodChannel.MethodCallHandler>().single()
        var reply: Any? = NoReply
        handler.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun notImplemented() {
                reply = NotImplemented
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Calls a method of the class itself (static or of its Kotlin object) or of the attached plugin,
     * as the app's own code does: a Context parameter gets the activity, a lone Any parameter all
     * the arguments as a map, the others the values in order. onWorker runs it on another thread.
     */
    fun invoke(start: String, method: String, arguments: Map<String, Any?> = emptyMap(), onWorker: Boolean = false): Any? {
        val type = classOf(start)
        val target = plugins[start] ?: type.fields.firstOrNull { it.name == "INSTANCE" }?.get(null)
        val function = type.methods.first { it.name == method }
        val values = arguments.values.iterator()
        val parameters = function.parameterTypes.map {
            when (it) {
                Context::class.java -> activity
                Any::class.java -> arguments
                java.lang.Float.TYPE -> values.next().toString().toFloat()
                else -> values.next()
            }
        }
        var result: Any? = null
        val run = { result = function.invoke(target, *parameters.toTypedArray()) }
        if (onWorker) thread { run() }.join() else run()
        shadowOf(Looper.getMainLooper()).idle()
        return if (function.returnType == Void.TYPE) NoReply else result
    }

    /** A plugin's own method (static, or of the attached instance) is invoked; anything else goes over its channel. */
    fun run(start: String, method: String, arguments: Map<String, Any?>, onWorker: Boolean): Any? {
        val type = classOf(start)
        val isPlugin = FlutterPlugin::class.java.isAssignableFrom(type) || type.methods.any { it.name == "registerWith" }
        if (isPlugin) attach(start)
        return if (!isPlugin || type.methods.any { it.name == method }) invoke(start, method, arguments, onWorker)
        else call(start, method, arguments)
    }
}
