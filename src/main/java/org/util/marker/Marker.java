/*
 * Declares a final class with no members, which cannot be subclassed.
 */
package org.util.marker;

public final class Marker {
}
