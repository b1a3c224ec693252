/*
 * Reads and writes the annotation rows of the session user's products in an SQLite table. The
 * public queries delegate to queryAnnotations. It builds a WHERE clause from the product id, the
 * UserSession user id as a bound argument, an optional type filter and an optional exclusion of
 * rows whose action is DELETE, then maps each row through cursorToAnnotation. Highlights are
 * stored as type 0 and notes as type 1. Every method that touches the database calls openDatabase
 * first and releaseDatabase after closing its cursor.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.shop.Annotation;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AnnotationDao extends DatabaseRepositoryBase {
    /**
     * A type of -1 adds no type filter. Example: productId 42, type 1 and includeDeleted false
     * give product_id=42 AND user_id=? AND type=1 AND action NOT LIKE 'DELETE'. Rows are ordered
     * by page, and an empty result yields an empty list.
     */
    private List queryAnnotations(long productId, int type, boolean includeDeleted) {
        openDatabase();

        List annotations = new ArrayList();

        String[] columns = {"id", "product_id", "hash_code", "user_id", "page", "annot_start", "annot_end", "annot_text", "sentence", "selection_text", "type", "state", "action"};

        String criteria = "product_id=" + productId + " AND user_id=?";

        if (type != - 1) {
            criteria += " AND type=" + type;
        }

        if (!includeDeleted) {
            criteria += " AND action NOT LIKE 'DELETE'";
        }

        // Only the user id is bound as an argument, while the product id and type are inlined as
        // numbers.
        Cursor cursor = database.query("annotation", columns, criteria, new String[]{UserSession.getUserId()}, null, null, "page");

        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Annotation annotation = cursorToAnnotation(cursor);
            annotations.add(annotation);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return annotations;
    }

    /**
     * New rows always start with state 0 and action ADD, whatever the passed object holds. The
     * type comes from the caller, not from annotation.type, and the id is left for the database to
     * assign.
     */
    private void insertAnnotation(Annotation annotation, int type) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("product_id", annotation.productId);
        values.put("user_id", annotation.userId);
        values.put("hash_code", annotation.hashCode);
        values.put("type", type);
        values.put("page", annotation.page);
        values.put("annot_start", annotation.annotStart);
        values.put("annot_end", annotation.annotEnd);
        values.put("annot_text", annotation.annotText);
        values.put("sentence", annotation.sentence);
        values.put("selection_text", annotation.selectionText);
        values.put("state", Integer.valueOf(0));
        values.put("action", "ADD");

        database.insert("annotation", null, values);

        releaseDatabase();
    }

    /**
     * Looks up columns by name, so the query must select each of them. The state column is
     * selected but not read here.
     */
    private Annotation cursorToAnnotation(Cursor cursor) {
        Annotation annotation = new Annotation();

        int idIndex = cursor.getColumnIndex("id");
        int productIdIndex = cursor.getColumnIndex("product_id");
        int hashCodeIndex = cursor.getColumnIndex("hash_code");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int pageIndex = cursor.getColumnIndex("page");
        int startIndex = cursor.getColumnIndex("annot_start");
        int endIndex = cursor.getColumnIndex("annot_end");
        int textIndex = cursor.getColumnIndex("annot_text");
        int sentenceIndex = cursor.getColumnIndex("sentence");
        int selectionIndex = cursor.getColumnIndex("selection_text");
        int typeIndex = cursor.getColumnIndex("type");
        int actionIndex = cursor.getColumnIndex("action");

        annotation.id = cursor.getInt(idIndex);
        annotation.productId = cursor.getLong(productIdIndex);
        annotation.hashCode  = cursor.getString(hashCodeIndex);
        annotation.userId = cursor.getString(userIdIndex);
        annotation.page = cursor.getInt(pageIndex);
        annotation.annotStart = cursor.getInt(startIndex);
        annotation.annotEnd = cursor.getInt(endIndex);
        annotation.annotText = cursor.getString(textIndex);
        annotation.sentence = cursor.getInt(sentenceIndex);
        annotation.selectionText = cursor.getString(selectionIndex);
        annotation.type = cursor.getInt(typeIndex);
        annotation.action = cursor.getString(actionIndex);

        return annotation;
    }

    public AnnotationDao() {
    }

    /**
     * Removes every annotation of the product for the session user, including rows marked DELETE.
     */
    public void deleteByProduct(long productId) {
        openDatabase();

        String criteria = "product_id=" + productId + " AND user_id=?";

        database.delete("annotation", criteria, new String[]{UserSession.getUserId()});

        releaseDatabase();
    }

    /**
     * Matches on the hash code alone, for any user.
     */
    public void deleteByHashCode(String hashCode) {
        openDatabase();

        String criteria =  "hash_code=?";

        database.delete("annotation", criteria, new String[]{hashCode});

        releaseDatabase();
    }

    /**
     * True when at least one row has this hash code. The loop keeps only the last mapped row, and
     * the id column is passed as the group-by clause.
     */
    public boolean existsByHashCode(String hashCode) {
        openDatabase();

        String[] columns = {"id", "product_id", "hash_code", "user_id", "page", "annot_start", "annot_end", "annot_text", "sentence", "selection_text", "type", "state", "action"};

        String criteria = "hash_code=?";

        Cursor cursor = database.query("annotation", columns, criteria, new String[]{hashCode}, "id", null, null);

        cursor.moveToFirst();

        Annotation annotation = null;

        while (!cursor.isAfterLast()) {
            annotation = cursorToAnnotation(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return annotation != null;
    }

    /**
     * A type of -1 returns highlights and notes together, with deleted rows kept only when
     * includeDeleted is true.
     */
    public List getAnnotations(long productId, boolean includeDeleted) {
        return queryAnnotations(productId, -1, includeDeleted);
    }

    /**
     * Type 0, excluding rows whose action is DELETE.
     */
    public List getHighlights(long productId) {
        return queryAnnotations(productId, 0, false);
    }

    /**
     * Type 1, excluding rows whose action is DELETE.
     */
    public List getNotes(long productId) {
        return queryAnnotations(productId, 1, false);
    }

    public void addHighlight(Annotation highlight) {
        insertAnnotation(highlight, 0);
    }

    public void addNote(Annotation note) {
        insertAnnotation(note, 1);
    }

    /**
     * Rewrites the row whose id equals annotation.id and returns the number of rows changed, 0
     * when no id matches. State is reset to 0, action is copied from the object, and the type
     * column is not written.
     */
    public int updateAnnotation(Annotation annotation) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("product_id", annotation.productId);
        values.put("user_id", annotation.userId);
        values.put("hash_code", annotation.hashCode);
        values.put("page", Integer.valueOf(annotation.page));
        values.put("annot_start", annotation.annotStart);
        values.put("annot_end", annotation.annotEnd);
        values.put("annot_text", annotation.annotText);
        values.put("sentence", annotation.sentence);
        values.put("selection_text", annotation.selectionText);
        values.put("state", Integer.valueOf(0));
        values.put("action", annotation.action);

        // The id is inlined, so the update passes no selection arguments.
        String criteria = "id=" + annotation.id;

        int rows = database.update("annotation", values, criteria, null);

        releaseDatabase();

        return rows;
    }
}
