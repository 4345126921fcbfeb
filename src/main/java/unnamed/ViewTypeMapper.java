/*
 * Assigns each ItemBinder in a list an integer view type for its concrete class, numbered in order
 * of first appearance, and keeps three lookups: type per position, last position per type, and
 * class per type. updateMappings fills them for an index range. The getters call it again when
 * asked about a position or type not yet mapped.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import com.fenmero.lib_core.GSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewTypeMapper
{
	List<ItemBinder> items;
	List<Integer> itemTypes;
	/**
	 * Holds, for each type id, the index of the last item of that type scanned.
	 */
	SparseIntArray positionsByType;

	SparseArray<Class<? extends ItemBinder>> typeClasses;
    Map<Class<? extends ItemBinder>, Integer> classTypeIds;

	Context context;
	LayoutInflater inflater;
    private AdapterCallback callbacks;

    public ViewTypeMapper(Context context, List<ItemBinder> items, AdapterCallback callbacks)
	{
		this.items = items;
		this.context = context;
        this.callbacks = callbacks;

		itemTypes = new ArrayList<>();

		positionsByType = new SparseIntArray();

		typeClasses = new SparseArray<>();
		classTypeIds = new HashMap<>();
		inflater = LayoutInflater.from(context);
		if (items != null)
		{
			updateMappings(0, -1);
		}
	}

    /**
     * 更新typePosition,typeClass,itemType
     */
	public void updateMappings(int start, int end)
	{
		long lastUpd = System.currentTimeMillis();
		if (start == -1)
		{
			start = 0;
		}
		if (end == -1)
		{
			end = items.size() > 0 ? items.size() - 1 : -1;
		}
		if (items != null && items.size() > start && items.size() > end)
		{
			for (int index = start; index <= end; ++index)
			{
				ItemBinder binder = items.get(index);
				binder.setAdapterCallback(callbacks);
				binder.setViewTypeMapper(this);
				int typeIndex = typeClasses.indexOfValue(binder.getClass());

				// For classes A, B, A the ids come out 0, 1, 0, since a new class takes the
				// current class count as its id.
				int typeId = typeIndex != -1 ? typeClasses.keyAt(typeIndex) : typeClasses.size();
				if (typeIndex == -1)
				{
					typeId = typeClasses.size();
					typeClasses.put(typeId, binder.getClass());
                    classTypeIds.put(binder.getClass(),typeId);
				}
				positionsByType.put(typeId, index);
				if (itemTypes.size() > index)
				{
					itemTypes.set(index, typeId);
				}
				else
				{
					// Pads with -1 so a range that starts past the mapped end can still set its
					// own index.
					while (itemTypes.size() <= index)
					{
						itemTypes.add(-1);
					}
					itemTypes.set(index, typeId);
				}

			}
			long time = System.currentTimeMillis() - lastUpd;
			GSLog.warn("operation time:" + time + "ms, from:" + start + ", to:" + end);
		}
	}

	public int getItemType(int position)
	{
		if (itemTypes.size() <= position)
		{
			// Rescans from the last mapped position through the end of the list.
			updateMappings(itemTypes.size() - 1, -1);
		}
		return itemTypes.get(position);
	}

	public int getPositionByType(int type)
	{
		if (positionsByType.size() <= type)
		{
			updateMappings(positionsByType.size() - 1, -1);
		}
		// SparseIntArray returns 0 for a type that is still absent.
		return positionsByType.get(type);
	}

	public Class<? extends ItemBinder> getTypeClass(int key)
	{
		if (typeClasses.indexOfKey(key) == -1)
		{
			// An unknown type triggers a full rescan; a null result means no scanned item has that
			// class id.
			updateMappings(0, -1);
		}
		return typeClasses.get(key);
	}

	public List<ItemBinder> getItems()
	{
		return items;
	}

}
