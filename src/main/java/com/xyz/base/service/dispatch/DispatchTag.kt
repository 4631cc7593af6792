/*
 * An empty tag interface that DispatchRepository implements alongside DispatchApi.
 */
package com.xyz.base.service.dispatch

interface DispatchTag
