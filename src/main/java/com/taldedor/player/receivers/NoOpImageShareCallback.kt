/*
 * Ignores both the result and the error of the image attribution upload it is passed to.
 */
package com.taldedor.player.receivers

import app.api.ApiCallback

import org.json.JSONObject

class NoOpImageShareCallback : ApiCallback {
    override fun onSuccess(result: JSONObject?) {
        // Do nothing
    }

    override fun onError(error: Int, message: String?) {
        // Do nothing
    }
}
