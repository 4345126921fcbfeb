/*
 * Listener that PermissionHelper passes along with the permissions that need a rationale.
 */
package unnamed;

final class PermissionCallback implements PermissionListener {

   private final PermissionHelper owner;
   private boolean handled = false;

   public PermissionCallback(PermissionHelper owner) {
      this.owner = owner;
   }

}
