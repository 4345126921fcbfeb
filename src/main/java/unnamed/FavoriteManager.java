/*
 * Keeps the user's favourite funds in memory and mirrors changes to the server. Every favourite is
 * indexed by fund code. Those pinned with a topIndex of 0 or more are also indexed by position,
 * with minPosition and maxPosition tracking that range. Each remote call goes through UserService
 * and changes local state only in its onNext handler. It then reports to the ResultCallback, and
 * errors arrive as code -1 with the exception message. Adding and deleting also notify the
 * registered FavoriteListeners.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.api.service.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteManager extends BaseService
{
    private static FavoriteManager instance;
    private Context context;

    /**
     * Integer.MAX_VALUE here and MIN_VALUE below mean that no favourite is pinned; moveFavorite
     * tests for the former.
     */
    private int minPosition = Integer.MAX_VALUE;
    private int maxPosition = Integer.MIN_VALUE;
    private Map<String, FundItem> favoritesById;
    /**
     * Only pinned favourites, keyed by topIndex; SparseArray keeps keys ascending, so keyAt walks
     * positions in order.
     */
    private SparseArray<FundItem> favoritesByPosition;
    private List<FavoriteListener> listeners;

    @Override
    public Class<?> getServiceClass() {
        return FavoriteTask.class;
    }

    @Override
    public void onMessage(Message msg)
    {

    }

    private FavoriteManager(Context context)
    {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        favoritesById = new HashMap<>();
        favoritesByPosition = new SparseArray<>();
        listeners = new ArrayList<>();
    }

    /**
     * The context only matters on the first call, which creates the single instance.
     */
    public static FavoriteManager getInstance(Context context)
    {
        synchronized (FavoriteManager.class) {
            if (instance == null) {
                instance = new FavoriteManager(context);
            }
        }
        return instance;
    }

    public void addListener(FavoriteListener l)
    {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(FavoriteListener l)
    {
        listeners.remove(l);
    }

    private void addFavorite(FundItem fund) {
        // Null or already known codes are ignored without a listener event; only the code index
        // changes here, not the position index or range.
        if (fund != null && !favoritesById.containsKey(fund.fundCode)) {
            favoritesById.put(fund.fundCode, fund);
            notifyAdded(fund);
        }
    }

    private void removeFavorite(String fundCode)
    {
        if (fundCode == null) return;
        FundItem fund = favoritesById.remove(fundCode);
        if (fund != null) {
            // A positioned favourite also leaves its slot, and the range is computed again.
            if (fund.topIndex >= 0) {
                favoritesByPosition.remove(fund.topIndex);
                recomputeRange();
            }
            notifyRemoved(fund);
        }
    }

    private void notifyAdded(FundItem fund)
    {
        int count = listeners.size();
        // The size is read once, so a listener added during the loop is not called this round.
        for (int i = 0; i < count; ++i) {
            listeners.get(i).onAdded(fund);
        }
    }

    private void notifyRemoved(FundItem fund)
    {
        int count = listeners.size();
        for (int i = 0; i < count; ++i) {
            listeners.get(i).onRemoved(fund);
        }
    }

    public boolean containsFavorite(String fundCode)
    {
        return favoritesById != null ? favoritesById.containsKey(fundCode) : false;
    }

    /**
     * One position change for one fund; ordering compares the old position only.
     */
    class FavoriteMove implements Comparable {
        private String favoriteId;
        private int position;
        private int newPosition;

        public FavoriteMove(int position, int newPosition, String favoriteId)
        {
            this.position = position;
            this.newPosition = newPosition;
            this.favoriteId = favoriteId;
        }

        public int compareByPosition(FavoriteMove o)
        {
            return position > o.position ? 1 : position == o.position ? 0 : -1;
        }

        @Override
        public int compareTo(Object obj) {
            return compareByPosition((FavoriteMove) obj);
        }

    }

    /**
     * Unpins a favourite by sending it with position -1. An unknown id sends nothing and never
     * calls the callback, and for an unpinned fund the slot removal finds no key -1.
     */
    public void clearPosition(final String favoriteId, final ResultCallback<Void> callback) {
        final FundItem item = favoritesById.get(favoriteId);
        GSLog.debug("callback", callback == null ? "null" : "not null");
        if (item != null) {
            GSLog.trace();
            JsonUtil.ObjectMap objectMap = new JsonUtil.ObjectMap();
            objectMap.put(favoriteId, Integer.valueOf(-1));
            UserService service = RetrofitClient.createServiceWithResult(UserService.class);
            service.rxUpdateFavorites(new ChooptDictBody(objectMap)).subscribe(new ResponseSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResponse((ApiResponse) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }

                public void handleResponse(ApiResponse response) {
                    GSLog.trace();
                    favoritesByPosition.remove(item.topIndex);
                    int count = favoritesByPosition.size();
                    // The range is computed again from the empty sentinels, where it stays with no
                    // positioned favourites left.
                    minPosition = Integer.MAX_VALUE;
                    maxPosition = Integer.MIN_VALUE;
                    // Same result as recomputeRange, read from each fund's topIndex.
                    for (int i = 0; i < count; ++i) {
                        int pos = favoritesByPosition.keyAt(i);
                        FundItem fund = favoritesByPosition.get(pos);
                        updateMinPosition(fund.topIndex);
                        updateMaxPosition(fund.topIndex);
                    }

                    // Reset only after the slot removal, which needs the old index as its key.
                    item.topIndex = -1;

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        }
    }

    /**
     * Moves a favourite above all others. The target is minPosition - 1, or 0 when minPosition is
     * 0 or nothing is positioned. A fund already at minPosition, or unknown, gets onError(-1, "")
     * without a request. Example: with positions {2,5}, moving 5 targets 1 and nothing else
     * shifts.
     */
    public void moveFavorite(final String favoriteId, final ResultCallback<Void> callback)
    {
        final FundItem item = favoritesById.get(favoriteId);
        if (item == null || item.topIndex == minPosition) {
            // 没必要进行到顶部操作
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }
        final List<FavoriteMove> moves = new ArrayList<>();
        // The first move is always the chosen fund itself; further entries appear only when target
        // 0 is already taken.
        moves.add(new FavoriteMove(item.topIndex,
                (minPosition == 0 || minPosition == Integer.MAX_VALUE) ? 0 : minPosition - 1,
                item.fundCode));
        if (item.topIndex < 0) {
            // An unpinned fund taking slot 0 pushes every pinned one down: pins {0,1} with fund X
            // give X to 0, 0 to 1 and 1 to 2.
            if (minPosition == 0) {
                int count = favoritesByPosition.size();
                for (int i = 0; i < count; ++i) {
                    int pos = favoritesByPosition.keyAt(i);
                    moves.add(new FavoriteMove(pos, pos + 1, favoritesByPosition.get(pos).fundCode));
                }
            }
        } else {
            if (minPosition == 0) {
                int count = favoritesByPosition.size();
                for (int i = 0; i < count; ++i) {
                    int pos = favoritesByPosition.keyAt(i);
                    // Only funds at smaller positions shift down: with pins {0,1,3}, moving 3
                    // gives 3 to 0, 0 to 1 and 1 to 2.
                    if (pos < item.topIndex) {
                        moves.add(new FavoriteMove(pos, pos + 1, favoritesByPosition.get(pos).fundCode));
                    }
                }
            }
        }

        final int count = moves.size();
        FavoriteMove move;
        // The request maps each fund code to its new position.
        JsonUtil.ObjectMap objectMap = new JsonUtil.ObjectMap();
        for (int j = 0; j < count; ++j) {
            move = moves.get(j);
            GSLog.debug(move.favoriteId, move.position + "->" + move.newPosition);
            objectMap.put(move.favoriteId, Integer.valueOf(move.newPosition));
        }

        UserService service = RetrofitClient.createServiceWithResult(UserService.class);
        service.rxUpdateFavorites(new ChooptDictBody(objectMap)).subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ApiResponse) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            // All old slots are cleared before any new one is filled, because a new slot can be
            // another fund's old slot (0 to 1 while 1 to 2); in one pass, clearing slot 1 would
            // drop the fund just placed there. An unpinned fund's old position -1 matches no key.
            public void handleResponse(ApiResponse response) {

                // remove old position
                for (int i = 0; i < count; ++i) {
                    FavoriteMove move = moves.get(i);
                    if (favoritesByPosition.get(move.position) != null) {
                        favoritesByPosition.remove(move.position);
                    }
                }

                // The range is rebuilt from the remaining pins, then widened by each new position
                // below.
                recomputeRange();

                for (int j = 0; j < count; ++j) {
                    FavoriteMove move = moves.get(j);
                    FundItem fund = favoritesById.get(move.favoriteId);
                    fund.topIndex = move.newPosition;
                    favoritesByPosition.put(move.newPosition, fund);
                    updateMaxPosition(move.newPosition);
                    updateMinPosition(move.newPosition);
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * The server's FundItem is added locally, notifying listeners, before the callback receives
     * it.
     */
    public void addFavoriteRemote(String fundCode, String fundName, final ResultCallback<FundItem> callback)
    {
        UserService service = RetrofitClient.createServiceWithResult(UserService.class);
        service.rxAddFavorite(fundName, fundCode).subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ApiResponse<FundItem>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            public void handleResponse(ApiResponse<FundItem> response) {
                addFavorite(response.data);
                if (callback != null) {
                    callback.onSuccess(response.data);
                }
            }
        });
    }

    /**
     * Local removal, with listener notification, happens only after the server confirms; the
     * callback gets the code even if it was not known locally.
     */
    public void deleteFavorite(final String fundCode, final ResultCallback<String> callback)
    {
        UserService service = RetrofitClient.createServiceWithResult(UserService.class);

        service.rxDeleteFavorite(fundCode).subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ApiResponse) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            public void handleResponse(ApiResponse response)
            {
                removeFavorite(fundCode);
                if (callback != null) {
                    callback.onSuccess(fundCode);
                }
            }
        });

    }

    /**
     * A response with data replaces both indexes and the range wholesale without listener events;
     * null data leaves state untouched and skips the callback.
     */
    public void loadFavorites(final ResultCallback<List<FundItem>> callback)
    {
        UserService service = RetrofitClient.createServiceWithResult(UserService.class);

        service.rxGetUserFavorites().subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ApiResponse<List<FundItem>>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            public void handleResponse(ApiResponse<List<FundItem>> response) {
                if (response.data != null) {
                    int count = response.data.size();
                    favoritesById.clear();
                    favoritesByPosition.clear();
                    maxPosition = Integer.MIN_VALUE;
                    minPosition = Integer.MAX_VALUE;
                    for (int i = 0; i < count; ++i) {
                        FundItem fund = response.data.get(i);
                        favoritesById.put(fund.fundCode, fund);
                        // Funds with a negative topIndex stay unpinned and only enter the code
                        // index.
                        if (fund.topIndex >= 0) {
                            updateMaxPosition(fund.topIndex);
                            updateMinPosition(fund.topIndex);
                            favoritesByPosition.put(fund.topIndex, fund);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(response.data);
                    }
                }
            }
        });
    }



    /**
     * Both helpers only widen the range; shrinking it needs recomputeRange or a reset to the
     * sentinels.
     */
    private void updateMaxPosition(int position)
    {
        GSLog.debug("input:" + position, "max:" + maxPosition);
        if (maxPosition < position) {
            maxPosition = position;
        }
    }

    private void updateMinPosition(int position)
    {
        GSLog.debug("input:" + position, "min:" + minPosition);
        if (minPosition > position) {
            minPosition = position;
        }
    }

    /**
     * Sets min and max to the bounds of the positioned keys, or to the empty sentinels.
     */
    private void recomputeRange()
    {
        minPosition = Integer.MAX_VALUE;
        maxPosition = Integer.MIN_VALUE;
        int count = favoritesByPosition.size();
        int pos;
        for (int i = 0; i < count; ++i) {
            pos = favoritesByPosition.keyAt(i);
            updateMaxPosition(pos);
            updateMinPosition(pos);
        }
    }

    /**
     * Every error path shown reports code -1.
     */
    public interface ResultCallback<T>
    {
        void onSuccess(T data);
        void onError(int code, String error);
    }

    public interface FavoriteListener
    {
        void onAdded(FundItem fund);
        void onRemoved(FundItem fund);
    }

    /**
     * HashMap.values() is a live view in unspecified order, so later changes show through it.
     */
    public Collection<FundItem> getFavorites()
    {
        return favoritesById.values();
    }

    /**
     * Resets local state only; listeners are not told and the server is not called.
     */
    public void clear()
    {
        favoritesById.clear();
        favoritesByPosition.clear();
        maxPosition = Integer.MIN_VALUE;
        minPosition = Integer.MAX_VALUE;
    }

    /**
     * Empty task that getServiceClass names for this service.
     */
    public static class FavoriteTask extends ServiceTask
    {

        @Override
        public void onStart()
        {

        }

        @Override
        public void onTaskMessage(Message msg)
        {

        }
    }

}
