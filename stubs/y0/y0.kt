// Stands in for a data store's delegate: b_2 holds the store's name, corruption handler, migrations
// producer and scope; a_2.a is the default migrations producer, which gives no migrations.
package y0

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class a_2 : (Context) -> List<Any?> {
    override fun invoke(context: Context): List<Any?> = emptyList()

    companion object {
        @JvmField val a = a_2()
    }
}

class b_2(
    @JvmField val name: String,
    @JvmField val corruptionHandler: wd.f_2?,
    @JvmField val produceMigrations: (android.content.Context) -> List<Any?>,
    @JvmField val scope: CoroutineScope,
)
