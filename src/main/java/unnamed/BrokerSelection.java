/*
 * A mutable holder; country is null when the answer had no country or no selectedBroker.
 */
package unnamed;

/**
 * What the labels answer says of the user's side: the country code it found.
 */
public class BrokerSelection {
    public String country;
}
