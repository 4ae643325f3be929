/*
 * An empty fragment that only forwards onCreate to its superclass and builds no view.
 */
package com.dalrivia.didi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaojiaNotTaiBaoFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
