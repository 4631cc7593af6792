package com.xyz.base.app.net

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Runs the service calls that return [Flowable] on the io scheduler: hands each such method to the next call
 * adapter (RxJava2's) and subscribes its result on io, so no request blocks the thread that subscribes.
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Flowable::class.java) return null
        @Suppress("UNCHECKED_CAST")
        val next = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Flowable<*>>
        return object : CallAdapter<Any, Flowable<*>> {
            override fun responseType(): Type = next.responseType()
            override fun adapt(call: Call<Any>): Flowable<*> = next.adapt(call).subscribeOn(Schedulers.io())
        }
    }
}
