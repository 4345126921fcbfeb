/*
 * Receives the permissions that need a rationale, and the finished batch.
 */
package unnamed;

import java.util.List;

public interface PermissionDispatcher {
   void onBatchReady(PermissionBatch batch);

   void onRequiresPermissions(List<PermissionName> names, PermissionListener listener);
}
