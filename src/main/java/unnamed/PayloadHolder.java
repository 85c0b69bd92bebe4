package unnamed;

/**
 * Has no fields, so instances carry no state.
 */
public final class PayloadHolder {

    public PayloadHolder(PayloadSpec spec, byte[] payloadBytes) {
        // Reading the field triggers static initialisation of PayloadDefaults.
        int version = PayloadDefaults.version;
    }
}
