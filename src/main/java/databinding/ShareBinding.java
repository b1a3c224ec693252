/*
 * Holds the views of the share layout. inflate builds the layout with no parent, and the private
 * constructor looks up each view once by id into a public final field. The fields fall into
 * groups: previous and next navigation, four arrow texts, five step layouts, the texts of the
 * steps, media pick and capture buttons, a preview area, audio recording controls, a small player,
 * the share text and an agreement checkbox. getRoot returns the inflated root. A field is null
 * when the layout holds no view with its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldedor.player.R;

/**
 * View binding of the layout "share" (ShareActivity), as the Android build generates it from the
 * layout: one field for each view the code uses, found by its id.
 */
public final class ShareBinding {

    private final View rootView;

    /**
     * The previous button is a TextView and the next button a LinearLayout, so the next button's
     * label and arrow are set through txtNext and imgArrow.
     */
    public final TextView btnPrevious;
    public final LinearLayout btnNext;
    public final TextView txtNext;
    public final ImageView imgArrow;
    /**
     * Four arrow texts, numbered 1 to 4.
     */
    public final TextView txtArrow1;
    public final TextView txtArrow2;
    public final TextView txtArrow3;
    public final TextView txtArrow4;
    /**
     * Five step layouts, numbered 1 to 5; each is a separate field, so callers can change their
     * visibility one by one.
     */
    public final LinearLayout layoutStep1;
    public final LinearLayout layoutStep2;
    public final LinearLayout layoutStep3;
    public final LinearLayout layoutStep4;
    public final LinearLayout layoutStep5;
    /**
     * The texts shown on the steps are plain TextViews whose content the caller sets.
     */
    public final TextView txtTitle;
    public final TextView txtIntro;
    public final TextView txtHelp;
    public final TextView txtConfirm;
    public final TextView txtGuide;
    public final TextView txtNote;
    public final TextView txtFooter;
    /**
     * These buttons are declared as ImageView or LinearLayout, matching their layout type; callers
     * attach click listeners to them like any view.
     */
    public final ImageView btnRevenue;
    public final LinearLayout btnPickFromFiles;
    public final LinearLayout btnTakePhotoFromCamera;
    public final LinearLayout btnTakeVideoFromCamera;
    public final LinearLayout btnShowRecordOptions;
    /**
     * The preview is a FrameLayout holding an image and a play button, so the button can be
     * layered over the image.
     */
    public final FrameLayout layoutPreview;
    public final ImageView imgPreview;
    public final ImageView btnPlayVideo;
    public final LinearLayout layoutAudio;
    /**
     * Start, pause and reset recording buttons belong with layoutAudio.
     */
    public final ImageView btnStartRecording;
    public final ImageView btnPauseRecording;
    public final ImageView btnResetRecording;
    /**
     * The player group has a play/pause button, a seek bar, and texts for the current time and the
     * duration.
     */
    public final LinearLayout layoutPlayer;
    public final ImageView btnPlayPause;
    public final SeekBar playerSeekBar;
    public final TextView txtCurrentTime;
    public final TextView txtDuration;
    /**
     * The editable share text, its hint text and the agreement checkbox.
     */
    public final EditText edtShareText;
    public final TextView txtHint;
    public final CheckBox chkAgreement;

    private ShareBinding(View rootView) {
        this.rootView = rootView;
        // Lookups run in declaration order; the generic findViewById takes its type from each
        // field, so a view of another class under the same id throws a ClassCastException here.
        btnPrevious = rootView.findViewById(R.id.btnPrevious);
        btnNext = rootView.findViewById(R.id.btnNext);
        txtNext = rootView.findViewById(R.id.txtNext);
        imgArrow = rootView.findViewById(R.id.imgArrow);
        txtArrow1 = rootView.findViewById(R.id.txtArrow1);
        txtArrow2 = rootView.findViewById(R.id.txtArrow2);
        txtArrow3 = rootView.findViewById(R.id.txtArrow3);
        txtArrow4 = rootView.findViewById(R.id.txtArrow4);
        layoutStep1 = rootView.findViewById(R.id.layoutStep1);
        layoutStep2 = rootView.findViewById(R.id.layoutStep2);
        layoutStep3 = rootView.findViewById(R.id.layoutStep3);
        layoutStep4 = rootView.findViewById(R.id.layoutStep4);
        layoutStep5 = rootView.findViewById(R.id.layoutStep5);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtIntro = rootView.findViewById(R.id.txtIntro);
        txtHelp = rootView.findViewById(R.id.txtHelp);
        txtConfirm = rootView.findViewById(R.id.txtConfirm);
        txtGuide = rootView.findViewById(R.id.txtGuide);
        txtNote = rootView.findViewById(R.id.txtNote);
        txtFooter = rootView.findViewById(R.id.txtFooter);
        btnRevenue = rootView.findViewById(R.id.btnRevenue);
        btnPickFromFiles = rootView.findViewById(R.id.btnPickFromFiles);
        btnTakePhotoFromCamera = rootView.findViewById(R.id.btnTakePhotoFromCamera);
        btnTakeVideoFromCamera = rootView.findViewById(R.id.btnTakeVideoFromCamera);
        btnShowRecordOptions = rootView.findViewById(R.id.btnShowRecordOptions);
        layoutPreview = rootView.findViewById(R.id.layoutPreview);
        imgPreview = rootView.findViewById(R.id.imgPreview);
        btnPlayVideo = rootView.findViewById(R.id.btnPlayVideo);
        layoutAudio = rootView.findViewById(R.id.layoutAudio);
        btnStartRecording = rootView.findViewById(R.id.btnStartRecording);
        btnPauseRecording = rootView.findViewById(R.id.btnPauseRecording);
        btnResetRecording = rootView.findViewById(R.id.btnResetRecording);
        layoutPlayer = rootView.findViewById(R.id.layoutPlayer);
        btnPlayPause = rootView.findViewById(R.id.btnPlayPause);
        playerSeekBar = rootView.findViewById(R.id.playerSeekBar);
        txtCurrentTime = rootView.findViewById(R.id.txtCurrentTime);
        txtDuration = rootView.findViewById(R.id.txtDuration);
        edtShareText = rootView.findViewById(R.id.edtShareText);
        txtHint = rootView.findViewById(R.id.txtHint);
        chkAgreement = rootView.findViewById(R.id.chkAgreement);
    }

    /**
     * Returns the inflated root that holds all the fields, for the caller to set as content.
     */
    public View getRoot() {
        return rootView;
    }

    public static ShareBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with a null parent and attach false, so the root comes back
        // unattached for the caller to add.
        return new ShareBinding(inflater.inflate(R.layout.share, null, false));
    }
}
