package unnamed;

/**
 * Where PermissionHelper's permission names come from.
 */
public interface PermissionSource {
}
