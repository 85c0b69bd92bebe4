package unnamed;

/**
 * How a message's details are drawn; the screens that hold it ask nothing of it.
 */
public class RenderStyle {
}
