/*
 * Captures Any as a reflective Type through Gson's TypeToken.
 */
package com.xyz.base.service

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
