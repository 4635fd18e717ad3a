package app.gif

import app.loader.LoaderCallback

/** Builds its component off the caller's thread and hands it to the callback. */
interface Initializer {
    fun initialize(callback: LoaderCallback)
}
