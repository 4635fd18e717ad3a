package app.coroutines

import continuations.Resumable
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED as SUSPENDED
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.*
import org.junit.Test
import outcomes.Outcomes
import prefs.PreferenceSet
import settings.DataStore
import settings.SettingsStore

class SuspendTaskTest {
    private class Sink : Resumable {
        var got: Any? = null
        override fun resumeWith(result: Any?) { got = result }
    }

    @Test fun loadsThroughTheCallbackTarget() {
        assertEquals("now", SuspendTask(CallbackTarget { "now" }, Sink(), 0).invoke(GlobalScope, Sink()))
        var waiting: Resumable? = null
        val task = SuspendTask(CallbackTarget { waiting = it; SUSPENDED }, Sink(), 0)
        val (later, failed) = Sink() to Sink()
        assertSame(SUSPENDED, task.invoke(GlobalScope, later))
        waiting!!.resumeWith("later")
        task.invoke(GlobalScope, failed)
        val error = IOException()
        waiting!!.resumeWith(Outcomes.Failure(error))
        assertEquals("later" to error, later.got to (failed.got as Outcomes.Failure).exception)
    }

    @Test fun readsTheFirstPreferencesAsAMap() {
        fun task(flow: Flow<PreferenceSet?>) = SuspendTask(object : SettingsStore {
            override val dataStore = object : DataStore { override fun getData() = flow }
        }, Sink(), 1)
        val prefs = object : PreferenceSet { override fun asMap() = mapOf("k" to 1) }
        assertEquals(mapOf("k" to 1), task(flowOf(prefs)).invoke(GlobalScope, Sink()))
        assertSame(emptyMap<Any?, Any?>(), task(flowOf(null)).invoke(GlobalScope, Sink()))
    }
}
