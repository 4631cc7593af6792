/*
 * An empty marker interface with no members or behavior.
 */
package com.xyz.base.service.dispatch

interface DispatchMarker
