/*
 * Base fragment whose isAllowed check answers false unless overridden.
 */
package com.taldedor.player.activity.fragment;

import androidx.fragment.app.Fragment;

public class AvaaFragment extends Fragment {
    /**
     * @return false by default
     */
    public boolean isAllowed() {
        return false;
    }
}
