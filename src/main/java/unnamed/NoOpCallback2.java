/*
 * Empty implementation of NoOpHandler that adds no members of its own.
 */
package unnamed;

final class NoOpCallback2 implements NoOpHandler {
}
