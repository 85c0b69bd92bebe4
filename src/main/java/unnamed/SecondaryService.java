package unnamed;

/**
 * One of the two types TypeAdapter hands a CombinedService out as.
 */
public interface SecondaryService {
}
