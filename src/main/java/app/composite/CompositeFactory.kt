package app.composite

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its five providers' values. */
class CompositeFactory(a: Provider, b: Provider, c: Provider, d: Provider, e: Provider, kind: Int) :
    PartsFactory(kind, a, b, c, d, e)
