/*
 * Creates the accessibility API lazily, once per instance, and one Datastore per datastore call,
 * keeping each so dispose can drop them all. The underlying DataStore is cached process-wide by
 * name, so two calls with one name give two Datastore objects over the same file,
 * filesDir/datastore/<name>.preferences_pb.
 */
package org.lormerex.autojspro.v8.api.global

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.pridavo.lormerex.LormeRex
import java.io.File
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.api.accessibility.AccessibilityGlobals
import org.lormerex.autojspro.v8.api.datastore.Datastore

/** The runtime's global API: makes and holds the API objects that scripts use. */
class V8LormeRexGlobal(private val plutoJS: PlutoJS) {
    private var accessibilityGlobals: AccessibilityGlobals? = null
    private val datastores = ArrayList<Datastore>()

    val accessibility: AccessibilityGlobals
        get() = accessibilityGlobals ?: AccessibilityGlobals(plutoJS).also { accessibilityGlobals = it }

    /** A store of the given name, encrypted when a secret (an AES key of 16, 24 or 32 bytes) is given. */
    fun datastore(name: String, secret: String?): Datastore =
        Datastore(store(name), name, secret?.toByteArray()).also { datastores.add(it) }

    fun dispose() {
        accessibilityGlobals = null
        datastores.clear()
    }

    private companion object {
        // DataStore allows one instance per file in a process.
        val stores = HashMap<String, DataStore<Preferences>>()

        fun store(name: String) = synchronized(stores) {
            stores.getOrPut(name) {
                PreferenceDataStoreFactory.create {
                    File(LormeRex.getInstance().filesDir, "datastore/$name.preferences_pb")
                }
            }
        }
    }
}
