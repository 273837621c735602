/*
 * Package-private interface with no members, so it can only mark the types that implement it.
 */
package app.stamp.command;

interface StampMarker {
}
