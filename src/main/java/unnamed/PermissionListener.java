package unnamed;

/**
 * Handed to the dispatcher with the permissions that need a rationale.
 */
public interface PermissionListener {
}
