/*
 * Drives an A/B-test flow from event scanning to remote config. prepareConfig checks the audience
 * and starts a config timer. An installed event provider feeds onEvent, which pauses reporting on
 * a match, starts an activation timer and requests offers. An offer or applyExperiment reaches
 * applyRemoteConfig, and startExperiment later activates the cached marker. Rejection and timer
 * expiry go through rejectExperiments or resetExperimentState, which clear the marker, reinstall
 * scanning and resume reporting. The services, the configTimedOut and inForeground flags and the
 * nullable listener are shared with OfferResponseAction.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.AudienceFilter
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceState
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.people.PeopleProfile
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController

internal class AbTestLogic(servicesFactory: IServicesFactory, val eventController: IEventController) : AbTestModule {

    val abTestConfigService = servicesFactory.abTestConfigService
    val abTestRemoteConfigService = servicesFactory.abTestRemoteConfigService
    val involvedExperimentsService = servicesFactory.involvedExperimentsService
    val suitableExperimentsService = servicesFactory.suitableExperimentsService
    val userConfigService = servicesFactory.userConfigService
    val taskService = servicesFactory.taskService
    val reportService = servicesFactory.reportService
    val userService = servicesFactory.userService
    val projectService = servicesFactory.projectService
    val peopleService = servicesFactory.peopleService

    /**
     * Set only when the config timer expires. After that, onEvent and checkAudience return at
     * once, and nothing in this class resets it.
     */
    var configTimedOut = false

    /**
     * OfferResponseAction reads this flag to decide whether a late offer still reports a failure.
     */
    var inForeground: Boolean = true

    var remoteConfigListener: DTDRemoteConfigListener? = null

    /**
     * Runs only when a marker is cached and not yet started. Stopping the activation timer first
     * keeps its expiry from resetting the experiment. Clearing the provider then ends event
     * scanning.
     */
    override fun startExperiment() {
        if (involvedExperimentsService.cacheExperimentMarker == null) {
            Logger.warning("[A/B-Test Module] Current user is not involved into the experiment")
            return
        }
        if (involvedExperimentsService.isActiveExperimentStarted()) {
            Logger.warning("[A/B-Test Module] Involved experiment is already active")
            return
        }
        taskService.activationTask.stopTask()
        involvedExperimentsService.startActiveExperiment()
        involvedExperimentsService.activateExperimentMarker()
        val experimentMarker = involvedExperimentsService.tryLoadExperimentMarker()
        eventController.setExperimentMarker(experimentMarker)
        eventController.setEventProvider(null)
        resumeReporting()
    }

    override fun resetConfiguration() {
        val involved = involvedExperimentsService.tryLoadExperimentMarker()
        val suitable = suitableExperimentsService.suitableExperiments
        // An involved experiment takes precedence: only its id is rejected, even if suitable
        // experiments also exist.
        when {
            involved != null -> {
                rejectExperiments(listOf(involved.experimentId))
                Logger.warning("[A/B-Test Module] Involved experiment [${involved.experimentId}] canceled!")
            }

            suitable.isNotEmpty() -> {
                rejectExperiments(suitable)
                Logger.warning("[A/B-Test Module] Offer request aborted, suitable experiments [$suitable] canceled!")
            }

            else -> {
                Logger.warning("[A/B-Test Module] Unable to reset configuration, no suitable experiment found")
            }
        }
    }

    override fun getConfig(): Map<String, Any> {
        return userConfigService.getUserConfig()
    }

    override fun startActivity() {
        inForeground = true
        eventController.let {
            // Scanning is reinstalled only while no marked experiment is found and no provider is
            // set, so an existing provider is never replaced.
            if (!involvedExperimentsService.isMarkedExperimentFound() && it.getEventProvider() == null) {
                it.setEventProvider { eventObject ->
                    onEvent(eventObject)
                }
            }
        }
    }

    override fun stopActivity() {
        inForeground = false
        taskService.activationTask.let { task ->
            if (task.isTimeoutValid()) {
                task.stopTask()
                resumeReporting()
                userConfigService.clearRemoteConfigParameters()
                suitableExperimentsService.markAsProcessed(suitableExperimentsService.suitableExperiments)
                if (involvedExperimentsService.cacheExperimentMarker == null) {
                    remoteConfigListener?.onChanged(
                        DTDRemoteConfigChangeResult.Failure,
                        Exception("[A/B-Test Module] Offer refused, because application enter background")
                    )
                }
                involvedExperimentsService.clearExperimentMarker()
            }
        }
        // Runs whether or not the timer was valid, so no events are scanned in the background.
        eventController.setEventProvider(null)
    }

    fun installEventProvider() {
        // init scanning
        onEvent(null)
        eventController.setEventProvider { eventObject ->
            onEvent(eventObject)
        }
    }

    fun onEvent(eventObject: EventObject?) {
        // Scanning stops for good after the config timeout, and while a marked experiment exists.
        if (configTimedOut || involvedExperimentsService.isMarkedExperimentFound()) return
        val experiments = suitableExperimentsService.searchSuitableExperiments(eventObject)
        // A match is acted on only while report sending is enabled. Since this branch stops
        // sending, later matches are ignored until resumeReporting restarts it.
        if (eventController.isReportSendingEnable() && experiments.isNotEmpty()) {
            Logger.info("[A/B-Test Module] Suitable experiment is found!")
            // Order matters here. The triggering event is frozen and the buffer is flushed before
            // sending stops. The provider is then removed so no further events reach onEvent.
            eventObject?.let { eventController.freezeEvent(it) }
            reportService.sendBufferedEvents()
            eventController.stopReportSending()
            eventController.setEventProvider(null)
            suitableExperimentsService.addSuitableExperiments(experiments)
            // A match while the config timer runs counts as the config being received, so the
            // timer is stopped before it can set configTimedOut and report Failure.
            if (taskService.configTask.isTimeoutValid()) {
                taskService.configTask.stopTask()
                remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
            remoteConfigListener?.onPrepareToChange()
            // If the timer expires first, any involved experiment is marked processed and
            // resetExperimentState resumes reporting.
            taskService.activationTask.launchTask {
                val involved = involvedExperimentsService.tryLoadExperimentMarker()
                if (involved != null) {
                    suitableExperimentsService.markAsProcessed(listOf(involved.experimentId))
                    Logger.warning("[A/B-Test Module] Involved experiment [${involved.experimentId}] was cancelled.\n\tReason: time is over")
                }
                resetExperimentState()
            }
            abTestConfigService.receiveAbBackendOffers()
        }
    }

    fun checkAudience(audienceFilter: AudienceFilter?) {
        if (configTimedOut) return
        val nUserLevel = userService.getUserLevel()
        val nPeople = peopleService.getParameters(true)
        val peopleProfile = PeopleProfile(nUserLevel, 0L, nPeople, null)
        val nResolution = projectService.getDeviceResolution().screenInches
        val nLocale = projectService.getDeviceConstants().language
        val nCountry = abTestRemoteConfigService.userProperties?.country
        val nLevel = userService.getUserLevel()
        val audienceState = AudienceState(nResolution, nCountry, nLocale, null, nLevel)
        suitableExperimentsService.apply {
            // Old check marks are removed before the new state is applied, so marks from an
            // earlier call do not carry over.
            removeAudienceCheckMarks()
            updateActiveAudienceState(audienceState, peopleProfile, audienceFilter)
        }
    }

    fun prepareConfig() {
        abTestRemoteConfigService.deleteExpiredExperiments()
        checkAudience(null)
        abTestConfigService.receiveABConfig()
        // The timer launches only if it is not already running and its hold-up time is positive.
        // With a hold-up of 0, configTimedOut never becomes true.
        if (taskService.configTask.isTimeoutValid().not() && taskService.configTask.holdUpTime > 0.0) {
            taskService.configTask.launchTask {
                configTimedOut = true
                remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
                Logger.debug("[A/B-Test Module] ABTestLogic is stopped, because a config timer is expired")
            }
        }
    }

    /**
     * Pauses reporting and replaces the config timer with the activation timer. It then sends
     * Success and onPrepareToChange before applying the marker's config.
     */
    internal fun applyExperiment(experimentMarker: ExperimentMarker) {
        eventController.stopReportSending()
        taskService.configTask.stopTask()
        taskService.activationTask.launchTask {
            val involvedExperiment = involvedExperimentsService.tryLoadExperimentMarker()
            if (involvedExperiment != null) {
                Logger.error("[A/B-Test Module] Involved experiment [${involvedExperiment.experimentId}] was cancelled.\n\tReason: time is over")
                suitableExperimentsService.markAsProcessed(listOf(involvedExperiment.experimentId))
            } else {
                Logger.error("[A/B-Test Module] Init activation task error: involved experiment is loose")
            }
            resetExperimentState()
        }
        remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        remoteConfigListener?.onPrepareToChange()
        applyRemoteConfig(experimentMarker)
    }

    fun applyRemoteConfig(experimentMarker: ExperimentMarker) {
        // A false result rejects this experiment and reports Failure with the intersection
        // message.
        if (userConfigService.toRemoteConfigParameters(experimentMarker)) {
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
        } else {
            val exception = Exception("[A/B-Test Module] Involved experiment [${experimentMarker.experimentId}] was cancelled.\n\tReason: remote configuration intersection error")
            rejectExperiments(listOf(experimentMarker.experimentId))
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
        }
    }

    /**
     * The activation timer is stopped first so its expiry cannot reset the state again. The marker
     * is cleared in the event controller, user config and involved-experiment service.
     */
    fun rejectExperiments(list: List<Long>) {
        taskService.activationTask.stopTask()
        suitableExperimentsService.markAsProcessed(list)
        eventController.setExperimentMarker(null)
        userConfigService.clearRemoteConfigParameters()
        involvedExperimentsService.clearExperimentMarker()
        eventController.setEventProvider { eventObject ->
            onEvent(eventObject)
        }
        resumeReporting()
    }

    /**
     * The frozen event is cleared before sending restarts, and the buffer is flushed after.
     */
    fun resumeReporting() {
        eventController.clearFreezedEvent()
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    /**
     * Unlike rejectExperiments, this leaves the timer, the processed marks and the event
     * controller's marker alone. It is also the activation timer's own expiry action.
     */
    internal fun resetExperimentState() {
        userConfigService.clearRemoteConfigParameters()
        involvedExperimentsService.clearExperimentMarker()
        eventController.setEventProvider { eventObject ->
            onEvent(eventObject)
        }
        resumeReporting()
    }
}
