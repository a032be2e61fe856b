/*
 * Stores a user's package list as one persisted record and also exposes it as a reportable event.
 * For storage, toList emits userId, packagesJson and uuid, updateData writes changed values back
 * into those fields, and ColumnDefinitions lists the same names after a leading _id column. The
 * json getter uses only the in-memory packages list. appKey and identifiers are held on the object
 * but take no part in either path.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.events.ReportableEvent
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDef
import com.eltenix.analytics.internal.storage.sqlite.LongColumnType
import com.eltenix.analytics.internal.storage.sqlite.NullableStringColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumnType
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * idKey defaults to -1 and never appears in toList. uuid gets a fresh random value per instance
 * unless one is passed in or updateData overwrites it.
 */
internal class PackagesReportModel(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var packagesJson: String? = null,
    val packages: MutableList<PackageInfo>,
    var uuid: String = UUID.randomUUID().toString(),
) : DbModel(), ReportableEvent {

    override val code: String get() = ""
    override val modelColumnsTypes: List<ColumnDef> get() = columnDefinitions.columnTypes()

    var appKey: String? = null

    var identifiers: Identifiers? = null

    override val json: String
        get() {
            val json = JSONObject()
            val packages = JSONArray()
            this.packages.forEach {
                packages.put(it.toJson())
            }
            json.accumulate("packages", packages)
            return json.toString()
        }

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("packagesJson", SqlValue.StringOrNullValue(packagesJson)),
            EventParam("uuid", SqlValue.StringValue(uuid)),
        )
    }

    /**
     * Works on a fresh copy from toList. Each incoming param overwrites the same-named entry
     * whenever the values differ, so the last duplicate wins and unknown names are ignored. The
     * copy is then read back into the fields, so userId 5 with an incoming LongValue(9) ends as 9.
     * An incoming value of another SqlValue subtype fails the cast and throws ClassCastException.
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
        param.containsName("packagesJson")?.let { this.packagesJson = (it.value as SqlValue.StringOrNullValue).value }
        param.containsName("uuid")?.let { this.uuid = (it.value as SqlValue.StringValue).value }
    }

    companion object {
        val columnDefinitions = ColumnDefinitions()
    }

    internal class ColumnDefinitions {
        fun columnTypes(): List<ColumnDef> {
            return listOf(
                ColumnDef("_id", LongColumnType),
                ColumnDef("userId", LongColumnType),
                ColumnDef("packagesJson", NullableStringColumnType),
                ColumnDef("uuid", StringColumnType),
            )
        }
    }
}
