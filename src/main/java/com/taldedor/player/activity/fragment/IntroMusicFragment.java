/*
 * Inflates the intro music page and sets the IRANYekanMobileMedium font across its whole view
 * tree.
 */
package com.taldedor.player.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.ArabicText;

import app.res.LayoutIds;

public class IntroMusicFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(LayoutIds.frg_intro_music, container, false);
        ArabicText.fixViewTree(rootView, "IRANYekanMobileMedium.ttf");
        return rootView;
    }
}
