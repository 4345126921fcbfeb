/*
 * Runs a permission round for an Activity. setActivity splits the pending permissions into those
 * already held and those denied. Held ones are recorded as requests, and denied ones are asked for
 * from the system or, when a rationale is due, from the dispatcher. Each enqueue step removes its
 * permissions from pending, and once pending is empty the activity is finished and the dispatcher
 * receives the batch. The lock guards the pending set and the dispatcher handover.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

final class PermissionHelper {

   private static final PermissionDispatcher EMPTY_DISPATCHER = new NoOpPermissionDispatcher();

   private final Context appContext;
   private final PermissionChecker checker;
   private final PermissionSource permissionSource;

   /**
    * TreeSet keeps pending names sorted and free of duplicates.
    */
   private final Collection<String> pending;
   private final PermissionBatch batch;

   private final AtomicBoolean granted;
   private final AtomicBoolean inFlight;

   private final Object lock = new Object();
   private Activity activity;
   /**
    * Starts as the no-op dispatcher and is reset to it after every handover, so a finished batch
    * reaches a given dispatcher once.
    */
   private PermissionDispatcher dispatcher = EMPTY_DISPATCHER;

   PermissionHelper(Context appContext, PermissionChecker checker, PermissionSource permissionSource) {
      this.appContext = appContext.getApplicationContext();
      this.checker = checker;
      this.permissionSource = permissionSource;
      this.pending = new TreeSet<>();
      this.batch = new PermissionBatch();
      this.granted = new AtomicBoolean();
      this.inFlight = new AtomicBoolean();
   }

   void setActivity(Activity activity) {
      this.activity = activity;
      PermissionPartition partition = null;
      synchronized (lock) {
         // A null activity leaves the pending set untouched and requests nothing.
         if (null != activity) {
            // Split the pending permissions by their current state.
            partition = partitionPermissions(pending);
         }
      }

      if (null != partition) {
         // Held permissions count as done at once; denied ones stay pending until reportResults
         // removes them.
         requestMissingPermissions(partition.getDenied());
         enqueueRequests(partition.getGranted());
      }
   }

   void requestPermissions(Collection<String> permissions) {
      enqueueRequests(permissions);
   }

   void reportResults(Collection<String> permissions) {
      enqueueResults(permissions);
   }

   void requestRuntimePermissions(Collection<String> permissions) {
      String[] names = permissions.toArray(new String[permissions.size()]);
      // The activity must be set, since it is passed as the host of the system request.
      checker.requestPermissions(activity, names, 42);
   }

   private PermissionPartition partitionPermissions(Collection<String> permissions) {
      PermissionPartition partition = new PermissionPartition();
      for (String permission : permissions) {
         // Any result other than PERMISSION_DENIED is treated as granted.
         switch (checker.checkSelfPermission(activity, permission)) {
            case PackageManager.PERMISSION_DENIED:
               // Permission is denied.
               partition.addDenied(permission);
               break;
            default:
               // Permission is granted.
               partition.addGranted(permission);
               break;
         }
      }
      return partition;
   }

   private void requestMissingPermissions(Collection<String> denied) {
      if (!denied.isEmpty()) {
         List<PermissionName> needRationale = new LinkedList<>();
         for (String permission : denied) {
            boolean shouldShowRationale = checker.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShowRationale) {
               needRationale.add(new PermissionName(permission));
            }
         }

         // If even one denied permission needs a rationale, none are requested here. The
         // dispatcher then gets only the ones that need a rationale, and not while a request is in
         // flight.
         if (needRationale.isEmpty()) {
            // No permission needs a rationale, so request them directly.
            requestRuntimePermissions(denied);
         } else if (!inFlight.get()) {
            PermissionListener listener = new PermissionCallback(this);
            dispatcher.onRequiresPermissions(needRationale, listener);
         }
      }
   }

   private void enqueueRequests(Collection<String> requested) {
      for (String permission : requested) {
         // Each name becomes a request in the batch and then counts as completed.
         PermissionRequest request = PermissionRequest.of(permission);
         batch.addRequest(request);
      }
      completeRequests(requested);
   }

   private void enqueueResults(Collection<String> reported) {
      for (String permission : reported) {
         // Recorded as granted only when the permission is held now, as partitionPermissions counts it.
         PermissionStatus status = PermissionStatus.of(permission, checker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_DENIED);
         batch.addResult(status);
      }
      completeRequests(reported);
   }

   private void completeRequests(Collection<String> completed) {
      // The emptiness check runs before the lock is taken. An empty pending set makes this a
      // no-op, so a finished round does not reach the finish step again.
      if (!pending.isEmpty()) {
         synchronized (lock) {
            pending.removeAll(completed);

            if (pending.isEmpty()) {
               // Nothing is pending any more: close the activity and hand the batch over.
               activity.finish();
               activity = null;

               granted.set(false);
               inFlight.set(false);

               // The dispatcher is swapped for the no-op one before the callback, so the callback
               // runs after this helper has dropped its reference.
               PermissionDispatcher dispatcher = this.dispatcher;
               this.dispatcher = EMPTY_DISPATCHER;
               dispatcher.onBatchReady(batch);
            }
         }
      }
   }

   /**
    * Result of partitionPermissions: held and denied names in input order, which for pending is
    * sorted order.
    */
   final class PermissionPartition {
      private final Collection<String> grantedList = new LinkedList<>();
      private final Collection<String> deniedList = new LinkedList<>();

      private PermissionPartition() {
      }

      private void addGranted(String permission) {
         grantedList.add(permission);
      }

      private void addDenied(String permission) {
         deniedList.add(permission);
      }

      private Collection<String> getGranted() {
         return grantedList;
      }

      private Collection<String> getDenied() {
         return deniedList;
      }
   }
}
