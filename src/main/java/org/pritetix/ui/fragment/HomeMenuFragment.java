/*
 * Shows no content of its own and only registers that it contributes options menu items to its
 * host.
 */
package org.pritetix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class HomeMenuFragment extends Fragment {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
	}

}
