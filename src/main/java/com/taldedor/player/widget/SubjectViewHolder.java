/*
 * Builds the row view for each Category node in a TreeView and rotates the row's arrow indicator
 * when the node is toggled. createNodeView inflates a row layout, then colours, pads and sizes it
 * by the node's depth. The indicator field is overwritten by every createNodeView call, so toggle
 * animates the most recently built row and needs createNodeView to have run first.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.shop.Category;

import app.util.ArabicText;
import app.util.DisplayUtils;

public class SubjectViewHolder extends TreeView.TreeNodeViewHolder {
    private ImageView imgIndicator;

    public SubjectViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeView treeView, Object value) {
        return createNodeView(treeView, (Category) value);
    }

    @Override
    public void toggle(boolean b) {
        if (b) {
            // Rotates to 270 degrees when true and back to the initial 90 degrees when false, over
            // 500 ms.
            imgIndicator.animate().rotation(270).setDuration(500).start();
        } else {
            imgIndicator.animate().rotation(90).setDuration(500).start();
        }
    }

    public View createNodeView(TreeView treeView, Category subject) {

        View v = LayoutInflater.from(context).inflate(LayoutIds.row_subjects, null, false);
        TextView txtSubject = (TextView) v.findViewById(ViewIds.txtSubject);
        View divider = v.findViewById(ViewIds.divider);
        imgIndicator = (ImageView) v.findViewById(ViewIds.imgIndicator);
        LinearLayout lytRowParent = (LinearLayout) v.findViewById(ViewIds.lytRowParent);

        imgIndicator.setRotation(90);
        txtSubject.setText(subject.name);

        // Depth is counted from zero, so a tree level of 1 gives level 0.
        int level = treeView.getLevel() - 1;

        // Level 0 uses gray_bg, level 1 gray_bg_light and any deeper level White.
        lytRowParent.setBackgroundColor(ContextCompat.getColor(context,
                (level == 0) ? ColorIds.gray_bg : (level == 1) ? ColorIds.gray_bg_light : ColorIds.White
        ));
        // Each level indents both sides by 35dp, so level 2 gets 70dp on the left and the right.
        lytRowParent.setPadding(level * DisplayUtils.dpToPx(35), 0, level * DisplayUtils.dpToPx(35), 0);
        // Text shrinks by 2sp per level and never goes below 10sp: level 0 gives 16, level 2 gives
        // 12, level 4 gives 10.
        txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(10, 16 - (level * 2)));
        // The row text's height is three times the text size in pixels, truncated to an int before
        // multiplying.
        txtSubject.getLayoutParams().height = (int) txtSubject.getTextSize() * 3;

        TypedValue selectable = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectable, true);
        // View.setForeground needs API 23, so older devices get no selectable foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lytRowParent.setForeground(ContextCompat.getDrawable(context, selectable.resourceId));
        }
        lytRowParent.setClickable(false);

        if(treeView.isLeaf()) {
            // INVISIBLE rather than GONE keeps the space, so leaf rows line up with expandable
            // rows.
            imgIndicator.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
        }

        // Runs last so it works on the finished view tree with its text already set.
        ArabicText.fixViewTree(v, "IRANYekanMobileRegular.ttf");
        return v;
    }

}
