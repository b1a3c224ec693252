package com.taldedor.player.activity

import app.util.Startable

/**
 * The wait indicator of the revenue screen's requests: the pull-to-refresh spinner turns while the
 * report or the account loads.
 */
class RevenueViewModel(private val activity: RevenueActivity) : Startable {
    override fun start() {
        // Only the animation, so the refresh listener does not fire again.
        activity.binding.swipeRefresh.autoRefreshAnimationOnly()
    }

    /**
     * Ends the spinner whether it came from start() or from the user's pull.
     */
    override fun stop() {
        activity.binding.swipeRefresh.finishRefresh()
    }
}
