package com.qualerex.paas.Activity.Introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerex.paas.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class IntroThirdFragment extends Fragment {

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public IntroThirdFragment() {
		// Required empty public constructor
	}

	/**
	 * Passing false means the fragment manager, not inflate, attaches the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_intro_third, container, false);
	}

}
