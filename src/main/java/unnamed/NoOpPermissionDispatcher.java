/*
 * Dispatcher that ignores both callbacks. PermissionHelper uses it until another dispatcher is set
 * and again after each batch is handed over.
 */
package unnamed;

import java.util.List;

public class NoOpPermissionDispatcher implements PermissionDispatcher {
   @Override
   public void onBatchReady(PermissionBatch batch) {
      // No-op.
   }

   @Override
   public void onRequiresPermissions(List<PermissionName> names, PermissionListener listener) {
      // No-op.
   }
}
