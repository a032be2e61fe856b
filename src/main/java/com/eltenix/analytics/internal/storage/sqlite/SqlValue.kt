/*
 * Wraps a value that is bound to or read from a SQLite column in a typed variant. Separate OrNull
 * variants exist for columns that may hold NULL.
 */
package com.eltenix.analytics.internal.storage.sqlite

sealed class SqlValue {
    /**
     * Each toString override prints a short tag and the value, for example IntValue(3) prints
     * "Int(anInt=3)".
     */
    data class IntValue(val value: Int) : SqlValue() {
        override fun toString() = "Int(anInt=$value)"
    }
    data class LongValue(val value: Long) : SqlValue() {
        override fun toString() = "Long(aLong=$value)"
    }
    /**
     * DoubleValue, IntOrNullValue and DoubleOrNullValue hold var values, so the value can change
     * after creation, and their equals and hashCode results change with it.
     */
    data class DoubleValue(var value: Double) : SqlValue() {
        override fun toString() = "Double(aDouble=$value)"
    }
    data class BooleanValue(val value: Boolean) : SqlValue() {
        override fun toString() = "Boolean(aBoolean=$value)"
    }
    data class IntOrNullValue(var value: Int?) : SqlValue() {
        override fun toString() = "IntOrNull(anInt=$value)"
    }
    data class LongOrNullValue(val value: Long?) : SqlValue() {
        override fun toString() = "LongOrNull(aLong=$value)"
    }
    data class DoubleOrNullValue(var value: Double?) : SqlValue() {
        override fun toString() = "DoubleOrNull(aDouble=$value)"
    }
    data class StringValue(val value: String) : SqlValue() {
        override fun toString() = "String(string=$value)"
    }
    data class StringOrNullValue(val value: String?) : SqlValue() {
        override fun toString() = "StringOrNull(string=$value)"
    }
}
