package unnamed;

/**
 * A service that is both a PrimaryService and a SecondaryService (TypeAdapter).
 */
public interface CombinedService extends PrimaryService, SecondaryService {
}
