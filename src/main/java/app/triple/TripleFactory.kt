package app.triple

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its three providers' values. */
class TripleFactory(first: Provider, second: Provider, third: Provider, kind: Int) :
    PartsFactory(kind, first, second, third)
