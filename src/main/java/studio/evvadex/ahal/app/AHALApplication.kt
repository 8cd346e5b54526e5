package studio.evvadex.ahal.app

import android.app.Application

/**
 * The library's base Application; apps extend it and add their own start-up.
 */
open class AHALApplication : Application()
