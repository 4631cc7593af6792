/*
 * Empty interface in the video API package with no members.
 */
package com.xyz.base.service.video.api;

public interface VideoMarkerInterface {
}
