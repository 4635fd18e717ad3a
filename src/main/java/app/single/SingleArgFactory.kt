package app.single

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its one provider's value. */
class SingleArgFactory(input: Provider, kind: Int) : PartsFactory(kind, input)
