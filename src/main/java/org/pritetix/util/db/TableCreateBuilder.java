/*
 * Assembles a CREATE TABLE statement. table() starts a builder, and each column method appends a
 * "name TYPE" definition in call order. build() joins those definitions and adds any UNIQUE
 * constraint. The unique variants record the column in a second list as well as in the column
 * list, so all such columns end up in one composite constraint rather than one constraint per
 * column. Names and types are concatenated as given, with no quoting.
 */
package org.pritetix.util.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a CREATE TABLE statement column by column. The columns added as unique form one composite
 * UNIQUE constraint after the column list.
 */
public class TableCreateBuilder {

    private final String table;
    private final List<String> columns = new ArrayList<String>();
    /**
     * Holds the columns from columnTextUnique and columnIntUnique in call order; together they
     * form the single UNIQUE (...) clause.
     */
    private final List<String> uniqueColumns = new ArrayList<String>();

    private TableCreateBuilder(String table) {
        this.table = table;
    }

    public static TableCreateBuilder table(String table) {
        return new TableCreateBuilder(table);
    }

    public TableCreateBuilder primaryKey(String column) {
        return column(column, "INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    public TableCreateBuilder columnText(String column) {
        return column(column, "TEXT");
    }

    public TableCreateBuilder columnInt(String column) {
        return column(column, "INTEGER");
    }

    public TableCreateBuilder columnTextNotNull(String column) {
        return column(column, "TEXT NOT NULL");
    }

    public TableCreateBuilder columnIntNotNull(String column) {
        return column(column, "INTEGER NOT NULL");
    }

    public TableCreateBuilder columnTextUnique(String column) {
        uniqueColumns.add(column);
        return columnText(column);
    }

    public TableCreateBuilder columnIntUnique(String column) {
        uniqueColumns.add(column);
        return columnInt(column);
    }

    public String build() {
        // Example: table("t").primaryKey("_id").columnTextUnique("a").columnIntUnique("b") builds
        // "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b INTEGER, UNIQUE (a,
        // b))". Nothing is cleared, so calling build again returns the same text.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        sql.append(TextUtils.join(", ", columns));
        // When no unique column was added, the clause is left out and the statement closes right
        // after the column list.
        if (!uniqueColumns.isEmpty()) {
            sql.append(", UNIQUE (").append(TextUtils.join(", ", uniqueColumns)).append(')');
        }
        return sql.append(')').toString();
    }

    private TableCreateBuilder column(String column, String definition) {
        columns.add(column + " " + definition);
        return this;
    }
}
