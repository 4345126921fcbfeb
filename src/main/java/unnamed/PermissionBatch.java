/*
 * Collects, in arrival order, the permission requests and reported results that PermissionHelper
 * hands to its dispatcher once nothing is pending.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class PermissionBatch {

   private final List<PermissionRequest> requests;
   private final List<PermissionStatus> results;

   PermissionBatch() {
      this.requests = new LinkedList<>();
      this.results = new LinkedList<>();
   }

   boolean addRequest(PermissionRequest request) {
      return requests.add(request);
   }

   boolean addResult(PermissionStatus status) {
      return results.add(status);
   }
}
