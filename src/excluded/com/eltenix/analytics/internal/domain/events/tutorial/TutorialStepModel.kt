/*
 * Stores one tutorial step per user as a row. toList emits userId and step, updateData folds
 * changed values back into those fields, and ColumnDefinitions lists the same two names after a
 * leading _id column that toList does not fill.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDef
import com.eltenix.analytics.internal.storage.sqlite.IntColumnType
import com.eltenix.analytics.internal.storage.sqlite.LongColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class TutorialStepModel constructor(
    override var idKey: Long,
    var userId: Long,
    var step: Int,
) : DbModel() {

    override val modelColumnsTypes: List<ColumnDef> get() = columnDefinitions.columnTypes()

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("step", SqlValue.IntValue(step)),
        )
    }

    /**
     * Uses the same merge as PackagesReportModel. Differing values overwrite a fresh toList copy,
     * which is then read back into the fields. A step sent as anything other than IntValue throws
     * on the cast.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val param = toList()
        eventParams.forEach { newParam ->
            val oldParam = param.firstOrNull { it.name == newParam.name && it.value != newParam.value }
            oldParam?.let {
                it.value = newParam.value
            }
        }
        param.containsName("userId")?.let { this.userId = (it.value as SqlValue.LongValue).value }
        param.containsName("step")?.let { this.step = (it.value as SqlValue.IntValue).value }
    }

    companion object {
        val columnDefinitions = ColumnDefinitions()
    }

    internal class ColumnDefinitions {
        fun columnTypes(): List<ColumnDef> {
            return listOf(
                ColumnDef("_id", LongColumnType),
                ColumnDef("userId", LongColumnType),
                ColumnDef("step", IntColumnType),
            )
        }
    }
}
