package unnamed;

/**
 * The app's formatter (PeriodFormatter) under the name some callers use.
 */
public class Formatter extends PeriodFormatter {
}
