/*
 * Click handler that deletes the category with the stored id through LibraryCategoryDao, then
 * rebuilds the given shelf through refreshShelf.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dao.LibraryCategoryDao;

class CategoryDeleteListener implements View.OnClickListener {
    final ShelfActivity activity;
    final int categoryId;

    CategoryDeleteListener(ShelfActivity activity, int categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public void onClick(View v) {
        new LibraryCategoryDao().deleteCategory(categoryId);
        activity.refreshShelf();
    }

}
