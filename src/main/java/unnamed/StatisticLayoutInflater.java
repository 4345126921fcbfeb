/*
 * Layout inflater that builds each view by name, then tags it from the View styleable entries at
 * indices 7 and 8 and installs AccessibilityStatDelegate. A dotted name is split into package and
 * class. When that yields no view, the private constructor-args context is swapped by reflection
 * and the creation retried. A plain name is tried against the android.widget, android.view and
 * android.webkit prefixes in order.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;

import java.lang.reflect.Field;

public class StatisticLayoutInflater extends LayoutInflater {

	private static final String[] WIDGET_PACKAGE_PREFIXES = new String[] { "android.widget.",
			"android.view.", "android.webkit." };

	public StatisticLayoutInflater(LayoutInflater original, Context newContext) {
		super(original, newContext);
		init();
	}

	private void init() {
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		// Clones stay StatisticLayoutInflater, so inflaters derived from this one keep tagging
		// views.
		return new StatisticLayoutInflater(this, newContext);
	}

	@Override
	public View onCreateView(View parent, String name, AttributeSet attrs)
			throws ClassNotFoundException {
		View view = createViewFromName(name, getContext(), attrs);
		if (view != null) {
			applyStatisticTags(view, attrs);
		}
		return view;
	}

	@Override
	public View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		View view = createViewFromName(name, getContext(), attrs);
		if (view != null) {
			applyStatisticTags(view, attrs);
		}
		return view;
	}

	private void applyStatisticTags(View view, AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.View);

		// A missing description leaves its tag unset, and a missing enable value defaults to true.
		String description = a.getString(7);
		boolean enabled = a.getBoolean(8, true);
		a.recycle();
		if (description != null) {
			view.setTag(R.id.statistic_descrption_key, description);
		}
		// The enable tag is true only when StatisticSwitch is not disabled app-wide and the
		// attribute allows it.
		view.setTag(R.id.statistic_enable_key, !StatisticSwitch.isDisabled(GeziApplicationLike.getAppContext()) && enabled);
		view.setAccessibilityDelegate(AccessibilityStatDelegate.getInstance());
	}

	private View createViewFromName(String name, Context context, AttributeSet attrs) {
		// Holds one past the last dot, so 0 means no dot. For example, "a.b.C" gives 4, package
		// "a.b." and class "C".
		int lastDotIndex = name.lastIndexOf(".") + 1;
		View view = null;
		if (lastDotIndex != 0) {
			String packageName = name.substring(0, lastDotIndex);
			String clsName = name.substring(lastDotIndex, name.length());

			try {
				view = createView(clsName, packageName, attrs);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (view == null) {
				// retry with the constructor context replaced by this inflater's context
				Field field = null;
				try {
					field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				if (field != null) {
					Object[] objs = null;
					try {
						field.setAccessible(true);
						objs = (Object[]) field.get(this);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (objs != null) {
						// Slot 0 of mConstructorArgs is the Context handed to view constructors.
						objs[0] = getContext();
						try {
							field.set(this, objs);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						try {
							// The retry passes the full name with a null prefix.
							view = createView(name, null, attrs);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

					return view;
				}
			}
		} else {
			// The first prefix that yields a view wins. A class missing under one prefix is logged
			// and the next prefix is tried; if none match, the result is null.
			for (String prefix : WIDGET_PACKAGE_PREFIXES) {
				try {
					view = createView(name, prefix, attrs);
					if (view != null) {
						return view;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return view;
	}
}
