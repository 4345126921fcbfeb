/*
 * Keeps, per ViewHolder, a pooled record of flag bits plus pre- and post-layout info, and
 * separately maps long keys to holders. The add and mark methods create a record on demand and OR
 * in a bit: 1 by markDisappearing, 2 by addPostLayoutInfo, 4 by addPreLayoutInfo, 8 by
 * addDisappearedInfo. popPreInfo and popPostInfo consume single bits, while process consumes every
 * record at once and reports each through a ProcessCallback. Removed records return to a static
 * pool shared by all stores, so none may be held after removal.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import android.support.v7.widget.RecyclerView.ViewHolder;

/**
 * Tracks the pre-layout and post-layout information of ViewHolders for item animations.
 */
public class ViewInfoStore {
    final ArrayMap<ViewHolder, InfoRecord> infoRecords = new ArrayMap<>();
    final LongSparseArray<ViewHolder> offscreenHolders = new LongSparseArray<>();

    /**
     * Clears the state and all existing tracking data
     */
    public void clear() {
        this.infoRecords.clear();
        this.offscreenHolders.clear();
    }

    /**
     * Adds the item information to the prelayout tracking
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addPreLayoutInfo(ViewHolder holder, ItemHolderInfo info) {
        // A second call for the same holder overwrites the earlier preInfo.
        InfoRecord record = infoRecords.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            this.infoRecords.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= 4;
    }

    public boolean isDisappearing(ViewHolder holder) {
        InfoRecord record = infoRecords.get(holder);
        return record != null && (record.flags & 1) != 0;
    }

    public ItemHolderInfo popPreInfo(ViewHolder holder) {
        return popInfo(holder, 4);
    }

    public ItemHolderInfo popPostInfo(ViewHolder holder) {
        return popInfo(holder, 8);
    }

    private ItemHolderInfo popInfo(ViewHolder holder, int flag) {
        ItemHolderInfo result = null;
        int index = infoRecords.indexOfKey(holder);
        if (index >= 0) {// the value may be null
            InfoRecord record = infoRecords.valueAt(index);
            if (record != null && (record.flags & flag) != 0) {
                // Clearing the bit first makes a second pop of the same kind return null.
                record.flags &= ~flag;
                if (flag == 4) {//PRE
                    result = record.preInfo;
                } else if (flag == 8) {//POST
                    result = record.postInfo;
                } else {
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
                }
                // if not pre-post flag is left, clear.
                if ((record.flags & (4 | 8)) == 0) {
                    // Only bits 4 and 8 keep the record: with flags 12, popping pre leaves 8 and
                    // the record stays, then popping post leaves 0 and it is recycled. With flags
                    // 5, popping pre leaves 1 and the disappearing mark is dropped along with the
                    // record.
                    infoRecords.removeAt(index);
                    InfoRecord.recycle(record);
                }
            }
        }
        return result;
    }

    /**
     * Stores the ViewHolder under the given key.
     */
    public void addOffscreenHolder(long key, final ViewHolder holder) {
        // An existing holder under the same key is replaced.
        offscreenHolders.put(key, holder);

    }

    /**
     * Sets flag 2 on the holder's record and saves the given pre-layout information.
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addPostLayoutInfo(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = infoRecords.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoRecords.put(holder, record);
        }
        record.flags |= 2;
        record.preInfo = info;
    }

    public boolean isAppearing(ViewHolder holder) {
        InfoRecord record = infoRecords.get(holder);
        return (record != null && (record.flags & 4) != 0);
    }

    public ViewHolder getOffscreenHolder(long key) {
        return offscreenHolders.get(key);
    }

    /**
     * Adds the item information to the post layout tracking
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addDisappearedInfo(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = infoRecords.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoRecords.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= 8;
    }

    public void markDisappearing(ViewHolder holder) {
        InfoRecord record = infoRecords.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoRecords.put(holder, record);
        }
        record.flags |= 1;
    }

    public void removeDisappearing(ViewHolder holder) {
        unmarkDisappearing(holder);
    }

    public void unmarkDisappearing(ViewHolder holder) {
        InfoRecord record = infoRecords.get(holder);
        // With no record this does nothing; an existing record stays in the map even when its
        // flags become 0.
        if (record != null) {
            record.flags &= ~1;
        }
    }

    public void process(ProcessCallback processCallback) {
        // Walks backwards because removeAt shifts later entries; every record is removed, so the
        // map is empty afterwards.
        for (int index = infoRecords.size() - 1; index >= 0; index--) {
            ViewHolder viewHolder = infoRecords.keyAt(index);
            InfoRecord record = infoRecords.removeAt(index);
            // Bits 1 and 2 together discard the holder before any other bit is looked at.
            if ((record.flags & (1 | 2)) == (1 | 2)) {
                processCallback.onHolderDiscarded(viewHolder);
            } else if ((record.flags & 1) != 0) {
                // A record marked only by markDisappearing has flags 1 and no preInfo, so it is
                // discarded.
                if (record.preInfo == null) {
                    processCallback.onHolderDiscarded(viewHolder);
                } else {
                    processCallback.onDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & (2 | 4 | 8)) == (2 | 4 | 8)) {
                // Example: addPreLayoutInfo, addPostLayoutInfo and addDisappearedInfo give flags
                // 14, which reports persistent.
                processCallback.onPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & (4 | 8)) == (4 | 8)) {
                processCallback.onAppearedAndChanged(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & 4) != 0) {
                processCallback.onDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & 8) != 0) {
                // Flags 10, from addPostLayoutInfo and addDisappearedInfo, also land here, with
                // the preInfo that addPostLayoutInfo wrote.
                processCallback.onPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & 2) != 0) {
            }
            // A record with only bit 2 matches no branch and is just recycled.
            InfoRecord.recycle(record);
        }
    }

    public void removeViewHolder(ViewHolder holder) {
        // Only the first matching holder found scanning from the end is removed from the offscreen
        // map.
        for (int i = offscreenHolders.size() - 1; i >= 0; i--) {
            if (holder == offscreenHolders.valueAt(i)) {
                offscreenHolders.removeAt(i);
                break;
            }
        }
        InfoRecord record = infoRecords.remove(holder);
        if (record != null) {
            InfoRecord.recycle(record);
        }
    }

    public void drainPool() {
        // The pool is static, so this empties it for every store.
        InfoRecord.drainPool();
    }

  /**
   * Flags and pre/post layout information of a ViewHolder. Instances are pooled.
   */
  static class InfoRecord {
    /**
     * Holds at most 20 spare records; releases beyond that are not kept.
     */
    static Pools.Pool<InfoRecord> pool = new Pools.SimplePool<>(20);
    int flags;
    ItemHolderInfo preInfo;
    ItemHolderInfo postInfo;

    private InfoRecord() {
    }

    static InfoRecord obtain() {
      InfoRecord record = pool.acquire();
      if (record == null) {
        record = new InfoRecord();
      }
      return record;
    }

    static void recycle(InfoRecord record) {
      // Resetting here means a record taken by obtain never carries flags or info from an earlier
      // use.
      record.flags = 0;
      record.preInfo = null;
      record.postInfo = null;
      pool.release(record);
    }

    static void drainPool() {
      while (pool.acquire() != null) {
      }
    }
  }


    public interface ProcessCallback {
        void onHolderDiscarded(ViewHolder holder);

        void onDisappeared(ViewHolder holder, ItemHolderInfo preInfo,
                           ItemHolderInfo postInfo);

        void onPersistent(ViewHolder holder, ItemHolderInfo preInfo,
                          ItemHolderInfo postInfo);

        void onAppearedAndChanged(ViewHolder holder, ItemHolderInfo preInfo,
                                  ItemHolderInfo postInfo);
    }
}
