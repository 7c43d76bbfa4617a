/*
 * Callers set the table, chain where, whereEquals and map, then end with query, querySingleRow,
 * update or delete. Those calls read the collected state without clearing it, so a builder used
 * twice keeps its earlier clauses and arguments.
 */
package org.pritetix.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, selection and projection of one SQLite query, update or delete step by step.
 * Where clauses are joined with AND and every value is bound as a selection argument. A mapped
 * column in the projection is replaced by its SQL expression aliased to the column name.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();
    private final Map<String, String> projectionMap = new HashMap<String, String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        // A null or empty clause is skipped along with its arguments, so the argument list stays
        // matched to the ? placeholders.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Wrapping each clause keeps an OR inside it from spreading: where("a=? OR b=?") then
        // whereEquals("c", x) gives "(a=? OR b=?) AND (c=?)".
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public SelectionBuilder whereEquals(String column, String value) {
        return where(column + "=?", value);
    }

    public SelectionBuilder map(String column, String sql) {
        // map("n", "SELECT COUNT(*) FROM t") stores "(SELECT COUNT(*) FROM t) AS n", which
        // mapColumns puts in place of n.
        projectionMap.put(column, "(" + sql + ") AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, orderBy, null);
    }

    public Cursor querySingleRow(SQLiteDatabase db, String[] columns, String orderBy) {
        // The limit string "1" returns at most one row.
        return query(db, columns, orderBy, "1");
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private Cursor query(SQLiteDatabase db, String[] columns, String orderBy, String limit) {
        return db.query(table, mapColumns(columns), getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = projectionMap.get(columns[i]);
            // Columns without a mapping pass through unchanged; a null projection stays null,
            // which selects every column.
            mapped[i] = target != null ? target : columns[i];
        }
        return mapped;
    }

    private String getSelection() {
        // With no clauses the selection is null, so there is no WHERE and update or delete touches
        // every row of the table.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] getSelectionArgs() {
        // Always an array, empty when no clause had arguments.
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
