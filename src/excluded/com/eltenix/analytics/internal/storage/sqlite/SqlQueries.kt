/*
 * Turns EventParam lists into SQLite selection text with a matching argument list, and reads
 * cursor rows back into EventParam lists. One shared QueryBuilder instance is exposed through the
 * companion object. appendCondition extends a StringBuilder and an argument list owned by the
 * caller, adding one argument for each condition it appends so that text and arguments stay paired
 * by position. buildWhereClause makes a plain equality clause whose values the caller supplies
 * separately. readParams reads only the cursor's current row, so the caller must position the
 * cursor before calling it.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import com.eltenix.analytics.internal.storage.EventParam

/**
 *     Helper for query building
 */
internal class SqlQueries {

    companion object {
        /**
         * Exposes the shared builder to Java callers as a static field of SqlQueries rather than
         * through a getter.
         */
        @JvmField
        val builder = QueryBuilder()
    }

    internal class QueryBuilder {

        /**
         *    Adds numeric comparison condition in [selectionBuilder]
         *    and its corresponding value to [selectionArgsList]
         *    based on the provided [removerPattern]
         */
        private fun appendNumericArg(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: SqlParamPattern
        ) {
            // " and " goes in only when conditions are already present, so an empty builder gets
            // no leading connector; the caller may pass in a builder that already holds
            // conditions.
            if (selectionBuilder.isNotEmpty()) {
                selectionBuilder.append(" and ")
            }
            selectionBuilder.append(
                "${param.name}${removerPattern.text}")
            // Numbers become argument text through toString, for example LongValue(42) adds "42"
            // and DoubleValue(0.5) adds "0.5".
            when (val value = param.value) {
                is SqlValue.IntValue -> selectionArgsList.add(value.value.toString())
                is SqlValue.LongValue -> selectionArgsList.add(value.value.toString())
                is SqlValue.DoubleValue -> selectionArgsList.add(value.value.toString())
            }
        }

        /**
         *    Appends a condition to the [selectionBuilder]
         *    and its corresponding value to [selectionArgsList]
         *    using the [removerPattern] to determine the appropriate SQL operator
         */
        internal fun appendCondition(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: SqlParamPattern
        ) {
            // For IntValue, LongValue, DoubleValue, BooleanValue, StringOrNullValue and
            // StringValue, appends one condition and exactly one argument.
            when (val value = param.value) {
                is SqlValue.IntValue, is SqlValue.LongValue, is SqlValue.DoubleValue -> {
                    appendNumericArg(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is SqlValue.BooleanValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append("${param.name}${removerPattern.text}")
                    // Booleans are passed as "1" or "0", which matches readParams reading 1 back
                    // as true.
                    selectionArgsList.add(if (value.value) "1" else "0")
                }
                is SqlValue.StringOrNullValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    //todo переделать это дублирование
                    if (!selectionBuilder.contains("LIKE"))
                        // The first string condition in the selection, found by checking that the
                        // builder text does not yet contain "LIKE", is matched with LIKE. Every
                        // later string condition uses removerPattern instead.
                        selectionBuilder.append("${param.name} LIKE ?")
                    else {
                        selectionBuilder.append("${param.name}${removerPattern.text}")
                    }
                    // The argument may be null, which is why the argument list allows null
                    // entries.
                    selectionArgsList.add(value.value)
                }
                is SqlValue.StringValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    if (!selectionBuilder.contains("LIKE"))
                        selectionBuilder.append("${param.name} LIKE ?")
                    else {
                        selectionBuilder.append("${param.name}${removerPattern.text}")
                    }
                    selectionArgsList.add(value.value)
                }
            }
        }

        /**
         *  Builds a where SQLite clause compatible with [android.database.sqlite.SQLiteDatabase]
         *  Works only for exact matches
         */
        internal fun List<EventParam>.buildWhereClause(): String? {

            // An empty list gives null, which SQLiteDatabase treats as having no WHERE filter, so
            // every row matches.
            if (isEmpty()) return null

            val selectionBuilder = StringBuilder()
            for (param in this) {
                if (selectionBuilder.isNotEmpty()) {
                    selectionBuilder.append(" and ")
                }
                // For example, params named id and type give "id = ? and type = ?". No values are
                // collected here, so the caller must pass the arguments in the same order as this
                // list.
                selectionBuilder.append("${param.name} = ?")
            }
            return selectionBuilder.toString()
        }

        /**
         *     Reads [EventParam]'s list from the [cursor] using [columns]
         */
        internal fun readParams(cursor: Cursor, columns: List<ColumnDef>): List<EventParam> {
            // One EventParam is produced per entry in columns, in the same order as columns, each
            // named after its column.
            val params = mutableListOf<EventParam>()
            columns.forEach { column ->
                val param: EventParam = when (column.type) {
                    is IntColumnType -> {
                        val value = cursor.getInt(
                            cursor.getColumnIndex(
                                column.name
                            )
                        )
                        EventParam(
                            column.name,
                            SqlValue.IntValue(value)
                        )
                    }
                    is LongColumnType -> {
                        val value = cursor.getLong(
                            cursor.getColumnIndex(
                                column.name
                            )
                        )
                        EventParam(
                            column.name,
                            SqlValue.LongValue(value)
                        )
                    }
                    is BooleanColumnType -> {
                        val value = cursor.getInt(
                            cursor.getColumnIndex(
                                column.name
                            )
                        )
                        // Only a stored 1 reads as true. A stored 0, or any other number such as
                        // 2, reads as false.
                        EventParam(
                            column.name,
                            SqlValue.BooleanValue(value == 1)
                        )
                    }
                    is StringColumnType -> {
                        val value = cursor.getString(
                            cursor.getColumnIndex(
                                column.name
                            )
                        )
                        EventParam(
                            column.name,
                            SqlValue.StringValue(value)
                        )
                    }
                    is LongOrNullColumnType -> {
                        // isNull is checked before reading, so a SQL NULL becomes a null value
                        // rather than a number.
                        val columnIndex = cursor.getColumnIndex(column.name)

                        val value = if (cursor.isNull(columnIndex)) {
                            null
                        } else {
                            cursor.getLong(columnIndex)
                        }

                        EventParam(
                            column.name,
                            SqlValue.LongOrNullValue(value)
                        )
                    }
                    is NullableStringColumnType -> {
                        val columnIndex = cursor.getColumnIndex(column.name)

                        // Same NULL check as for longs, so an empty cell is kept as
                        // StringOrNullValue(null).
                        val value = if (cursor.isNull(columnIndex)) {
                            null
                        } else {
                            cursor.getString(columnIndex)
                        }

                        EventParam(
                            column.name,
                            SqlValue.StringOrNullValue(value)
                        )
                    }
                }
                params.add(param)
            }
            return params
        }
    }
}
