/*
 * Handles the backend's offer reply when invoked as a no-argument function. An empty reply reports
 * Failure, marks the requested experiments as refused and resets the logic. Otherwise only the
 * first offer is used, and only while the activation timer still runs: it is cached as a marker
 * and applied through applyRemoteConfig.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.backend.repository.ExperimentOffer
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperimentSet
import com.eltenix.analytics.internal.logger.Logger

internal class OfferResponseAction(val offers: List<ExperimentOffer>, val logic: AbTestLogic, val request: SuitableExperimentSet) : () -> Unit {

    private fun handleOffers() {
        if (offers.isEmpty()) {
            val e = Exception("[A/B-Test Module] Server refused to conduct the experiment")
            logic.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
            logic.taskService.activationTask.stopTask()
            logic.abTestRemoteConfigService.markAsRefused(request.experimentIds)
            logic.resetExperimentState()
            Logger.error("[A/B-Test Module] Suitable experiments [${request.experimentIds}] marked as refused")
        } else {
            // On acceptance the activation timer keeps running; startExperiment, rejectExperiments
            // or the timer's expiry ends it later.
            if (logic.taskService.activationTask.isTimeoutValid()) {
                with(offers.firstOrNull()) {
                    if (this != null) {
                        val exp = ExperimentMarker(experimentId, group)
                        Logger.info("[A/B-Test Module] Offer accept experiment id:[$experimentId] group:[$group]")
                        logic.involvedExperimentsService.cacheExperimentMarker(exp)
                        logic.applyRemoteConfig(exp)
                    }
                }
            } else if (logic.inForeground) {
                val e = Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${logic.taskService.activationTask.holdUpTime} seconds")
                logic.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                logic.suitableExperimentsService.markAsProcessed(request.experimentIds)
                Logger.info("[A/B-Test Module] Suitable experiments [${request.experimentIds}] marked as refused")
                logic.resetExperimentState()
            }
        }
    }

    override fun invoke() = handleOffers()
}
