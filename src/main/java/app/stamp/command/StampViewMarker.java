package app.stamp.command;

/**
 * Marker interface with no members, visible only within this package.
 */
interface StampViewMarker {
}
