/*
 * An X509TrustManager whose server check rejects an empty chain or auth type and otherwise hands
 * the chain to the platform's default trust manager. That trust manager is created on first use,
 * and the class reports no accepted issuers.
 */
package com.xyz.base.app.net

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal class TrustAllCertificates : X509TrustManager {

  // Server certificates are checked against the platform's default trust store.
  private val platformTrustManager: X509TrustManager by lazy {
    // Initialising the factory with a null KeyStore loads the system's default trusted
    // certificates. The first X509 trust manager found is used, and first() throws if there is
    // none.
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    factory.init(null as KeyStore?)
    factory.trustManagers.filterIsInstance<X509TrustManager>().first()
  }

  override fun checkClientTrusted(certificates: Array<X509Certificate>?, authType: String?) {
  }

  override fun checkServerTrusted(certificates: Array<X509Certificate>?, authType: String?) {
    if (certificates.isNullOrEmpty() || authType.isNullOrEmpty()) {
      throw CertificateException("Empty server certificate chain or auth type")
    }
    platformTrustManager.checkServerTrusted(certificates, authType)
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> {
    return arrayOf()
  }
}
