/*
 * Hosts a ShopFragment opened at a zero-based tab index taken from the launch intent: "tabIndex"
 * (default 1) or, failing that, the numeric string extra "id", each minus one, e.g. tabIndex 3
 * opens index 2. With neither extra an empty transaction is committed, and a non-numeric "id"
 * throws NumberFormatException.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.activity.fragment.ShopFragment;

public class ShopActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_shop);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getIntent().hasExtra("tabIndex")) {
            transaction.replace(ViewIds.frameLayotut
                    , ShopFragment.newInstance(getIntent().getIntExtra("tabIndex", 1) - 1, true));
        } else if (getIntent().hasExtra("id")) {
            transaction.replace(ViewIds.frameLayotut
                    , ShopFragment.newInstance(Integer.parseInt(getIntent().getStringExtra("id")) - 1, true));
        }
        transaction.commit();
    }

}
