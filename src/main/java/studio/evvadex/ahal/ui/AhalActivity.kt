package studio.evvadex.ahal.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The library's base Activity; view models and fragments of the library expect their host to be one.
 */
abstract class AhalActivity : AppCompatActivity()
