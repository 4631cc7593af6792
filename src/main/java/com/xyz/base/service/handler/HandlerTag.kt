/*
 * An empty tag interface with no members or methods.
 */
package com.xyz.base.service.handler

interface HandlerTag
