package com.xyz.base.service

import l.d.b.x.a

/**
 * Fixes the type argument to Any; an instance supplies the type passed to the cache lookup.
 */
class ObjectTypeToken : a<Any>()
