package unnamed;

/**
 * Returns a CombinedService as either of its two service interfaces without any conversion.
 */
public class TypeAdapter {

    public PrimaryService asPrimary(CombinedService service) {
        return service;
    }

    public SecondaryService asSecondary(CombinedService service) {
        return service;
    }

}
