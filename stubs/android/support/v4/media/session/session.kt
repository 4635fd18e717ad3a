// Stands in for a dependency-injection factory that the app reaches under this package: it builds
// the Parts of its index and its one provider's value (like the other factories of
// app.runtime.RuntimeComponent).
package android.support.v4.media.session

import app.runtime.PartsFactory
import app.runtime.Provider

class IndexedFactory(input: Provider, index: Int) : PartsFactory(index, input)
