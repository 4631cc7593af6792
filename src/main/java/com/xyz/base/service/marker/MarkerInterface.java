/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package com.xyz.base.service.marker;

public interface MarkerInterface {

}
