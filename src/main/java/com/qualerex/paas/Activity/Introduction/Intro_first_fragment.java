/*
 * Inflates the fragment_intro_first layout as this page's view, passing false so the ViewPager,
 * not the inflater, attaches it to the container.
 */
package com.qualerex.paas.Activity.Introduction;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerex.paas.R;

public class Intro_first_fragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intro_first, container, false);
	}
}
