/*
 * Keeps the share field's length hint in sync on every edit. The hint text is always recomputed.
 * Once the field exceeds 950 characters the label is shown with an endless blink; at 950 or fewer
 * it is hidden and its animation cleared.
 */
package com.taldedor.player.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.taldedor.player.utils.StringUtils

import com.taldedor.player.R

import databinding.ShareBinding
import app.util.ArabicText

class HintTextWatcher(private val binding: ShareBinding, private val activity: ShareActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // Formats length minus 950, so 960 characters give 10 and 900 give -50.
        binding.txtHint.text = ArabicText.localizeDigits(StringUtils.formatResource(R.string.share_hint_lbl, binding.edtShareText.text.length - 950))

        if (binding.edtShareText.text.length > 950 && binding.txtHint.visibility == View.GONE) {
            binding.txtHint.visibility = View.VISIBLE
            ShareActivity.animateHintView(activity, binding.txtHint, true)

        } else if (binding.edtShareText.text.length <= 950 && binding.txtHint.visibility == View.VISIBLE) {
            binding.txtHint.visibility = View.GONE
            ShareActivity.animateHintView(activity, binding.txtHint, false)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
