/*
 * Empty final class with no members, fields or behaviour.
 */
package app.streams;

public final class IoPlaceholder {
}
