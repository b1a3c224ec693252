/*
 * Hosts a ProfileFragment created with newInstance(true) in the frm container; every onCreate
 * replaces whatever fragment is already there with a new instance.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.activity.fragment.ProfileFragment;

public class ProfileActivity extends AvaaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_faraketab_profile);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ViewIds.frm, ProfileFragment.newInstance(true));
        ft.commit();
    }
}
