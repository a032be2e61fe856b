/*
 * Models one extended currency accrual record (user, accrual type, currency name, amount, source,
 * timestamp) as a row in a SQLite-backed store through the DbModel contract. toList turns the
 * fields into named EventParam values. The nested column class lists the matching column
 * definitions, with "_id" first. updateData merges named values back into the fields. The
 * companion holds one shared column builder, so every instance reports the same schema, and equals
 * and hashCode compare all seven fields, idKey included.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.IDeleteByUserId
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDef
import com.eltenix.analytics.internal.storage.sqlite.LongColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumnType

internal class CurrencyAccrualExtendedCard(
    override var idKey: Long,
    override var userId: Long,
    val type: DTDAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel(), IDeleteByUserId {

    /**
     * Built anew on every read from the shared companion builder; after "_id" the column order
     * matches the param order in toList.
     */
    override val modelColumnsTypes: List<ColumnDef>
        get() = columns.buildColumns()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyAccrualExtendedCard) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (amount != other.amount) return false
        if (source != other.source) return false
        return timestamp == other.timestamp
    }

    /**
     * Combines the same seven fields that equals compares, each step multiplying by 31, so cards
     * that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    /**
     * idKey is not emitted, and type is written as its numeric value field rather than as the
     * enum.
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("type", SqlValue.LongValue(type.value)),
            EventParam("name", SqlValue.StringValue(name)),
            EventParam("amount", SqlValue.LongValue(amount)),
            EventParam("source", SqlValue.StringValue(source)),
            EventParam("timestamp", SqlValue.LongValue(timestamp))
        )
    }

    override fun toString(): String {
        return "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount\n\tsource:$source"
    }

    /**
     * Works on a fresh copy from toList, so incoming names outside those six are ignored, and
     * type, being val, never changes. For example, with amount 10 and an incoming ("amount",
     * LongValue 50), the amount param becomes 50 and the field is then set to 50. An incoming
     * value equal to the current one matches nothing and leaves the param as it was.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val params = toList()
        // Copy each incoming value onto the same-named param when it differs, then read the fields back
        eventParams.forEach { incoming ->
            params.firstOrNull { it.name == incoming.name && it.value != incoming.value }?.value = incoming.value
        }

        // Each cast assumes the param still holds the SqlValue subtype that toList gave it; an
        // incoming value of another subtype under the same name makes the cast throw
        // ClassCastException.
        params.containsName("userId")?.let {
            userId = (it.value as SqlValue.LongValue).value
        }
        params.containsName("name")?.let {
            name = (it.value as SqlValue.StringValue).value
        }
        params.containsName("amount")?.let {
            amount = (it.value as SqlValue.LongValue).value
        }
        params.containsName("source")?.let {
            source = (it.value as SqlValue.StringValue).value
        }
        params.containsName("timestamp")?.let {
            timestamp = (it.value as SqlValue.LongValue).value
        }
    }

    /**
     * Column names and types line up with the EventParam names and SqlValue kinds in toList, with
     * "_id" added first; a new column here needs a matching entry in toList and in updateData.
     */
    internal class ExtendedCardColumns {
        fun buildColumns(): List<ColumnDef> {
            return listOf(
                ColumnDef("_id", LongColumnType),
                ColumnDef("userId", LongColumnType),
                ColumnDef("type", LongColumnType),
                ColumnDef("name", StringColumnType),
                ColumnDef("amount", LongColumnType),
                ColumnDef("source", StringColumnType),
                ColumnDef("timestamp", LongColumnType)
            )
        }
    }

    companion object {
        /**
         * One builder shared by all instances; it holds no state, so each call returns an equal
         * list.
         */
        private val columns = ExtendedCardColumns()
    }

}
