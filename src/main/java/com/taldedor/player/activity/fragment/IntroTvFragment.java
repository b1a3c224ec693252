/*
 * Inflates the TV introduction panel from its layout and returns it as the fragment's view, with
 * no state or listeners.
 */
package com.taldedor.player.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.LayoutIds;
import app.util.ArabicText;

/**
 * پنل معرفی بخش تی وی
 */
public class IntroTvFragment extends Fragment {

	/**
	 * load all views
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(LayoutIds.frg_intro_tv, container, false);
		// Applies the named font file to the whole inflated tree before it is shown.
		ArabicText.fixViewTree(layout, "IRANYekanMobileMedium.ttf");
		return layout;
	}

}
