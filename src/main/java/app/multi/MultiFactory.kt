package app.multi

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts (kind 0) of its seven providers' values. */
class MultiFactory(a: Provider, b: Provider, c: Provider, d: Provider, e: Provider, f: Provider, g: Provider) :
    PartsFactory(0, a, b, c, d, e, f, g)
