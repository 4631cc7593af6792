package com.xyz.base.service.dispatch

import com.xyz.base.service.live.bean.DispatchBean
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.security.SecurityAnnotation
import com.xyz.base.service.security.SecurityType
import m.a.e
import p.h0
import s.b0.a
import s.b0.k_2
import s.b0.o_2

interface DispatchService {

    /**
     * DEVICE_RELATED security type; the header declares a UTF-8 text/plain body, matching the
     * plain string built in DispatchRepository.
     */
    @SecurityAnnotation(type = SecurityType.DEVICE_RELATED)
    @k_2("Content-type:text/plain;charset=UTF-8")
    @o_2("/api/p/url/ndispatch")
    fun requestDispatch(@a body: h0):
            e<RESULT<DispatchBean>>

}
