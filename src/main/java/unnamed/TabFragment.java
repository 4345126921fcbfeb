/*
 * A BaseFragment for tab pages whose lifecycle overrides only call through to the base, with
 * prepareData as an empty hook.
 */
package unnamed;

import android.os.Bundle;

public class TabFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void prepareData() {

	}

}
