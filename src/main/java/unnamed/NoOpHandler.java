package unnamed;

/**
 * The type NoOpCallback2 implements; it declares no members.
 */
interface NoOpHandler {
}
