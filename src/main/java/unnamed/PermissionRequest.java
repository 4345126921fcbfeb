/*
 * Batch entry for one requested permission; of builds it straight from the permission string.
 */
package unnamed;

public final class PermissionRequest {

   private final PermissionName name;

   public PermissionRequest(PermissionName name) {
      this.name = name;
   }

   public static PermissionRequest of(String name) {
      return new PermissionRequest(new PermissionName(name));
   }
}
