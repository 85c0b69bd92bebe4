/*
 * Hands back the same PermissionRequester, typed either as an ActivityHandler or as a
 * PermissionChecker.
 */
package unnamed;

public class ScreenMapper {
  public ActivityHandler toNavigation(PermissionRequester requester) {
    return requester;
  }

  public PermissionChecker toScreen(PermissionRequester requester) {
    return requester;
  }
}
