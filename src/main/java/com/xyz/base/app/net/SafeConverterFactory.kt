/*
 * Wraps another Retrofit converter factory so that the converters it hands out return null instead
 * of throwing when a conversion fails. Each lookup asks the delegate first. Where the delegate has
 * no converter for a type, null is returned, so Retrofit goes on searching its other factories.
 */
package com.xyz.base.app.net

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class SafeConverterFactory(private val delegate: Converter.Factory) : Converter.Factory() {

  override fun responseBodyConverter(
    type: Type,
    annotations: Array<Annotation>,
    retrofit: Retrofit
  ): Converter<ResponseBody, *>? {
    val delegated = delegate.responseBodyConverter(type, annotations, retrofit)
    // The cast only widens the type for the wrapper; values pass through it unchanged.
    @Suppress("UNCHECKED_CAST")
    return delegated?.let { SafeResponseBodyConverter(it as Converter<ResponseBody, Any>) }
  }

  override fun requestBodyConverter(
    type: Type,
    parameterAnnotations: Array<Annotation>,
    methodAnnotations: Array<Annotation>,
    retrofit: Retrofit
  ): Converter<*, RequestBody>? {
    val delegated = delegate.requestBodyConverter(
      type, parameterAnnotations, methodAnnotations, retrofit
    )

    @Suppress("UNCHECKED_CAST")
    return delegated?.let { SafeRequestBodyConverter(it as Converter<Any, RequestBody>) }
  }

  private class SafeResponseBodyConverter<T>(private val converter: Converter<ResponseBody, T>) :
    Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T? {
      return try {
        converter.convert(value)
      } catch (throwable: Throwable) {
        null
      }
    }
  }

  private class SafeRequestBodyConverter<T>(private val converter: Converter<T, RequestBody>) :
    Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody? {
      return try {
        converter.convert(value)
      } catch (throwable: Throwable) {
        null
      }
    }
  }
}
