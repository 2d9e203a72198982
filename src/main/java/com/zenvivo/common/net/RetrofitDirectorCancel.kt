/*
 * Wraps a tag in a no-argument function that, when invoked, matches it by equality against request
 * tags on the OkHttp client held by RetrofitDirector.
 */
package com.zenvivo.common.net

import app.lib.common.net.RetrofitDirector

class RetrofitDirectorCancel(private val cancelTag: Any?) : () -> Unit {
    // Cancels every running or queued call that carries the tag
    override fun invoke() {
        val client = RetrofitDirector.getClient()
        // A null tag, or no client or dispatcher, makes invoking this a no-op.
        if (cancelTag != null && client?.dispatcher() != null) {
            for (call in client.dispatcher().runningCalls()) {
                if (cancelTag == call.request().tag()) {
                    call.cancel()
                }
            }

            for (call in client.dispatcher().queuedCalls()) {
                if (cancelTag == call.request().tag()) {
                    call.cancel()
                }
            }
        }
    }
}
