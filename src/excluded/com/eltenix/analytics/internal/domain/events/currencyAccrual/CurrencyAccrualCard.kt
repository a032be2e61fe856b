/*
 * Models a basic currency accrual record (user, accrual type, currency name, amount) as a stored
 * row through the DbModel contract, shaped like the extended card without source and timestamp.
 * toList exports the fields as named EventParam values. The nested column class describes the
 * matching table, with "_id" first, and updateData merges named values back. equals and hashCode
 * use all five fields, idKey included.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.IDeleteByUserId
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDef
import com.eltenix.analytics.internal.storage.sqlite.LongColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumnType

internal class CurrencyAccrualCard(
    override var idKey: Long,
    override var userId: Long,
    val type: AccrualType,
    var name: String,
    var amount: Long
) : DbModel(), IDeleteByUserId {

    override val modelColumnsTypes: List<ColumnDef>
        get() = columns.buildColumns()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyAccrualCard) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        return amount == other.amount
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + amount.hashCode()
        return result
    }

    /**
     * idKey is not emitted; the type column gets the numeric value of AccrualType.
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("type", SqlValue.LongValue(type.value)),
            EventParam("name", SqlValue.StringValue(name)),
            EventParam("amount", SqlValue.LongValue(amount))
        )
    }

    override fun toString(): String {
        return "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount"
    }

    /**
     * Merges into a fresh toList copy, and userId, name and amount are read back; type, being val,
     * never changes. Example: with name "gold" and an incoming ("name", StringValue "gems"), the
     * name param is replaced and the field becomes "gems".
     */
    override fun updateData(eventParams: List<EventParam>) {
        val params = toList()
        // Copy each incoming value onto the same-named param when it differs, then read the fields back
        eventParams.forEach { incoming ->
            params.firstOrNull { it.name == incoming.name && it.value != incoming.value }?.value = incoming.value
        }
        // The casts need each incoming value to keep the SqlValue subtype its name has in toList;
        // otherwise a ClassCastException is thrown.
        params.containsName("userId")?.let {
            userId = (it.value as SqlValue.LongValue).value
        }
        params.containsName("name")?.let {
            name = (it.value as SqlValue.StringValue).value
        }
        params.containsName("amount")?.let {
            amount = (it.value as SqlValue.LongValue).value
        }
    }

    /**
     * Keep in step with toList: the same names in the same order after "_id", with matching column
     * types.
     */
    internal class CardColumns {
        fun buildColumns(): List<ColumnDef> {
            return listOf(
                ColumnDef("_id", LongColumnType),
                ColumnDef("userId", LongColumnType),
                ColumnDef("type", LongColumnType),
                ColumnDef("name", StringColumnType),
                ColumnDef("amount", LongColumnType)
            )
        }
    }

    companion object {
        private val columns = CardColumns()
    }
}
