// Stand-in for the maker's AAA client SDK listener (aaa.client.sdk.core): a tag and the callback
// AaaClient answers a product registration with.
package aaa.client.sdk.core

import com.xyz.aaaservice.bean.AuthResult

class AuthListener(val tag: String, val callback: (response: AuthResult, tag: String) -> Unit)
