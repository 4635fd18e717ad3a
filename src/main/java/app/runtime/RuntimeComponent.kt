package app.runtime

import android.support.v4.media.session.IndexedFactory
import app.holder.InstanceHolder

/** The providers GifComposer.build() wires together, each built from the ones before it. */
class RuntimeComponent {
    lateinit var sharedProvider: Provider
    lateinit var contextHolder: InstanceHolder
    lateinit var pairProvider: Provider
    lateinit var indexedFactory: IndexedFactory
    lateinit var combinedProvider: Provider
    lateinit var assembledProvider: Provider
}
