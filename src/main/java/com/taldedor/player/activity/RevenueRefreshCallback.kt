package com.taldedor.player.activity

import app.api.ApiCallback
import app.model.parse.UserParser

import com.taldedor.player.PlayerApp

import org.json.JSONObject

/**
 * Keeps the account loaded for the revenue screen, whose details the edit button shows; the button
 * starts to pulse once there is an account to show.
 */
class RevenueRefreshCallback(private val activity: RevenueActivity) : ApiCallback {
    override fun onSuccess(json: JSONObject?) {
        // The account is set before the animation, since the button pulses only once there is an
        // account to show.
        activity.account = UserParser.parseUserProfile(json!!.getJSONObject("data"))
        RevenueActivity.animateProfileEdit(activity)
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        // A failed refresh keeps the account loaded before.
        PlayerApp.showShortToast(errorMessage)
    }
}
