package app.pair

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its two providers' values. */
class PairFactory(kind: Int, first: Provider, second: Provider) : PartsFactory(kind, first, second)
