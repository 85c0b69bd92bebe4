package unnamed;

/**
 * A type the push group list's injector hands in (PushMessagesFragmentInjector); the list calls
 * none of its members.
 */
public interface RequestHandler {
}
