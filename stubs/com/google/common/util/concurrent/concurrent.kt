// Stand-in for an obfuscated Guava future (e0_2): k sets it from another future, h from what a
// handle computes.
package com.google.common.util.concurrent

import handles.DispatchHandle

class e0_2 : AbstractFuture<Any?>() {
    fun k(delegate: ListenableFuture<*>) {
        setFuture(delegate)
    }

    fun h(handle: DispatchHandle) {
        try {
            set(handle.call())
        } catch (e: Exception) {
            setException(e)
        }
    }
}
