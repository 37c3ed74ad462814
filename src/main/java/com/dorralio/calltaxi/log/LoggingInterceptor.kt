package com.dorralio.calltaxi.log

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer

class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()
        Log.i(
            "intcptr",
            String.format(
                "--> Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()
            )
        )

        val buffer = Buffer()
        // A request without a body leaves the buffer empty, so an empty line is logged.
        request.body()?.writeTo(buffer)
        Log.i("intcptr", buffer.readUtf8())

        val response = chain.proceed(request)

        // Elapsed time includes the whole downstream chain; dividing by 1e6 gives milliseconds,
        // e.g. 12,500,000 ns is 12.5ms.
        val t2 = System.nanoTime()
        Log.i(
            "intcptr", String.format(
                "<-- Received response for %s in %.1fms%n%s",
                response.request().url(),
                (t2 - t1) / 1e6, response.headers()
            )
        )

        val contentType = response.body()!!.contentType()
        // bytes() reads the whole body into memory and consumes it, so it cannot be read again.
        val body = response.body()!!.bytes()
        Log.i("intcptr", String(body, contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8))

        // The body stream was consumed above, so hand a fresh copy of its bytes downstream
        val wrappedBody = ResponseBody.create(contentType, body)
        return response.newBuilder().body(wrappedBody).build()
    }
}
