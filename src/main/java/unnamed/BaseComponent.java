/*
 * Abstract base that combines five entry-point and consumer interfaces into one type.
 */
package unnamed;

public abstract class BaseComponent implements AppEntryPoint, UiEntryPoint, DataEntryPoint, ServiceEntryPoint, FcmServiceConsumer {
}
