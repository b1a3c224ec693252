/*
 * Stores library categories in an SQLite table with an _id, a name and two text columns mapped to
 * LabelledValue.value and label. insertCategory writes only the name and returns the id from the
 * insert, and updateCategory later fills the two list columns. Readers map rows through
 * cursorToCategory, and every method identifies rows by the inlined _id.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.shop.LabelledValue;

import java.util.ArrayList;

public class LibraryCategoryDao extends DatabaseRepositoryBase {

    /**
     * Looks up columns by name, and getColumnIndex returns -1 for a column the query did not
     * select.
     */
    private LabelledValue cursorToCategory(Cursor cursor ) {
        LabelledValue libraryCategory = new LabelledValue();

        int idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");
        int valueIndex = cursor.getColumnIndex("product_list_id");
        int labelIndex = cursor.getColumnIndex("product_list_abn");

        libraryCategory.id = cursor.getInt(idIndex);
        libraryCategory.name = cursor.getString(nameIndex);
        libraryCategory.value  = cursor.getString(valueIndex);
        libraryCategory.label  = cursor.getString(labelIndex);

        return libraryCategory;
    }

    public LibraryCategoryDao() {
    }

    /**
     * Deletes by _id, and an id with no row deletes nothing.
     */
    public void deleteCategory(int id) {
        openDatabase();

        String criteria = "_id=" + id;

        database.delete("library_category", criteria, null);
    }

    /**
     * Returns the first row with this id, or null when moveToFirst finds none.
     */
    public LabelledValue getCategory(int id) {
        openDatabase();

        String[] columns = {"_id", "name", "product_list_id", "product_list_abn"};

        String criteria = "_id=" + id;

        Cursor cursor = database.query("library_category", columns, criteria, null, null, null, null);

        LabelledValue libraryCategory = null;

        if (cursor.moveToFirst()) {
            libraryCategory = cursorToCategory(cursor);
        }

        cursor.close();

        releaseDatabase();

        return libraryCategory;
    }

    /**
     * Uses no selection or ordering, so rows come back in the database's own order. An empty table
     * yields an empty list.
     */
    public ArrayList getAllCategories() {
        openDatabase();

        ArrayList list = new ArrayList();

        String[] columns = {"_id", "name", "product_list_id", "product_list_abn"};

        Cursor cursor = database.query("library_category", columns, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            list.add(cursorToCategory(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return list;
    }

    /**
     * Only name is set here, so product_list_id and product_list_abn stay unset until
     * updateCategory writes them.
     */
    public long insertCategory(String categoryName) {
        long id;

        openDatabase();

        ContentValues values = new ContentValues();

        values.put("name", categoryName);

        id = database.insert("library_category", null, values);

        releaseDatabase();

        return id;
    }

    /**
     * Writes all three fields to the row whose _id is category.id, so a null value or label
     * overwrites the stored text with NULL.
     */
    public void updateCategory(LabelledValue category) {
        openDatabase();

        ContentValues values = new ContentValues();

        values.put("name", category.name);
        values.put("product_list_id", category.value);
        values.put("product_list_abn", category.label);

        String criteria = "_id=" + category.id;

        database.update("library_category", values, criteria, null);

        releaseDatabase();
    }

    /**
     * Changes only the name and leaves the two list columns as they are.
     */
    public void updateCategoryName(String name, int id) {
        openDatabase();

        ContentValues values = new ContentValues();

        values.put("name", name);
        String criteria = "_id=" + id;

        database.update("library_category", values, criteria, null);
    }
}
