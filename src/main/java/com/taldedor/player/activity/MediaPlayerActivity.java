package com.taldedor.player.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import app.book.BaseBook;
import app.dao.ProductRepository;
import app.res.StringResourceIds;
import app.shop.BookProduct;
import app.util.ArabicText;
import reader.MediaTimer;
import reader.ReaderSession;

import java.io.File;

/**
 * Plays an audio or video product in the platform's VideoView with its media controls. Started
 * like the reader, with the product id and the book type, and optionally "audioTime", the position
 * in milliseconds to start from. Audio shows the book's cover behind the controls.
 */
public class MediaPlayerActivity extends AvaaActivity {
    private BookProduct product;
    private VideoView videoView;
    private ImageView coverView;
    private MediaController controller;
    private Bitmap cover;
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0. If no product is found, the screen closes.
        product = new ProductRepository().getProductById(getIntent().getLongExtra("productId", 0));
        if (product == null) {
            finish();
            return;
        }
        // Without a position to start from, the last one is used when continue reading is on.
        long lastPosition = AppPreferences.getInstance().isContinueReading() ? (long) product.getAudioTime() : 0;
        // A position passed in the intent takes precedence over the stored one. Milliseconds are
        // narrowed to int.
        startPosition = (int) getIntent().getLongExtra("audioTime", lastPosition);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cover is added first, so the video view is drawn over it.
        root.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnErrorListener((player, what, extra) -> onPlayError());
        videoView.setVideoURI(product.isOnline() ? Uri.parse(product.getOnlineSource()) : Uri.fromFile(new File(product.getFilePath())));

        // An absent extra is null and not Video, so the cover is loaded for it too.
        if (getIntent().getSerializableExtra("bookType") != BaseBook.BookType.Video)
            PlayerApp.runInBackground(this::loadCover, () -> coverView.setImageBitmap(cover), null);
    }

    private void loadCover() {
        try {
            byte[] bytes = ReaderSession.getInstance().open(product).getCover();
            if (bytes != null)
                cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception | OutOfMemoryError e) {
            PlayerApp.logError("MEDIA_PLAYER", e.getMessage(), e);
        }
    }

    private void onPrepared(MediaPlayer player) {
        // A position of 0, or one not inside the media, plays from the start. For example, 90000
        // on a 60000 ms file starts at 0.
        if (startPosition > 0 && startPosition < videoView.getDuration())
            videoView.seekTo(startPosition);
        videoView.start();
        controller.show();
        // The timer answers the duration to the bookmark list and keeps the position with the
        // product while playing.
        MediaTimer.getInstance().start(videoView, () -> product.setAudioTime(videoView.getCurrentPosition()));
    }

    private boolean onPlayError() {
        PlayerApp.showLongToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_file_format));
        finish();
        // Returning true marks the error handled, so VideoView neither shows its own dialog nor
        // calls a completion listener.
        return true;
    }

    /**
     * The position is kept with the product, for continue reading and the cloud.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The position is taken here only while playing.
        if (videoView != null && videoView.isPlaying()) {
            product.setAudioTime(videoView.getCurrentPosition());
            videoView.pause();
        }
        // The product is null when onCreate closed early; onPause still runs then.
        if (product != null) {
            // The caption carries the time of this save, as milliseconds in text.
            product.setCaption(String.valueOf(System.currentTimeMillis()));
            new ProductRepository().updateProduct(product);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before playback is released.
        MediaTimer.getInstance().stop();
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }
}
