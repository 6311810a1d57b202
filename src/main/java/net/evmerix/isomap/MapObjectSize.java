/*
 * Lists the footprint sizes a map object can take.
 */
package net.evmerix.isomap;

public enum MapObjectSize {
	Single, Double, Square
}
