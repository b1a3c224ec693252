/*
 * A LinearLayout that keeps one checked item among the Checkable views inside it, including ones
 * nested in child ViewGroups present when they are added. Each addView passes the child to
 * registerView, which collects Checkables and gives each a click listener that checks it, unchecks
 * every other registered one, records its id and notifies the listener. check(id) changes buttons
 * through findViewById, and checkedId holds -1 when nothing is checked.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

public class RadioGroup extends LinearLayout {

    /**
     * Registered Checkables in registration order; registering the same view twice adds a second
     * entry.
     */
    private ArrayList<Checkable> checkables = new ArrayList<>();
    /**
     * -1 means no selection; check(-1) clears the current one.
     */
    private int checkedId = -1;
    private OnCheckedChangeListener listener;

    public RadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        registerView(child);
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId);
    }

    public int getCheckedId() {
        return checkedId;
    }

    private void setButtonChecked(int checkedId, boolean check) {
        // Only RadioButton children are changed here; other registered Checkable types keep their
        // state when check() is called.
        View v = findViewById(checkedId);
        if(v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(check);
        }
    }

    private void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
        if(listener != null) {
            listener.onCheckedChanged(this, checkedId);
        }
    }

    public void check(int id) {
        // Re-checking the current id returns without notifying; check(-1) always falls through, so
        // it notifies even when nothing was checked.
        if(id != -1 && (id == checkedId)) {
            return;
        }

        if(checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        if(id != -1) {
            setButtonChecked(id, true);
        }

        // The listener runs after the button states have already been updated.
        setCheckedId(id);
    }

    public void registerView(View v) {
        if(v instanceof Checkable) {
            checkables.add((Checkable) v);

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already checked view still calls setCheckedId, so the listener
                    // fires again with the same id.
                    for(int i=0; i<checkables.size(); i++) {
                        Checkable currentCb = checkables.get(i);
                        if(currentCb == v) {
                            currentCb.setChecked(true);
                            setCheckedId(v.getId());
                        } else {
                            currentCb.setChecked(false);
                        }
                    }
                }
            });
        } else if(v instanceof ViewGroup) {
            registerChildren((ViewGroup) v);
        }
    }

    public void registerChildren(ViewGroup v) {
        for(int i=0; i<v.getChildCount(); i++) {
            registerView(v.getChildAt(i));
        }
    }

}
