package app.loader

import app.runtime.RuntimeComponent

/** Told of the component an Initializer built in the background. */
fun interface LoaderCallback {
    fun load(component: RuntimeComponent)
}
