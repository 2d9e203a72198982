/*
 * For each request, queues CacheCleaner.clean() on the main thread without waiting for it, then
 * proceeds with a rebuilt copy of the request.
 */
package app.net

import app.ui.util.CacheCleaner
import app.ui.util.ThreadUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求经过时先向主线程投递 CacheCleaner 任务的拦截器
 */
object ThreadHopInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? {
        val request = chain.request()

        // The clean runs later on the main thread, so it may finish before or after the network
        // call.
        ThreadUtils.runOnMainThread {
            CacheCleaner.clean()
        }

        val newRequest = request.newBuilder().build()
        return chain.proceed(newRequest)
    }
}
