/*
 * Lets callers test a whole group of permissions through one method, tagged with a request code.
 */
package unnamed;

/**
 * Checks runtime permissions; true when all are granted.
 */
public interface PermissionChecker {
    boolean checkPermissions(String[] permissions, int requestCode);
}
