package unnamed;

/**
 * Returns the same requester under another interface type; nothing is converted.
 */
public class ScreenMapper {
  public Navigator toNavigation(PermissionRequester requester) {
    return requester;
  }

  public PermissionRequester2 toScreen(PermissionRequester requester) {
    return requester;
  }
}
