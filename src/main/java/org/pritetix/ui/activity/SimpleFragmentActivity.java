package org.pritetix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import gov.bbg.rfa.R;

/**
 * Abstract Base Activity class that contains the logic to manage a single Fragment. By following
 * this pattern, one can encapsulate the UI somewhat.
 * 
 * T should be the base fragment type the activity will manage
 */
public abstract class SimpleFragmentActivity<T extends Fragment> 
extends CustomActionbarActivity 
{
	private T mainFragment;
	private Fragment headerFragment;
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		setContentView(R.layout.a_fragment);
		
		// Fragments are looked up by tag first, so after recreation the restored ones are reused
		// instead of added again. The cast is unchecked, so the "mainFragment" tag must only ever
		// hold a T.
		mainFragment = (T)getSupportFragmentManager().findFragmentByTag("mainFragment");
		headerFragment = getSupportFragmentManager().findFragmentByTag("headerFragment");

		boolean addMainFragment = false;
		if (mainFragment == null) {
			mainFragment = newFragment();
			addMainFragment = true;
		}
		
		boolean addHeaderFragment = false;
		// When showHeaderFragment returns true, newHeaderFragment must return a non-null fragment,
		// because it is added to a_fragment_header.
		if (showHeaderFragment() && headerFragment == null) {
			headerFragment = newHeaderFragment();
			addHeaderFragment = true;
		}
		// Both additions go into one transaction, which is committed only when something new was
		// created.
		if (addMainFragment || addHeaderFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (addMainFragment) {
				transaction.add(R.id.a_fragment_main, mainFragment, "mainFragment");
			}
			if (addHeaderFragment) {
				transaction.add(R.id.a_fragment_header, headerFragment, "headerFragment");
			}
			transaction.commit();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Null before onCreate has run; afterwards it holds the restored or newly created fragment.
	 */
	public T getFragment() {
		return mainFragment;
	};

	/**
	 * Subclasses must provide an instance of the type T to be
	 * created by this activity
	 */
	abstract protected T newFragment(); 
	
	/**
	 * Subclasses may provide an instance of Fragment header
	 */
	protected Fragment newHeaderFragment() {
		return null; 
	}

	/**
	 * Subclasses may override this to return true if this activity should
	 * also show a header fragment besides the contained fragment
	 */
	protected boolean showHeaderFragment() { 
		return false; 
	}
	
	/**
	 * Null unless showHeaderFragment returns true, or unless a header fragment was restored by
	 * tag.
	 */
	public Fragment getHeaderFragment() {
		return headerFragment;
	}	
}
