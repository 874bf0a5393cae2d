/*
 * Supplies a fragment whose view is inflated from the fragment_onion layout without attaching it
 * to the container, since the fragment manager attaches it.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnionFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_onion, container, false);	
		return v;
	}
}
