/*
 * Batch entry pairing a reported permission with whether it was held when reported; of wraps the
 * string in a PermissionName.
 */
package unnamed;

public final class PermissionStatus {

   private final PermissionName name;
   private final boolean granted;

   public PermissionStatus(PermissionName name, boolean granted) {
      this.name = name;
      this.granted = granted;
   }

   public static PermissionStatus of(String name, boolean granted) {
      return new PermissionStatus(new PermissionName(name), granted);
   }
}
