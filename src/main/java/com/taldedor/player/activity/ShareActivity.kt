/*
 * Runs a five-page share flow: the user may attach media (a picked file, a camera photo or video,
 * a microphone recording, or the downloaded cover image), edits a text, and sends both through a
 * system chooser. showPage fades between the pages held in optionViews, and next on the last page
 * builds the send and broadcast intents. Picked, captured and cropped media return through
 * onActivityResult into handleMediaUri, which sets selectedUri and mediaType and picks the preview
 * or the audio layout. player, recorder and recording are shared state: the recording and playback
 * paths release the old player or recorder first and end with updateControls.
 */
package com.taldedor.player.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.BidiFormatter

import com.taldedor.player.PlayerApp
import com.taldedor.player.data_access.structure.ShareItem
import com.taldedor.player.receivers.ShareIntentReceiver
import com.taldedor.player.utils.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.droid4you.util.cropimage.CropImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import com.taldedor.player.R

import databinding.ShareBinding
import com.taldedor.player.AppPreferences
import model.MediaItem
import app.shop.ContentType as MediaType
import app.util.FileUtils
import app.util.ArabicText
import app.util.NetworkUtils
import app.util.PermissionHelper
import app.util.PermissionRequest

class ShareActivity : AvaaActivity() {
    companion object {
        const val NO_REQUEST = 0

        /**
         * The activity argument is not used; true starts the endless blink on textView and false
         * detaches it.
         */
        @JvmStatic
        internal fun animateHintView(shareActivity: ShareActivity?, textView: TextView?, isRequired: Boolean) {
            startFadeAnimation(textView, isRequired)
        }

        /**
         * @param view the view to do the fade animation on
         * @param isRequired true to redo the fade in and out animation, false to stop it.
         */
        private fun startFadeAnimation(view: View?, isRequired: Boolean) {
            // A 400 ms fade from transparent to opaque, reversed and repeated without end, so the
            // view blinks until false is passed.
            if (isRequired) {
                val fadeAnimation = AlphaAnimation(0.0f, 1.0f)
                fadeAnimation.duration = 400
                fadeAnimation.startOffset = 20
                fadeAnimation.repeatMode = Animation.REVERSE
                fadeAnimation.repeatCount = Animation.INFINITE
                view?.startAnimation(fadeAnimation)
            } else {
                // Detaching the animation stops the blink; the view is then drawn with no
                // animation transform.
                view?.animation = null
            }
        }

        @JvmStatic
        private fun formatDuration(millis: Long): String {
            val builder = StringBuffer()
            val hours = (millis / (1000 * 60 * 60)).toInt()
            val minutes = (millis % (1000 * 60 * 60) / (1000 * 60)).toInt()
            val seconds = (millis % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

            // Below one hour the hours part is left out, so the label switches between mm:ss and
            // hh:mm:ss forms.
            if (hours == 0) {
                builder.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds))
            } else {
                builder.append(String.format("%02d", hours)).append(":")
                builder.append(String.format("%02d", minutes)).append(":")
                builder.append(String.format("%02d", seconds))
            }
            return builder.toString()
        }
    }

    /**
     * Inflated in onCreate; every method that touches views assumes onCreate has run.
     */
    private lateinit var binding: ShareBinding

    /**
     * Taken from the required "shareItem" extra; it supplies the title, link, description and
     * cover link, and the ids sent to the broadcast receiver.
     */
    private lateinit var shareItem: ShareItem

    /**
     * The attachment that next sends as EXTRA_STREAM, whose MIME type becomes the send type; null
     * means a text-only share.
     */
    private var selectedUri: Uri? = null
    /**
     * Set before a picker or camera is launched so handleMediaUri can choose a branch when the
     * reported MIME type matches none; the branch taken overwrites it.
     */
    private var mediaType: MediaType? = null
    /**
     * Page layouts in order, filled once in onCreate; a page number is an index into this list.
     */
    private val optionViews = ArrayList<View>()
    /**
     * Updated only when a page's fade-in ends, so it names the page that is fully shown.
     */
    private var currentPage: Int = 0

    /**
     * Shared by the file picker and both camera intents, so every such result reaches
     * handleMediaUri with isCrop true.
     */
    private val pickFileRequestCode = 1560
    /**
     * Results from the crop screen come back with this code and are shown without being cropped
     * again.
     */
    private val cropRequestCode = 1260
    /**
     * Non-null while an audio file is loaded; playbackProgressUpdater stops re-posting once it is
     * null.
     */
    private var player: MediaPlayer? = null
    /**
     * Non-null from the start of a recording until stopRecorder or onDestroy, including while
     * paused.
     */
    private var recorder: MediaRecorder? = null
    /**
     * True only while the recorder is capturing and false while it is paused; the timer and the
     * pause button depend on it.
     */
    private var recording: Boolean = false
    /**
     * Elapsed recording time counted by timer ticks, reset to 0 when the recorder stops.
     */
    private var recordingMillis: Long = 0
    /**
     * The camera output Uri, used by onActivityResult when the result intent carries no data Uri.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Temp AMR file for the current recording; it becomes selectedUri when a recording is kept.
     */
    private var recordFile: File? = null

    /**
     * Run at the end of handleMediaUri to highlight the option that produced the media. It stays
     * set after running, so later handleMediaUri calls, such as the one from showHideAudioLayout,
     * repeat the same highlight.
     */
    private var pendingAction: Runnable? = null
    /**
     * Created with the constructing thread's looper, so recordingTimer runs on the UI thread and
     * may touch views.
     */
    private val handler = Handler()

    /**
     * Lazy so the animation resources are loaded only once the activity has a context.
     */
    private val fadeInAnimation: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.fade_in) }
    /**
     * One shared instance for every page fade-in; showPage resets it and swaps its listener on
     * each use.
     */
    private val accelerateFadeInAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.fade_in).apply {
            duration = 300
            interpolator = AccelerateInterpolator()
        }
    }
    private val fadeOutAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.fade_out).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
        }
    }

    /**
     * Refreshes the seek bar and time labels every 100 ms by re-posting itself on txtCurrentTime.
     * It keeps running while playback is paused and ends only when player becomes null.
     */
    private val playbackProgressUpdater = object : Runnable {
        override fun run() {
            val p = player ?: return

            val currentDuration = p.currentPosition
            binding.playerSeekBar.progress = currentDuration
            binding.txtCurrentTime.text = formatDuration(currentDuration.toLong())
            binding.txtDuration.text = formatDuration(p.duration.toLong())
            binding.txtCurrentTime.postDelayed(this, 100)
        }
    }

    /**
     * Adds one second per tick rather than reading a clock. It stops re-posting once the recorder
     * is gone or paused.
     */
    private val recordingTimer = object : Runnable {
        override fun run() {
            if (recorder != null && recording) {
                recordingMillis += 1000
                updateRecordingTimeLabel()
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Discards any recording in progress (stopRecorder(false) also clears selectedUri) and
     * releases the player before launching the document picker.
     */
    private fun openFilePicker() {
        stopRecorder(false)

        player?.apply {
            stop()
            release()
            player = null
        }

        val mimeTypes = arrayOf("audio/*", "video/*", "image/*")
        // A wildcard type plus EXTRA_MIME_TYPES limits the picker to audio, video and image
        // documents.
        val getIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply { type = "*/*" }
        getIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

        startActivityForResult(Intent.createChooser(getIntent, getString(R.string.choose_file_lbl)), pickFileRequestCode)
    }

    /**
     * With a recorder present this stops it and keeps the result. Otherwise it releases the
     * player, creates a temp .amr file in the app cache directory and starts capturing from the
     * microphone.
     */
    private fun toggleRecording() {
        if (recorder != null) {
            startFadeAnimation(binding.btnStartRecording, false)
            stopRecorder(true)
        } else {
            player?.apply {
                stop()
                release()
                player = null
            }

            try {
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val imageFileName = "AMR_" + timeStamp + "_"
                // createTempFile adds a random part after the prefix, so two recordings started in
                // the same second still get different files.
                recordFile = File.createTempFile(imageFileName, ".amr", PlayerApp.getAppCacheDir())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val newRecorder = MediaRecorder()
            recorder = newRecorder
            newRecorder.apply {
                // MediaRecorder needs the source, then the output format, then the encoder and
                // output file, all set before prepare; the 3GPP container carries narrowband AMR
                // audio.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(recordFile!!.absolutePath)

                try {
                    prepare()
                    start()
                    recording = true
                    SystemClock.uptimeMillis()
                    // The first tick runs at once, so the label reads 00:01 as capture starts and
                    // then counts up each second.
                    handler.postDelayed(recordingTimer, 0)
                } catch (e: IOException) {
                    e.printStackTrace()
                    release()
                    recorder = null
                }

            }
        }
        updateControls()
    }

    /**
     * Puts the full share text (label, link and edited text) on the clipboard as plain text,
     * labelled with the app name.
     */
    private fun copyToClipboard() {
        getSystemService(CLIPBOARD_SERVICE).let {
            val clipboard = it as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.public_app_name), buildShareText()))
        }
    }

    /**
     * Joins three parts with "%s:\n%s\n\n%s": the link label formatted with the title, then the
     * link, then the edited text. Locale.US keeps the format itself from being localized.
     */
    private fun buildShareText(): String =
            String.format(Locale.US, "%s:\n%s\n\n%s", StringUtils.formatResource(R.string.share_link_lbl, shareItem.title),
                    shareItem.link, binding.edtShareText.text.toString())

    /**
     * Both navigation buttons stay disabled until the target page has faded in, so taps cannot
     * start a second transition over the first.
     */
    private fun showPage(pageNumber: Int) {
        binding.btnPrevious.isEnabled = false
        binding.btnNext.isEnabled = false
        // Runs once the old page has faded out, or directly when no fade-out is needed, and starts
        // the target page's fade-in.
        val pageHiddenListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                optionViews[pageNumber].apply {
                    visibility = View.VISIBLE
                    // The shared fade-out animation is reused, so its listener is removed here to
                    // keep a later fade-out from re-entering this callback.
                    this@ShareActivity.fadeOutAnimation.setAnimationListener(null)
                }
                val pageShownListener = object : Animation.AnimationListener {

                    override fun onAnimationRepeat(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {

                        // Removed for the same reason as the fade-out listener, since the fade-in
                        // instance is shared too.
                        accelerateFadeInAnimation.setAnimationListener(null)

                        currentPage = pageNumber
                        binding.apply {
                            btnPrevious.isEnabled = true
                            btnNext.isEnabled = true
                        }
                    }

                    override fun onAnimationStart(p0: Animation?) {

                    }
                }

                this@ShareActivity.accelerateFadeInAnimation.apply {
                    this.setAnimationListener(pageShownListener)

                    // Reset lets the shared, already used instance start again from its beginning.
                    reset()
                }.let {
                    optionViews[pageNumber].startAnimation(it)
                }

                binding.apply {
                    // Page 0 hides the previous button, and on the last page (index 4 of five)
                    // next reads as the share label.
                    btnPrevious.visibility = if (pageNumber == 0) View.INVISIBLE else View.VISIBLE
                    txtNext.setText(if (pageNumber == optionViews.size - 1) R.string.player_lbl_share else R.string.next_lbl)
                }

                // On page index 3 the text field takes focus and the soft keyboard is requested 10
                // ms later; any other page hides the keyboard.
                if (pageNumber == 3) {
                    binding.edtShareText.apply {
                        requestFocus()
                        // show the soft keyboard once the text field has focus
                        postDelayed({
                            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                        }, 10)
                    }
                } else PlayerApp.hideKeyboard(this@ShareActivity)
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        }

        // When the page is unchanged, as in the first call from onCreate, the fade-out is skipped
        // and the listener runs at once with a null animation.
        if (currentPage != pageNumber) {
            // The old page is marked GONE before its fade-out starts. A ViewGroup still draws a
            // child that carries an animation, so the fade-out is visible and its end callback
            // fires.
            optionViews[currentPage].visibility = View.GONE
            fadeOutAnimation.setAnimationListener(pageHiddenListener)

            fadeOutAnimation.reset()
            optionViews[currentPage].startAnimation(fadeOutAnimation)
        } else pageHiddenListener.onAnimationEnd(null)
    }

    /**
     * Derives every player and recorder control from player, recorder, recording, selectedUri and
     * mediaType, so it can be called after any state change and gives the same result when called
     * twice.
     */
    private fun updateControls() {
        binding.apply {
            if (player == null) {
                layoutPlayer.visibility = View.INVISIBLE
                btnPlayPause.visibility = View.GONE

                // With no player the duration label is reset to zeros in localized digits.
                txtDuration.text = ArabicText.localizeDigits("00") + ":" + ArabicText.localizeDigits("00")

            } else {
                player!!.apply {
                    // The seek bar range equals the duration in milliseconds, so progress is a
                    // position that onStopTrackingTouch can pass straight to seekTo.
                    playerSeekBar.max = duration
                    playerSeekBar.progress = 0

                    txtCurrentTime.text = formatDuration(currentPosition.toLong())
                    txtDuration.text = formatDuration(duration.toLong())

                    layoutPlayer.visibility = View.VISIBLE
                    btnPlayPause.visibility = View.VISIBLE

                    layoutPlayer.animation = fadeInAnimation

                    this@ShareActivity.binding.txtCurrentTime.run {
                        // Removing before posting keeps repeated updateControls calls from
                        // stacking several progress loops.
                        removeCallbacks(playbackProgressUpdater)
                        post(playbackProgressUpdater)
                    }
                    this@apply
                }.also { player ->
                    if (player.isPlaying) {
                        // The icon reflects isPlaying when this runs; startOrPausePlayer calls
                        // this after each toggle.
                        btnPlayPause.setImageResource(R.drawable.ic_pause_recording)
                    } else {
                        btnPlayPause.setImageResource(R.drawable.ic_circular_play)
                    }
                }
            }

            // A recorder, even a paused one, shows the stop icon with the blink running.
            if (recorder != null) {
                txtDuration.visibility = View.VISIBLE
                btnStartRecording.setImageResource(R.drawable.ic_stop_recording)

                this@ShareActivity.binding.run {
                    btnPauseRecording.setImageResource(R.drawable.ic_pause_recording)
                    btnStartRecording
                }.run { startFadeAnimation(this, true) }

            } else {
                startFadeAnimation(btnStartRecording, false)
                btnStartRecording.setImageResource(R.drawable.ic_record)
                btnPauseRecording.visibility = View.GONE
            }

            // When a music file is selected, the record button is replaced by the reset button.
            if (selectedUri != null && mediaType === MediaType.Music) {
                btnStartRecording.visibility = View.GONE
                btnResetRecording.visibility = View.VISIBLE
            } else {
                btnStartRecording.visibility = View.VISIBLE
                btnResetRecording.visibility = View.GONE
            }

            // While the recorder is paused, this method leaves the pause button's visibility
            // unchanged, and pauseRecorder keeps it visible.
            if (recording) btnPauseRecording.visibility = View.VISIBLE
        }
    }

    /**
     * Marks the selection as music, shows the audio layout and prepares a new MediaPlayer for uri
     * synchronously. If setDataSource or prepare throws, player is set to null so updateControls
     * shows no player, while mediaType stays Music.
     */
    private fun startAudioPlayback(uri: Uri) {
        mediaType = MediaType.Music
        binding.apply {
            layoutAudio.visibility = View.VISIBLE
            btnStartRecording.visibility = View.GONE
            layoutPreview.visibility = View.GONE
            player?.release()
            player = MediaPlayer()
            player?.apply {
                // Completion only restores the play icon; the progress loop keeps running on the
                // finished player.
                setOnCompletionListener { btnPlayPause.setImageResource(R.drawable.ic_circular_play) }
                try {
                    setDataSource(this@ShareActivity, uri)
                    prepare()
                    btnResetRecording.visibility = View.VISIBLE
                } catch (e: IOException) {
                    player = null
                }

            }
            updateControls()
        }
    }

    /**
     * Central handler for every chosen or captured media Uri. A null uri is ignored; any other uri
     * becomes selectedUri even when no branch below matches.
     */
    private fun handleMediaUri(uri: Uri?, isCrop: Boolean) {
        if (uri == null) return

        selectedUri = uri

        if (uri.toString().startsWith("content://"))
            // Only content Uris get a read grant, and it is given to this app's own package.
            grantUriPermission(packageName, selectedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Falls back to a type derived from the Uri string when the resolver reports none.
        val type = contentResolver.getType(uri) ?: NetworkUtils.getMimeType(uri.toString())

        // Branches are tried in order, and each also accepts the preset mediaType, so a camera
        // video with no usable MIME type still lands in the video branch.
        when {
            type.startsWith("video", true) || mediaType === MediaType.Movie -> {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(this, uri)

                // The thumbnail is the frame the retriever returns when given no time argument.
                val thumb = retriever.frameAtTime
                binding.apply {
                    mediaType = MediaType.Movie
                    imgPreview.setImageBitmap(thumb)
                    layoutPreview.visibility = View.VISIBLE
                    btnPlayVideo.visibility = View.VISIBLE
                    layoutAudio.visibility = View.GONE
                }
            }
            // isCrop is true for picker and camera results, so images go to the crop screen first.
            // The cropped result arrives with cropRequestCode and is shown by the else branch.
            type.startsWith("image", true) || mediaType === MediaType.Image -> if (isCrop) {
                val cropIntent = Intent(this, CropImage::class.java)
                cropIntent.data = uri
                val fileName = FileUtils.getDisplayName(this, uri)
                // The crop output is a cache file named like the source, exposed through the
                // "<package>.provider" FileProvider authority and passed as the "image-uri" extra.
                val tempUri = FileProvider.getUriForFile(this,
                        "$packageName.provider",
                        File(PlayerApp.getAppCacheDir(), fileName)
                )

                cropIntent.putExtra("image-uri", tempUri)
                startActivityForResult(cropIntent, cropRequestCode)
            } else binding.apply {
                mediaType = MediaType.Image
                // Glide decodes the Uri as a bitmap straight into the preview image.
                Glide.with(this@ShareActivity)
                        .load(uri)
                        .asBitmap()
                        .into(imgPreview)
                layoutPreview.visibility = View.VISIBLE
                layoutAudio.visibility = View.GONE
                btnPlayVideo.visibility = View.GONE
            }
            // Audio, or any Uri while mediaType is still Music, goes to the player.
            type.startsWith("audio", true) || mediaType === MediaType.Music -> startAudioPlayback(uri)
        }

        // Runs even when the image branch only launched the crop screen, so the highlight appears
        // before the crop result returns.
        pendingAction?.run()
    }

    /**
     * @param layout the option view
     * @param resetAll true to dim all other views, false to leave them unchanged
     */
    private fun highlightOption(layout: LinearLayout, resetAll: Boolean) {
        // With resetAll every option is dimmed first, so only this one stays highlighted.
        if (resetAll) dimAllOptions()
        layout.setBackgroundResource(R.drawable.shape_btn_big_rectangle_fill)

        val childCount = layout.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = layout.getChildAt(i)
                if (view is TextView)
                    view.setTextColor(Color.WHITE)

                if (view is ImageView) {
                    // An ImageView's tag holds the name of a view id; that view is looked up in
                    // the layout and shown.
                    view.tag?.let { tag ->
                        binding.root.findViewById<View>(view.resources.getIdentifier(tag.toString()
                                , "id", packageName))!!.visibility = View.VISIBLE
                    }
                    // mutate gives this view its own drawable state, so the white tint does not
                    // spread to other users of the same drawable.
                    view.drawable?.mutate()?.let { drawable ->
                        DrawableCompat.wrap(drawable)
                                .apply { DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_IN) }
                                .apply { DrawableCompat.setTint(this, ContextCompat.getColor(this@ShareActivity, R.color.White)) }
                    }
                }
            }
        }
    }

    /**
     * @param save true if user wants to keep the recorded audio
     */
    private fun stopRecorder(save: Boolean) {
        // Does nothing without a recorder. Otherwise it stops and releases the recorder and resets
        // the recording state. With save, the temp file becomes selectedUri and is loaded into the
        // player; without save, selectedUri is cleared.
        recorder?.apply {
            // release recorder and assign null to it
            stop()
            release()
            recorder = null
            recording = false
            recordingMillis = 0

            // This branch exists only inside the recorder block, so callers without a recorder
            // must clear selectedUri themselves, as resetRecorder does.
            if (save) {
                // verify the recorded temp file to prevent NPE
                recordFile?.let {
                    // If no Uri can be made for the file, the recording is neither selected nor
                    // played.
                    val recordedUri = FileUtils.getUri(this@ShareActivity, it) ?: return@let
                    selectedUri = recordedUri

                    startAudioPlayback(recordedUri)
                }

            } else selectedUri = null
        }
    }

    /**
     * @param layout the on screen layout
     * Dims the specified option view
     * Removes color from its direct TextView and ImageView children
     */
    private fun dimOption(layout: LinearLayout) {
        // Reverses highlightOption: outline background, gray text and icons, and the tagged
        // companion views made invisible rather than gone, so their layout space is kept.
        layout.setBackgroundResource(R.drawable.shape_btn_big_rectangle)
        val childCount = layout.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = layout.getChildAt(i)
                if (view is TextView)
                    view.setTextColor(ContextCompat.getColor(this, R.color.gray_normal))
                if (view is ImageView) {
                    if (view.tag != null)
                        binding.root.findViewById<View>(view.resources.getIdentifier(view.tag.toString()
                                , "id", packageName))!!.visibility = View.INVISIBLE
                    view.drawable?.mutate()?.let { drawable ->
                        DrawableCompat.wrap(drawable)
                                .apply { DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_IN) }
                                .apply { DrawableCompat.setTint(this, ContextCompat.getColor(this@ShareActivity, R.color.gray_normal)) }
                    }
                }
            }
        }
    }

    /**
     * Covers the four option buttons; it is called before highlighting so only one option looks
     * selected.
     */
    private fun dimAllOptions() {
        binding.apply {
            dimOption(btnPickFromFiles)
            dimOption(btnTakePhotoFromCamera)
            dimOption(btnTakeVideoFromCamera)
            dimOption(btnShowRecordOptions)
        }
    }

    /**
     * Converts ticks to mm:ss; 125000 ms is 125 s, shown as 02:05, and minutes go past 59 without
     * rolling into hours.
     */
    private fun updateRecordingTimeLabel() {
        val seconds = (recordingMillis / 1000).toInt()
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60

        binding.txtDuration.text = java.lang.String.format("%02d:%02d", minutes, remainingSeconds)
    }

    private fun highlightPickFilesOption() = highlightOption(binding.btnPickFromFiles, true)

    private fun highlightVideoOption() = highlightOption(binding.btnTakeVideoFromCamera, true)

    private fun highlightPhotoOption() = highlightOption(binding.btnTakePhotoFromCamera, true)

    fun clearText(v: View) {
        binding.edtShareText.setText("")
    }

    /**
     * The handler flips the checkbox itself and enables next only while it is checked, swapping
     * the background to match.
     */
    fun confirmAgreement(v: View) {
        binding.apply {
            chkAgreement.isChecked = !chkAgreement.isChecked
            btnNext.isEnabled = chkAgreement.isChecked
            btnNext.run {
                setBackgroundResource(if (isEnabled) R.drawable.shape_btn_big_rectangle_fill else R.drawable.shape_btn_big_rectangle_disable)
            }
        }
    }

    /**
     * Copies the full share text, then shows a confirmation message.
     */
    fun copyClipboard(v: View) {
        copyToClipboard()
        PlayerApp.showConfirmDialog(this, 0, null,
                "متن معرفی همراه با لینک اختصاصی شما در حافظه موقت قرار گرفت. اکنون می توانید آن را در برنامه مد نظر خود بچسبانید(Paste کنید)."
        )
    }

    /**
     * Before the last page this advances; on the last page it copies the share text and opens the
     * chooser.
     */
    fun next(v: View) {
        if (currentPage < optionViews.size - 1) {
            showPage(currentPage + 1)
        } else {
            copyToClipboard()


            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"

            // The send type is text/plain only when there is no attachment; otherwise it is the
            // attachment's type, taken from the resolver or from the Uri string.
            if (selectedUri != null) {
                var mimeType = contentResolver.getType(selectedUri!!)
                if (mimeType == null) mimeType = NetworkUtils.getMimeType(selectedUri.toString())
                sendIntent.type = mimeType
            }

            // The read grant lets the chosen app open selectedUri.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sendIntent.putExtra(Intent.EXTRA_STREAM, selectedUri)
            sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText())

            // The broadcast carries the content id, the referrer, the attachment and only the
            // edited text, without the label and link that buildShareText adds.
            val msgShare = Intent(this, ShareIntentReceiver::class.java)
            msgShare.type = sendIntent.type
            msgShare.putExtra("contentId", shareItem.contentId)
            msgShare.putExtra("referrer", shareItem.referrer)
            msgShare.putExtra(Intent.EXTRA_STREAM, selectedUri)
            msgShare.putExtra(Intent.EXTRA_TEXT, binding.edtShareText.text.toString())

            // Request code 0 with FLAG_UPDATE_CURRENT means each share replaces the extras of the
            // previous pending broadcast. The chooser fills in the chosen component, which an
            // immutable PendingIntent drops; FLAG_MUTABLE exists from API 31.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val pi = PendingIntent.getBroadcast(this, 0, msgShare, flags)

            // From API 22 the chooser sends pi when a target is chosen; on older versions no
            // broadcast is sent.
            val chooserIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent.createChooser(sendIntent, getString(R.string.share_with), pi.intentSender)
            } else {
                Intent.createChooser(sendIntent, getString(R.string.share_with))
            }

            try {
                startActivity(chooserIntent)
            } catch (e: Exception) {
                // Failure to start the chooser is reported in a dialog instead of crashing.
                PlayerApp.showConfirmDialog(this, 0, getString(R.string.public_lbl_error),
                        "برنامه مناسبی یافت نشد")
            }
        }
    }

    /**
     * Cancelled results are ignored. A result without a data Uri, such as a camera photo written
     * to EXTRA_OUTPUT, falls back to pendingCameraUri; only results with the picker code ask for
     * cropping.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            pickFileRequestCode, cropRequestCode ->
                if (resultCode == RESULT_OK)
                    handleMediaUri(data?.data ?: pendingCameraUri, requestCode == pickFileRequestCode)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ShareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra is required; if it is absent this throws before any view is set up.
        shareItem = intent.getParcelableExtra<ShareItem>("shareItem")!!

        binding.apply {
            // Right-to-left layouts rotate the arrow image; left-to-right ones switch the four
            // text arrows to ▶.
            if (AppPreferences.getInstance().isRightToLeft())
                imgArrow.rotation = 180f
            else {
                txtArrow1.text = "▶"
                txtArrow2.text = "▶"
                txtArrow3.text = "▶"
                txtArrow4.text = "▶"
            }

            txtTitle.text = StringUtils.formatResource(R.string.intro_title_lbl, shareItem.title)
            val firstHelpText = getString(R.string.share_help_1_lbl)
            // For free items the help text is wrapped in Unicode directional marks so it keeps its
            // own direction inside the view.
            txtHelp.text = (if (shareItem.isFree) BidiFormatter.getInstance().unicodeWrap(firstHelpText) else firstHelpText)

            val confirmText = getString(R.string.share_help_1_confirm)
            // Needed for the clickable spans set below to react to taps.
            txtConfirm.movementMethod = LinkMovementMethod.getInstance()
            val text = Html.fromHtml(confirmText, null, null)
            val strBuilder = SpannableStringBuilder(text)

            // Each URLSpan from the HTML is replaced by a ClickableSpan over the same range, with
            // the same flags, that opens the URL with ACTION_VIEW.
            val urls = strBuilder.getSpans(0, text.length, URLSpan::class.java)
            for (span in urls) {
                val start = strBuilder.getSpanStart(span)
                val end = strBuilder.getSpanEnd(span)
                val flags = strBuilder.getSpanFlags(span)
                val clickable = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(span.url)))
                    }
                }

                strBuilder.setSpan(clickable, start, end, flags)
                strBuilder.removeSpan(span)
            }

            txtConfirm.text = strBuilder

            // Mutate, then wrap, so the animated tint affects only this button's drawable.
            var wrappedDrawable = btnRevenue.drawable.mutate()
            wrappedDrawable = DrawableCompat.wrap(wrappedDrawable)
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)

            val initialColor = ContextCompat.getColor(this@ShareActivity, R.color.app_color)
            val finalColor = ContextCompat.getColor(this@ShareActivity, R.color.pink)

            // Colors are blended in HSV: at fraction 0.5 each of hue, saturation and value is
            // halfway, so hues of 200 and 340 give 270.
            val hsvStart = FloatArray(3)
            val hsvEnd = FloatArray(3)
            Color.colorToHSV(initialColor, hsvStart)
            Color.colorToHSV(finalColor, hsvEnd)

            val colorsAnimator = ValueAnimator.ofFloat(0F, 1F)
            colorsAnimator.apply {
                duration = 2000
                // 200 repeats in reverse mode make 201 passes of 2 s, about 6.7 minutes. The last
                // pass runs forward, so the animation ends on the pink color.
                repeatCount = 200
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                val hsv = FloatArray(3)
                // tint the revenue button with a color between the two HSV values
                addUpdateListener { animation ->
                    val fraction = animation.animatedFraction
                    for (index in 0..2) {
                        hsv[index] = hsvStart[index] + (hsvEnd[index] - hsvStart[index]) * fraction
                    }
                    DrawableCompat.setTint(wrappedDrawable, Color.HSVToColor(hsv))
                }
            }.start()

            // Attached before setText so the description's length sets the hint state right away.
            binding.edtShareText.addTextChangedListener(HintTextWatcher(binding, this@ShareActivity))

            val shareText = shareItem.description
            binding.edtShareText.setText(shareText)

            // The cover is downloaded and, once cached, selected as the attachment through
            // handleMediaUri without cropping.
            if (shareItem.coverLink.isNotEmpty()) {
                Glide.with(this@ShareActivity).load(shareItem.coverLink)
                        .downloadOnly(object : SimpleTarget<File>() {
                            override fun onResourceReady(resource: File?, glideAnimation: GlideAnimation<in File>) {
                                var file = resource
                                if (file != null) {

                                    // Finds the cover link's last dot. When exactly four
                                    // characters remain from it, as in "cover.jpg" with length 9
                                    // and the dot at 5, that suffix is appended to the cached
                                    // file's name.
                                    val questionMarkPosition = shareItem.coverLink.lastIndexOf('.')
                                    if (shareItem.coverLink.length - questionMarkPosition == 4) {
                                        val path = file.parent
                                        val name = file.name
                                        val newName = name + shareItem.coverLink.substring(questionMarkPosition)
                                        val newFile = File(path, newName)
                                        // An existing copy of the same length is reused; one of a
                                        // different length is replaced by a fresh copy.
                                        if (newFile.exists()) {
                                            if (newFile.length() != file.length()) {
                                                newFile.delete()
                                                newFile.createNewFile()
                                                FileUtils.copyFile(file, newFile)
                                            }
                                        } else {
                                            newFile.createNewFile()
                                            FileUtils.copyFile(file, newFile)
                                        }
                                        file = newFile
                                    }
                                    // selectedUri is set here and again inside handleMediaUri,
                                    // which previews it by its MIME type.
                                    selectedUri = FileUtils.getUri(baseContext, file)

                                    if (selectedUri != null)
                                        handleMediaUri(selectedUri, false)

                                }
                            }

                            // A failed download leaves the share without an attachment.
                            override fun onLoadFailed(e: Exception, errorDrawable: Drawable?) {
                            }
                        })
            }

            binding.playerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Seeking happens only when the finger lifts, not while dragging.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    player?.seekTo(seekBar.progress)
                }
            })

            // Five pages with indices 0 to 4; showPage and next rely on this order.
            optionViews.addAll(
                    arrayOf(layoutStep1, layoutStep2, layoutStep3, layoutStep4, layoutStep5)
            )

            // All pages start hidden; showPage makes the start page visible.
            optionViews.forEach { view ->
                view.visibility = View.GONE
            }

            // Fewer than five stored shares start on page 1, otherwise page 2; page 0 is reached
            // only with previous.
            currentPage = if (AppPreferences.getInstance().getShareCount() < 5) 1 else 2

            // currentPage already equals the target, so the first page appears without a fade-out.
            showPage(currentPage)

            // Applies the regular font to the whole activity, then lighter or medium fonts to
            // single views.
            ArabicText.fixActivityWithFont(this@ShareActivity, "IRANYekanMobileRegular.ttf")

            ArabicText.fixViewTree(txtTitle, "IRANYekanMobileMedium.ttf")

            ArabicText.fixViewTree(txtIntro, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(txtHelp, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(txtConfirm, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(txtGuide, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(txtNote, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(txtFooter, "IRANYekanMobileLight.ttf")

            ArabicText.fixViewTree(edtShareText, "IRANYekanMobileLight.ttf")
        }
    }

    /**
     * Stops the recording timer and releases player and recorder; with player null, the progress
     * loop ends at its next run.
     */
    override fun onDestroy() {
        handler.removeCallbacks(recordingTimer)
        player?.release()
        player = null
        recorder?.release()
        recorder = null
        recording = false
        super.onDestroy()
    }

    /**
     * Below API 24 MediaRecorder has no pause, so this stops and keeps the recording. Otherwise it
     * toggles pause and resume, and assumes a recorder exists.
     */
    fun pauseRecorder(v: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            stopRecorder(true)
        else if (recording) {
            recorder!!.pause()
            recording = false
            startFadeAnimation(binding.btnStartRecording, false)
            handler.removeCallbacks(recordingTimer)
            binding.btnPauseRecording.setImageResource(R.drawable.ic_record)
            updateRecordingTimeLabel()
        } else {
            recorder!!.resume()
            recording = true
            startFadeAnimation(binding.btnStartRecording, true)
            binding.btnPauseRecording.setImageResource(R.drawable.ic_pause_recording)
            // After resume the timer waits a full second before adding the next one.
            handler.postDelayed(recordingTimer, 1000)
        }
    }

    /**
     * Opens the selected media in the app's own player by describing it as a MediaItem. Nothing
     * happens when selectedUri is null or the file reports no positive size.
     */
    fun playVideo(v: View) {
        if (selectedUri == null) return
        var fileName = FileUtils.getDisplayName(this, selectedUri!!)
        // A name without a dot gets the extension for its MIME type, so categoryOf can classify
        // it.
        if (!fileName.contains('.')) fileName += "." +
                MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(selectedUri!!))

        try {
            val pfd = contentResolver.openFileDescriptor(selectedUri!!, "r")
            // statSize is -1 when the size is unknown, so such files are skipped along with empty
            // ones.
            if (pfd != null && pfd.statSize > 0) {
                pfd.close()
                val m = MediaItem()
                val random = Random()
                // nextInt(Int.MAX_VALUE) returns 0 to Int.MAX_VALUE - 1, so negating gives an id
                // from -(Int.MAX_VALUE - 1) to 0.
                m.setId(-random.nextInt(Int.MAX_VALUE).toLong())
                m.setTitle(FileUtils.getDisplayName(this, selectedUri!!))
                m.setStatus(-1)
                m.setMimeType(contentResolver.getType(selectedUri!!))
                m.setCategory(MediaItem.categoryOf(fileName))
                m.setDeviceId(PlayerApp.getDeviceCode())
                m.setContentId(-random.nextInt(Int.MAX_VALUE).toLong())
                m.setFilePath(selectedUri.toString())
                m.setDescription("")
                m.setSourceType(1)
                m.setCreateTime(Calendar.getInstance().timeInMillis.toString())
                m.setThumbnailPath("")
                m.open(this, null)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing on page 0.
     */
    fun previous(v: View?) {
        if (currentPage > 0) showPage(currentPage - 1)
    }

    /**
     * Clears the selection, discards any recording and releases the player before refreshing the
     * controls.
     */
    fun resetRecorder(v: View) {
        selectedUri = null
        stopRecorder(false)

        player?.apply {
            stop()
            release()
            player = null
        }
        startOrPausePlayer(v)
        updateControls()
    }

    fun revenue(v: View) {
        startActivity(Intent(this, RevenueActivity::class.java))
    }

    /**
     * Queues the files highlight for handleMediaUri and opens the picker only after read storage
     * permission is granted; mediaType Unknown lets the MIME type alone pick the branch.
     */
    fun selectDocument(v: View) {
        pendingAction = Runnable { highlightPickFilesOption() }

        val permissions = ArrayList<PermissionRequest>().apply {
            add(PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, true))
        }

        PermissionHelper.requestPermissions(this, permissions, object : PermissionHelper.PermissionCallback {
            override fun onPermissionsGranted(permissions: List<String>) {
                mediaType = MediaType.Unknown
                openFilePicker()
            }

            override fun onPermissionsDenied(permissions: List<String>) {

            }
        })
    }

    /**
     * Both branches dim all options first. With the audio layout open, it re-runs handleMediaUri
     * on the current selection, if any, which restores its preview and the queued highlight.
     * Otherwise it opens the audio controls and discards any player and recording.
     */
    fun showHideAudioLayout(v: View) {
        dimAllOptions()

        binding.apply {
            if (layoutAudio.visibility == View.VISIBLE)
                selectedUri?.let {
                    handleMediaUri(it, false)
                }
            else {
                highlightOption(btnShowRecordOptions, false)
                layoutAudio.visibility = View.VISIBLE
                btnStartRecording.visibility = View.VISIBLE
                layoutPreview.visibility = View.GONE

                player?.apply {
                    stop()
                    release()
                    player = null
                }

                stopRecorder(false)
                updateControls()
            }
        }

    }

    /**
     * Toggles playback of the loaded audio; without a player nothing happens.
     */
    fun startOrPausePlayer(v: View) {
        player?.apply {
            if (isPlaying)
                pause()
            else
                start()

            updateControls()
        }
    }

    /**
     * After microphone permission is granted, it releases the player and clears selectedUri, so a
     * kept recording becomes the only selection.
     */
    fun startOrStopRecorder(v: View) {
        val permissions = ArrayList<PermissionRequest>()
        permissions.add(PermissionRequest(Manifest.permission.RECORD_AUDIO, true))

        PermissionHelper.requestPermissions(this, permissions, object : PermissionHelper.PermissionCallback {
            override fun onPermissionsGranted(permissions: List<String>) {
                player?.apply {
                    stop()
                    release()
                    player = null
                }
                selectedUri = null
                updateControls()
                toggleRecording()
            }

            override fun onPermissionsDenied(permissions: List<String>) {

            }
        })
    }

    /**
     * Captures a photo into a temp .jpg in the cache directory. The result arrives on the picker
     * code, so the photo is cropped before use. If the file cannot be created, this throws a
     * RuntimeException.
     */
    fun takePhotoFromCamera(v: View) {
        pendingAction = Runnable { highlightPhotoOption() }

        mediaType = MediaType.Image
        var imageFile: File? = null

        try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            imageFile = File.createTempFile(imageFileName, ".jpg", PlayerApp.getAppCacheDir())
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

        pendingCameraUri = FileUtils.getUri(this, imageFile!!)
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri)
        startActivityForResult(pictureIntent, pickFileRequestCode)
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera's result intent supplies the video Uri; mediaType
     * Movie keeps handleMediaUri in the video branch.
     */
    fun takeVideoFromCamera(v: View) {
        pendingAction = Runnable { highlightVideoOption() }
        mediaType = MediaType.Movie
        startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), pickFileRequestCode)
    }
}
