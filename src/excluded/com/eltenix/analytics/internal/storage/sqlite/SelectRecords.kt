/*
 * Turns one row read from SQLite, held as a list of named column values, into the domain model for
 * the table it came from. The caller passes the table name to toDbModel, which walks a fixed chain
 * of table checks and returns at the first one that matches. Some tables are built by their own
 * model's init, which receives the whole row. The others are built here, with each column read
 * through findValue and cast to the SqlValue kind that table expects. JSON text stored in a column
 * is parsed here as well.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.backend.repository.json.RepositoryJsonMapper
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentModel
import com.eltenix.analytics.internal.domain.events.abTests.AbTestProjectModel
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentStateModel
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMarkModel
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionModel
import com.eltenix.analytics.internal.domain.events.currencyAccrual.AccrualType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualCard
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualExtendedCard
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterParser
import com.eltenix.analytics.internal.domain.events.reports.PackageInfo
import com.eltenix.analytics.internal.domain.events.reports.PackagesReportModel
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialStepModel
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Wraps the columns of one fetched row, in the order they were read, for use by toDbModel.
 */
internal data class SelectRecords(val data: List<EventParam>) {

    /**
     * Returns the value of the first column whose name matches exactly, or null if no column has
     * that name; when names repeat, the earliest entry wins.
     */
    fun findValue(name: String): SqlValue? {
        return data.firstOrNull { it.name == name }?.value
    }
    /**
     * Each cast of a findValue result throws if the column is absent or holds a different SqlValue
     * kind, so a row must carry every column its branch reads. If no branch matches, the method
     * ends in an UnsupportedOperationException.
     */
    fun toDbModel(tableName: String): DbModel {
        // A branch matches when tableName occurs anywhere inside the literal, not only when the
        // two are equal, so checks run in the written order and the first hit returns.
        if ("projects".contains(tableName)) {
            return Project.init(this)
        }
        if ("users".contains(tableName)) {
            return User.init(this)
        }
        if ("deviceIdentifiers".contains(tableName)) {
            return DeviceIdentifiers.init(this)
        }
        if ("events".contains(tableName)) {
            return EventObject.init(this)
        }
        if ("reports".contains(tableName)) {
            // The column may be null, and then the report is built with an empty package list.
            val packages = (findValue("packagesJson") as SqlValue.StringOrNullValue).value
            val packagesInfo = arrayListOf<PackageInfo>()
            if (packages != null) {
                // Only the per-field reads below are guarded: bad JSON text here, a missing
                // "packages" key or a non-object element throws out of this method.
                val packagesJson = JSONObject(packages)
                val packagesArray = packagesJson.getJSONArray("packages")
                for (i in 0 until packagesArray.length()) {
                    val packageInfoJson = packagesArray[i] as JSONObject
                    // Each field is read in its own try, so one bad or missing field is logged and
                    // given a default while the rest of the package is still read.
                    val language = try {
                        packageInfoJson["language"] as String
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        ""
                    }
                    // JSONObject.get throws on a missing key, so absent optional fields fall to
                    // the catch and become null; a JSON null value is not a Kotlin null, so its
                    // cast fails the same way.
                    val appVersion: String? = try {
                        packageInfoJson["appVersion"] as String?
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        null
                    }
                    val appBuildVersion: String? = try {
                        packageInfoJson["appBuildVersion"] as String?
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        null
                    }
                    val sdkVersion = try {
                        packageInfoJson["sdkVersion"] as String
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        ""
                    }
                    val sdkCodeVersion = try {
                        // getLong also accepts numbers stored as strings; anything unreadable
                        // gives 0.
                        packageInfoJson.getLong("sdkCodeVersion")
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        0L
                    }
                    val engine = try {
                        packageInfoJson["engine"] as String
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        ""
                    }
                    val installationSource = try {
                        // A missing key or a JSON null gives an empty string without logging; only
                        // a non-string value reaches the catch.
                        if( !packageInfoJson.isNull("installationSource")) {
                            packageInfoJson["installationSource"] as String
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        "" }

                    val bundle = try {
                        packageInfoJson["bundle"] as String?
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        null
                    }

                    // Each array element is stored through toString, so numbers or nested objects
                    // become their text form; a missing or non-array "events" gives null rather
                    // than an empty list.
                    val events = try {
                        val eventsJsonArray = packageInfoJson.getJSONArray("events")
                        arrayListOf<String>().apply {
                            for (j in 0 until eventsJsonArray.length()) {
                                add(eventsJsonArray[j].toString())
                            }
                        }
                    } catch (e: Exception) {
                        Logger.error(
                            "", e
                        )

                        null
                    }

                    packagesInfo.add(
                        PackageInfo(
                            language,
                            appVersion,
                            appBuildVersion,
                            sdkVersion,
                            sdkCodeVersion,
                            bundle,
                            engine,
                            installationSource,
                            events
                        )
                    )
                }
            }

            // The raw packages text is kept next to the parsed list.
            return PackagesReportModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                packages,
                packagesInfo,
                (findValue("uuid") as SqlValue.StringValue).value
            )
        }
        // The numeric type column is mapped through the getAccrualType extension on Long.
        if ("currencyAccrualResources".contains(tableName)) {
            return CurrencyAccrualExtendedCard(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                (findValue("type") as SqlValue.LongValue).value.getAccrualType(),
                (findValue("name") as SqlValue.StringValue).value,
                (findValue("amount") as SqlValue.LongValue).value,
                (findValue("source") as SqlValue.StringValue).value,
                (findValue("timestamp") as SqlValue.LongValue).value
            )
        }
        if ("levelResource".contains(tableName)) {
            val kindCode = (findValue("type") as SqlValue.LongValue).value
            // first throws NoSuchElementException when no AccrualType has a value equal to the
            // stored code, so an unknown code aborts the conversion.
            return CurrencyAccrualCard(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                AccrualType.values().first { it.value == kindCode },
                (findValue("name") as SqlValue.StringValue).value,
                (findValue("amount") as SqlValue.LongValue).value,
            )
        }
        if ("paymentMarks".contains(tableName)) {
            return PaymentMarkModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("projectId") as SqlValue.LongValue).value,
                (findValue("orderId") as SqlValue.StringValue).value
            )
        }
        if ("tutorialMarkEntry".contains(tableName)) {
            return TutorialStepModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                (findValue("step") as SqlValue.IntValue).value
            )
        }
        if ("peopleCards".contains(tableName)) {
            // The raw json text is passed both to PeopleParameterParser and, unchanged, into the
            // card.
            val json = (findValue("json") as SqlValue.StringValue).value
            val changedKeys = (findValue("changedKeys") as SqlValue.StringValue).value
            val properties = PeopleParameterParser.parse(json)
            val changedKeysArray = arrayListOf<String>()
            // An empty changedKeys string means no keys were changed; any other text must be a
            // JSON array of strings, and a non-string element makes the cast throw.
            if (changedKeys != "") {
                val jsonArray = JSONArray(changedKeys)
                for (i in 0 until jsonArray.length()) {
                    changedKeysArray.add(jsonArray[i] as String)
                }
            }
            // Both flags must have been read as BooleanValue, so the reader that built this row
            // decides how the stored column becomes a Boolean.
            val updated = (findValue("updated") as SqlValue.BooleanValue).value
            val cleared = (findValue("cleared") as SqlValue.BooleanValue).value
            return PeopleCard(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                json,
                properties,
                changedKeysArray,
                updated,
                cleared
            )
        }

        if ("sdkTools".contains(tableName)) {
            return SdkTools.init(this)
        }

        if ("elteNixUuid".contains(tableName)) {
            return ElteNixUuid.init(this)
        }

        if ("subscriptions".contains(tableName)) {
            return SubscriptionModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("projectId") as SqlValue.LongValue).value,
                (findValue("alreadySendRestoreEvent") as SqlValue.BooleanValue).value
            )
        }

        if ("abTestProject".contains(tableName)) {
            return AbTestProjectModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("projectId") as SqlValue.LongValue).value,
                (findValue("version") as SqlValue.LongValue).value,
                (findValue("userProperties") as SqlValue.StringOrNullValue).value?.let { UserProperties.toUserProperties(it) }
            )
        }
        if ("abTestExperiments".contains(tableName)) {
            // The parameters column must hold JSON array text; a parse failure here is not caught
            // and leaves the method.
            val paramsJson = JSONArray((findValue("parameters") as SqlValue.StringValue).value)
            val conditions = (findValue("conditions") as SqlValue.StringValue).value
            return AbTestExperimentModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("projectId") as SqlValue.LongValue).value,
                (findValue("experimentId") as SqlValue.LongValue).value,
                (findValue("creationDate") as SqlValue.LongValue).value,
                (findValue("updateDate") as SqlValue.LongValue).value,
                (findValue("completionDate") as SqlValue.LongValue).value,
                (findValue("isTesting") as SqlValue.BooleanValue).value,
                RepositoryJsonMapper().parse(paramsJson),
                AbTestExperimentModel.parseConditions(conditions)
            )
        }
        if ("abTestExperimentsState".contains(tableName)) {
            return ExperimentStateModel(
                (findValue("_id") as SqlValue.LongValue).value,
                (findValue("userId") as SqlValue.LongValue).value,
                (findValue("experimentId") as SqlValue.LongValue).value,
                (findValue("runAbility") as SqlValue.BooleanValue).value,
                (findValue("involvement") as SqlValue.StringOrNullValue).value?.let {
                    // For example the text {"id":7,"group":"B"} gives ExperimentMarker(7, "B");
                    // bad JSON, or a missing id or group, is logged and also gives null.
                    try {
                        val json = JSONObject(it)
                        ExperimentMarker(
                            json.getLong("id"),
                            json.getString("group")
                        )
                    } catch (ex: JSONException) {
                        Logger.error("EventExperiment", ex)

                        null
                    }
                }
            )
        }

        // Reached only when tableName occurs in none of the literals above.
        throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
    }
}
