package app.quad

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its four providers' values. */
class QuadFactory(a: Provider, b: Provider, c: Provider, d: Provider, kind: Int) : PartsFactory(kind, a, b, c, d)
