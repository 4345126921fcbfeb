/*
 * Context wrapper that answers layout inflater requests with one lazily built
 * StatisticLayoutInflater. That inflater is cloned from the base context's inflater and bound to
 * this wrapper, and it is reused on later calls. Every other service name passes through
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

public class InflaterContextWrapper extends ContextWrapper {

	private StatisticLayoutInflater inflater;

	public InflaterContextWrapper(Context base) {
		super(base);
	}

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new StatisticLayoutInflater(LayoutInflater.from(getBaseContext())
						.cloneInContext(this), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}
}
