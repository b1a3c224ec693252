/*
 * Ignores both the result and the error of the non-image attribution upload it is passed to.
 */
package com.taldedor.player.receivers

import app.api.ApiCallback

import org.json.JSONObject

class NoOpShareCallback : ApiCallback {
    override fun onSuccess(result: JSONObject?) {
        // Do nothing
    }

    override fun onError(error: Int, message: String?) {
        // Do nothing
    }
}
