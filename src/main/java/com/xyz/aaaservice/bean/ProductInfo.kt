/*
 * A product code with its valid days, serializable for AuthResult strings.
 */
package com.xyz.aaaservice.bean

import java.io.Serializable

data class ProductInfo(val code: String, val validDays: Int) : Serializable
