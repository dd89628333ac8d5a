package com.nornetia.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nornetia.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds the table and the selection (WHERE clause with bound arguments) of a query, update or
 * delete step by step. Every where() is ANDed with the previous ones; values always go in the
 * arguments, never in the SQL text.
 */
public class SelectionBuilder {
    private static final String TAG = LogUtils.makeLogTag(SelectionBuilder.class);

    /**
     * Stays null until table(); query, update and delete throw until it is set.
     */
    private String mTable = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    /**
     * Resets the builder, so it can be used again.
     */
    public SelectionBuilder reset() {
        mTable = null;
        mSelection.setLength(0);
        mSelectionArgs.clear();
        return this;
    }

    /**
     * Appends a clause, ANDed with the clauses already given. An empty clause is ignored, but then
     * it must not come with arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            // Arguments without a clause would be bound to the "?" of later clauses and shift them
            // all.
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }

        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }

        // The parentheses keep an OR inside one clause grouped. For example, "a=? OR b=?" then
        // "c=?" gives "(a=? OR b=?) AND (c=?)".
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in clause order, which is the order of the "?" in the
            // selection.
            Collections.addAll(mSelectionArgs, selectionArgs);
        }

        return this;
    }

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        // A new array on each call, so callers may change it.
        return mSelectionArgs.toArray(new String[0]);
    }

    /**
     * Runs the query on the table with the selection built so far.
     */
    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        assertTable();
        LogUtils.LOGD(TAG, "query(columns=" + Arrays.toString(columns) + ", distinct=" + distinct + ") " + this);
        // With no where() given the selection is empty and every row of the table matches. On
        // delete() that removes all rows.
        return db.query(distinct, mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, false, columns, orderBy, null);
    }

    /**
     * Updates the rows matching the selection built so far.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        LogUtils.LOGD(TAG, "update() " + this);
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    /**
     * Deletes the rows matching the selection built so far.
     */
    public int delete(SQLiteDatabase db) {
        assertTable();
        LogUtils.LOGD(TAG, "delete() " + this);
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + getSelection()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }
}
