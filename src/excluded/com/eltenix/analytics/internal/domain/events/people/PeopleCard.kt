/*
 * Holds a user's people properties and change flags as one stored row. toList serializes the
 * properties map through PropertiesSerializer into the json column and writes changedKeys as a
 * JSON array string. The nested column class defines the matching table, with "_id" first.
 * updateData merges named values back into the scalar fields and changedKeys. As a data class,
 * equality and hashing come from all seven constructor properties.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumnType
import com.eltenix.analytics.internal.storage.sqlite.ColumnDef
import com.eltenix.analytics.internal.storage.sqlite.LongColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumnType

import org.json.JSONArray

internal data class PeopleCard(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var json: String = "",
    var properties: MutableMap<String, PeopleParameter> = mutableMapOf(),
    var changedKeys: MutableList<String> = mutableListOf(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {
    override val modelColumnsTypes: List<ColumnDef>
        get() = columns.buildColumns()

    /**
     * The json column comes from serializing properties, not from the json field, so whatever the
     * json field holds is not what gets written.
     */
    override fun toList(): List<EventParam> {
        val props = PropertiesSerializer.serialize(properties)
        // Keys are written in list order: for the keys a and b the column holds ["a","b"], and an
        // empty list gives "[]".
        val keysArray = JSONArray()
        changedKeys.forEach {
            keysArray.put(it)
        }
        val keys = keysArray.toString()
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("json", SqlValue.StringValue(props)),
            EventParam("changedKeys", SqlValue.StringValue(keys)),
            EventParam("updated", SqlValue.BooleanValue(updated)),
            EventParam("cleared", SqlValue.BooleanValue(cleared))
        )
    }

    /**
     * userId, json, changedKeys, updated and cleared are read back; properties keeps its current
     * value. Because the json param starts as the serialized properties, json ends up holding that
     * serialization unless an incoming "json" value differs and replaces it.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val params = toList()
        // Copy each incoming value onto the same-named param when it differs, then read the fields back
        eventParams.forEach { incoming ->
            params.firstOrNull { it.name == incoming.name && it.value != incoming.value }?.value = incoming.value
        }

        params.containsName("userId")?.let {
            userId = (it.value as SqlValue.LongValue).value
        }
        params.containsName("json")?.let {
            json = (it.value as SqlValue.StringValue).value
        }
        params.containsName("changedKeys")?.let {
            val keysArray = JSONArray((it.value as SqlValue.StringValue).value)
            changedKeys = MutableList(keysArray.length()) { i -> keysArray.getString(i) }
        }
        // The Boolean casts assume the value under these names is a SqlValue.BooleanValue; any
        // other subtype throws ClassCastException.
        params.containsName("updated")?.let {
            updated = (it.value as SqlValue.BooleanValue).value
        }
        params.containsName("cleared")?.let {
            cleared = (it.value as SqlValue.BooleanValue).value
        }
    }

    /**
     * Column types follow toList: json and changedKeys as text, updated and cleared as booleans.
     */
    internal class PeopleCardColumns {
        fun buildColumns(): List<ColumnDef> {
            return listOf(
                ColumnDef("_id", LongColumnType),
                ColumnDef("userId", LongColumnType),
                ColumnDef("json", StringColumnType),
                ColumnDef("changedKeys", StringColumnType),
                ColumnDef("updated", BooleanColumnType),
                ColumnDef("cleared", BooleanColumnType)
            )
        }
    }

    companion object {
        private val columns = PeopleCardColumns()
    }
}
