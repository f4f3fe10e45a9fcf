/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package app.battle;

public final class EmptyHolder {
}
