package app.assemble

import app.runtime.PartsFactory
import app.runtime.Provider

/** Builds the Parts of its kind and its three providers' values: the component's final value. */
class AssemblyFactory(a: Provider, b: Provider, c: Provider, kind: Int) : PartsFactory(kind, a, b, c)
