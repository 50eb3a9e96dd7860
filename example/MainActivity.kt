package example

import android.app.Activity

/** The example app's activity, in the place of a FlutterActivity. */
class MainActivity : Activity()
