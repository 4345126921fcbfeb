/*
 * Wraps a permission string; toString prefixes it with "Permission name: ".
 */
package unnamed;

public final class PermissionName {

   private final String value;

   public PermissionName(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return "Permission name: " + value;
   }
}
