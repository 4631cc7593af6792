/*
 * An authentication response with a status code, a message and an optional login result. It can be
 * built from a service RESULT or rebuilt from a Base64 string. toSerializableString writes the
 * object with Java serialization and encodes the bytes as Base64. The string overload of apply
 * reverses this and accepts only an allow-list of class names while reading. getCode and getMsg
 * expose the fields through ResponseStatus.
 */
package com.xyz.aaaservice.bean

import android.os.SystemClock
import android.util.Base64
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.security.ResponseStatus
import com.xyz.module.auth.model.AuthSession
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.io.ObjectOutputStream
import java.io.Serializable

data class AuthResult(val stateCode: String, val retMsg: String, val loginResult: LoginResult? = null) : Serializable, ResponseStatus {

    fun toSerializableString(): String {
        val out = ByteArrayOutputStream()
        val os = ObjectOutputStream(out)
        os.writeObject(this)
        os.flush()
        // DEFAULT inserts line breaks, and decoding uses the same flag.
        var result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
        return result
    }

    override fun getCode(): String {
        return stateCode
    }

    override fun getMsg(): String {
        return retMsg
    }

    fun toSupportLibLoginResult(): AuthSession? {
        // Returns null when the login failed to map or was absent.
        return if (loginResult != null) AuthSession.createFromLoginResult(loginResult) else null;
    }

    companion object {
        /**
         * A fixed UID keeps strings that were already stored readable while the fields stay
         * compatible.
         */
        const val serialVersionUID = 1449118572926277440L

        /**
         * Any class named in the stream outside this set raises InvalidClassException. That
         * includes the ProductInfo array class, which serialization names separately.
         */
        private val serializedClassNames = setOf(
            AuthResult::class.java.name,
            LoginResult::class.java.name,
            ProductInfo::class.java.name,
            Array<ProductInfo>::class.java.name
        )
        fun apply(ret2: RESULT<LoginResultBean>): AuthResult {
            val code = ret2.code
            val msg = ret2.message
            var loginResult: LoginResult? = null
            // Any exception while mapping leaves loginResult null, so the result still carries the
            // code and the message.
            kotlin.runCatching {
                loginResult = ret2.result.run {
                    val productInfoArray = validDays.map {
                        ProductInfo(it.productCode, it.validDays)
                    }
                    LoginResult(
                        userId, token, token1,
                        SystemClock.elapsedRealtime(),
                        expireTime.toLong(), productInfoArray.toTypedArray()
                    )
                }
            }
            return AuthResult(code, msg, loginResult)
        }

        fun apply(s: String): AuthResult {
            val bais = ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT))
            val ois = object : ObjectInputStream(bais) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name !in serializedClassNames) {
                        throw InvalidClassException(desc.name, "Unexpected class")
                    }
                    return super.resolveClass(desc)
                }
            }
            val readObject = ois.readObject()
            // Throws ClassCastException if the top-level object is one of the other allowed
            // classes.
            return readObject as AuthResult
        }
    }
}
