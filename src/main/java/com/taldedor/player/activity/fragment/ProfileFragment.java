/*
 * Runs the user profile screen as a fragment that shows account details, credit, the avatar and
 * links to other screens, or a login prompt or an offline panel instead. onCreateView calls
 * findViews and then setupListeners, which chooses which panel to show and, when online and logged
 * in, calls loadProfile; loadProfile fetches the user and then loads the credit. The avatar
 * changes through a chain of activity results: openImageChooser, then startCrop, then
 * onActivityResult, then uploadImage. When the upload succeeds, an event bus message triggers
 * loadAvatar. Payment results post another bus event that makes the fragment reload the credit,
 * and it listens on the bus from onAttach to onDetach.
 */
package com.taldedor.player.activity.fragment;

import events.DataListener;
import events.EventBus2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.CloudLibraryActivity;
import com.taldedor.player.activity.FavoriteActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.OrderActivity;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.utils.ui.AvatarTransform;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.StringSignature;
import com.droid4you.util.cropimage.CropImage;

import app.api.ApiCallback;
import app.api.UserService;
import app.dialog.ChargeCardDialog;
import app.dialog.LogoutDialog;
import app.dialog.ProfileDialog;
import app.dialog.RechargeDialog;
import app.model.parse.UserParser;
import app.res.AnimationIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.ContentType;
import app.shop.CreditInfo;
import app.shop.UserProfileData;
import app.util.ArabicText;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.Startable;
import app.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadFile;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentResultListener;

/**
 * Implements View.OnClickListener so that a single onClick method serves every clickable view
 * registered in setupListeners.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one parsed profile is shared by every instance of this fragment and is kept after
     * the view is destroyed; a failed parse leaves the previous value in place.
     */
    private static UserProfileData profile;
    /* *** views *** */
    private TextView userNameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView creditView;
    /* *** local *** */
    private View rootView;
    private LinearLayout waitingLayout, connectionLayout;
    private View loginProfileView;
    private View mainView;
    private TextView titleText;
    private ImageView avatarImage, avatarWaitingImage;
    /**
     * Set in onActivityResult from the cropped result; uploadImage does nothing unless both this
     * stream and selectedImageUri are non-null.
     */
    private InputStream imageStream;
    private Uri selectedImageUri;
    /**
     * Read from the "from_activity" argument in findViews; when true, the menu button and the
     * title are shown, otherwise the back button is shown and the title is blank.
     */
    private boolean fromActivity;
    private View backButton;
    private View menuButton;
    // kept as a field so the upload delegate stays referenced while the upload runs
    UploadStatusDelegate uploadDelegate;
    /**
     * Receives results from the recharge dialog, which can be either a JSON response or an Intent
     * to launch.
     */
    private PaymentResultListener paymentCallback = data -> handlePaymentResult(data);

    /**
     * A reference-counted waiting overlay, so several overlapping requests show it once and hide
     * it only when the last one stops. For example, two start calls raise the count to 2 and the
     * overlay is shown only on the first; after one stop the count is 1 and it stays visible; the
     * second stop brings it to 0 and the overlay fades out.
     */
    Startable waitingCallback = new Startable() {

        AnimationDrawable waitingDrawable = null;


        int activeCount = 0;

        @Override
        public void start() {
            // Looks up the animation lazily on the first start, because rootView does not exist
            // when this field initializer runs.
            if (waitingDrawable == null)
                waitingDrawable = (AnimationDrawable) ((ImageView) rootView.findViewById(ViewIds.container_image_waiting)).getDrawable();
            if (++activeCount > 1)
                return;
            waitingDrawable.start();
            waitingLayout.setVisibility(View.VISIBLE);
        }


        @Override
        public void stop() {
            // A stop that arrives before any start finds no drawable and is ignored.
            if (waitingDrawable == null)
                return;
            if (--activeCount > 0)
                return;
            waitingDrawable.stop();
            waitingLayout.startAnimation(fadeOutAnimation);
            waitingLayout.setVisibility(View.GONE);
        }
    };
    private Animation fadeOutAnimation;
    /**
     * Target file for a camera capture; startCrop falls back to it when the chooser result does
     * not carry a picked content URI.
     */
    private Uri cameraImageUri;
    /**
     * Subscribed in onAttach for event ids 0 to 3 and routed to onEvent.
     */
    DataListener eventListener = (eventId, data) -> onEvent(eventId, data);

    /**
     * Loads the avatar immediately, then fetches the user with the waiting overlay active. On
     * success the response's "data" object replaces the static profile and the user id is saved to
     * the session.
     */
    private void loadProfile() {
        loadAvatar();
        /* loading user profile */
        UserService.getUser(waitingCallback, new ApiCallback() {
            @Override
            public void onError(int resultCode, String message) {
                PlayerApp.showShortToast(message);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    profile = UserParser.parseUserProfile(result.getJSONObject("data"));
                    UserSession.setUserId(profile.userId);
                } catch (JSONException e) {
                    PlayerApp.logError("PROFILE_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }
                // Runs even when parsing failed; showProfileInfo then skips everything if profile
                // is still null, but the credit request is still sent.
                refreshViews();
            }
        });
    }

    /**
     * Events 0 and 1 re-run the whole setupListeners flow, 2 reloads the avatar and 3 reloads the
     * credit; other ids are accepted but have no effect.
     */
    private boolean onEvent(int eventId, Object data) {
        if (eventId == 1 || eventId == 0) {
            setupListeners();
        }
        if (eventId == 2) {
            loadAvatar();
        } else if (eventId == 3) {
            loadCredit();
        }
        return true;
    }

    /**
     * A response with "html_content" opens the payment gateway page together with its success URL.
     * Otherwise the response's message is shown and its "data" string is parsed as JSON. A
     * "success" value of "1" posts event 3, which onEvent turns into loadCredit, and shows a fixed
     * toast.
     */
    private void handlePaymentResult(Object data) {
        if (data instanceof JSONObject) {
            JSONObject jsonRes = (JSONObject) data;
            try {
                if (jsonRes.has("html_content")) {
                    String url = jsonRes.getString("html_content");
                    Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
                    intent.putExtra("html_text", url);
                    intent.putExtra("success_url", jsonRes.getString("success_url"));
                    startActivityForResult(intent, 10002);
                } else {
                    PlayerApp.showShortToast(jsonRes.getString("msg"));
                    final JSONObject jsonData = new JSONObject(jsonRes.getString("data"));
                    if (jsonData.getString("success").equals("1")) {
                        EventBus2.getInstance().post(3);
                        Toast.makeText(getActivity(), "بروزرسانی مقدار شارژ", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                PlayerApp.logError("PROFILE_ACTIVITY", e.getMessage(), e.fillInStackTrace());
            }
        } else if (data instanceof Intent) {
            // An Intent result is launched unchanged.
            Intent intent = (Intent) data;
            startActivityForResult(intent, 10003);
        }
    }

    /**
     * Preferred factory: it stores the flag in the arguments bundle so that it survives when the
     * system recreates the fragment.
     */
    public static ProfileFragment newInstance(boolean fromActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_activity", fromActivity);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a uniquely named temporary JPEG in the app cache for the camera to write into, then
     * offers the gallery picker with the camera apps added as extra chooser entries. Failure to
     * create the file is rethrown unchecked.
     */
    private void openImageChooser() {
        File photoFile = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            photoFile = File.createTempFile(imageFileName, ".jpg", PlayerApp.getAppCacheDir());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            cameraImageUri = androidx.core.content.FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", photoFile);
        else
            cameraImageUri = Uri.fromFile(photoFile);

        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit capture intent for each installed camera activity, each carrying the
        // same output URI so that any of them writes to the temporary file.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(StringResourceIds.choose_file_lbl));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The result comes back to onActivityResult with code 1560, which hands it to startCrop.
        startActivityForResult(chooserIntent, 1560);
    }

    /**
     * Registers every click target, then decides what the screen shows; it also runs again on bus
     * events 0 and 1 and on a successful refresh. It uses fields set by findViews, so it must run
     * after findViews.
     */
    private void setupListeners() {
        // *** click listeners ***
        rootView.findViewById(ViewIds.lytAvatar).setOnClickListener(this);
        rootView.findViewById(ViewIds.imgProfileUpdate).setOnClickListener(this);
        rootView.findViewById(ViewIds.imgLogout).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnCharge).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnRegister).setOnClickListener(this);
        rootView.findViewById(ViewIds.lytTagged).setOnClickListener(this);
        rootView.findViewById(ViewIds.lytTrackingOrder).setOnClickListener(this);
        rootView.findViewById(ViewIds.lytCloudBooks).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnBasket).setOnClickListener(this);

        // *** reload button ***
        rootView.findViewById(ViewIds.btnRefresh).setOnClickListener(this);

        AppPreferences.getInstance().reload();
        rootView.findViewById(ViewIds.btnCardCharge).setOnClickListener(this);

        // Only one of the back and menu buttons is visible at a time, chosen by the launch flag.
        if (fromActivity) {
            backButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
        }

        // Both panels are hidden first so that a repeated call starts from a clean state. Only one
        // branch then applies: a logged-out user sees the login prompt, an offline user sees the
        // connection panel, and otherwise the profile is loaded. The connection panel is not
        // hidden here; the refresh click hides it.
        mainView.setVisibility(View.GONE);
        loginProfileView.setVisibility(View.GONE);
        if (UserSession.isLoggedOut()) {
            loginProfileView.setVisibility(View.VISIBLE);
        } else if (!NetworkUtils.isNetworkConnected()) {
            connectionLayout.setVisibility(View.VISIBLE);
        } else
            loadProfile();

        // Applied last so that the font fix reaches the whole view tree in its final state.
        ArabicText.fixViewTree(rootView, "IRANYekanMobileRegular.ttf");
    }

    /**
     * Does nothing until a profile has been loaded. Each field is shown only when it is non-null
     * and non-empty (matches("") is true only for an empty string), and the name is shown only
     * when both the first and last names are present.
     */
    private void showProfileInfo() {

        if (profile != null) {
            // *** show views ***
            mainView.setVisibility(View.VISIBLE);

            titleText.setText(fromActivity ? getResources().getString(StringResourceIds.profile_lbl) : "");

            StringBuilder nameStringBuilder = new StringBuilder();

            // *** phone number ***
            if ((profile.mobile != null) && (!profile.mobile.matches(""))) {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setText(ArabicText.localizeDigits(profile.mobile));
            } else
                phoneView.setVisibility(View.GONE);

            // *** full name ***
            if (profile.firstName != null && (!profile.firstName.matches("")) && (profile.lastName != null) && (!profile.lastName.matches(""))) {
                nameStringBuilder.append(profile.firstName + " " + profile.lastName);
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(nameStringBuilder);
            } else {
                userNameView.setVisibility(View.GONE);
            }

            // *** email ***
            if (profile.email != null && (!profile.email.matches(""))) {
                emailView.setVisibility(View.VISIBLE);
                emailView.setText(profile.email);
            } else
                emailView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line per non-zero credit entry, separated by newlines. Currency type 0 is divided
     * by 10 and labelled with the app's payment currency string; other types keep their amount and
     * use their own currency name. For example, an entry of 50000 with type 0 shows as 5000 in the
     * app currency. When every entry is zero, the zero-price text is shown.
     */
    private void loadCredit() {
        // Passes no Startable, so the credit request shows no waiting overlay.
        UserService.getUserCredit(null, new ApiCallback() {
            @Override
            public void onError(int resultCode, String message) {
                PlayerApp.showShortToast(message);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.has("data") && result.getJSONObject("data").has("credit")) {
                        JSONArray arr = result.getJSONObject("data").getJSONArray("credit");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < arr.length(); i++) {
                            CreditInfo ci = CreditInfo.parse(arr.getJSONObject(i));
                            if (ci.getAmount() == 0)
                                continue;
                            if (sb.length() > 0)
                                sb.append("\n");
                            if (ci.getCurrencyType() == 0)
                                sb.append(ArabicText.formatGroupedNumber((double)ci.getAmount()/10,
                                        getString(StringResourceIds.payment_lbl_currency)));
                            else
                                sb.append(ArabicText.formatGroupedNumber((double)ci.getAmount(), ci.getCurrencyName()));
                        }
                        if (sb.length() == 0)
                            creditView.setText(ArabicText.getZeroPrice());
                        else
                            creditView.setText(sb.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after each profile fetch; it redraws the fields and then refreshes the credit.
     */
    private void refreshViews() {
        showProfileInfo(); /* showing user info */
        loadCredit(); /* loading user credit */
    }

    /**
     * After the dialog saves, the whole profile is fetched again, which also reloads the avatar
     * and the credit.
     */
    private void showEditDialog() {
        final ProfileDialog dialog = new ProfileDialog((AvaaActivity) getActivity(), profile);
        dialog.show();
        dialog.setOnSavedListener(() -> loadProfile());
    }

    /**
     * The view argument is unused by the dialog.
     */
    private void showCardChargeDialog(View view) {
        final ChargeCardDialog dialog = new ChargeCardDialog(getActivity());
        dialog.show();
    }

    private void showChargeDialog() {
        final RechargeDialog dialog = new RechargeDialog(getActivity(), paymentCallback);
        dialog.show();
    }

    /**
     * Shows the small avatar spinner and uploads the cropped image stream under the display name
     * of the originally selected URI. On completion, the response's "msg" is shown and a
     * "download_link" is saved as the new avatar link.
     */
    private void uploadImage() {
        if (imageStream == null || selectedImageUri == null)
            return;
        avatarWaitingImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) avatarWaitingImage.getDrawable()).start();
        final String fileName = FileUtils.getDisplayName(getContext(), selectedImageUri);
        uploadDelegate = new UploadStatusDelegate() {
            @Override
            public void onProgress(Context context, UploadInfo uploadInfo) {

            }

            @Override
            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                if (serverResponse != null)
                    PlayerApp.showShortToast(serverResponse.getBodyAsString());
                avatarWaitingImage.setVisibility(View.GONE);
            }

            @Override
            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                // The spinner is hidden before the body is checked, so an empty response still
                // clears it.
                avatarWaitingImage.setVisibility(View.GONE);
                String resBody = serverResponse.getBodyAsString();
                if (resBody == null || resBody.trim().equals(""))
                    return;
                try {
                    JSONObject jsonRes = new JSONObject(resBody);
                    if (jsonRes.has("msg"))
                        PlayerApp.showShortToast(jsonRes.getString("msg"));
                    if (jsonRes.has("data")) {
                        JSONObject jsonData = jsonRes.getJSONObject("data");
                        if (jsonData.has("download_link")) {
                            UserSession.setLogoLink(jsonData.getString("download_link"));
                            // The current time is stored as the avatar update date; loadAvatar
                            // uses it as the Glide signature, so the newly uploaded image is
                            // fetched instead of the cached copy.
                            UserSession.setAvatarUpdateDate(Calendar.getInstance().getTime().toString());
                            // Event 2 reaches onEvent, which calls loadAvatar.
                            EventBus2.getInstance().post(2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Context context, UploadInfo uploadInfo) {
                avatarWaitingImage.setVisibility(View.GONE);
            }
        };
        UserService.uploadUserFile(imageStream, fileName, uploadDelegate);
    }

    /**
     * Decides whether the chooser result came from the camera: a null intent, a capture action, or
     * an intent without a data URI all count as camera, and the camera's output file is then used.
     * Otherwise the picked content URI is used.
     */
    private void startCrop(Intent data) {
        boolean isCamera;
        if (data == null)
            isCamera = true;
        else if (data.getAction() != null)
            isCamera = data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
        else
            isCamera = data.getData() == null;
        if (isCamera)
            selectedImageUri = cameraImageUri;
        else
            selectedImageUri = data.getData();
        Intent intent = new Intent(getContext(), CropImage.class);
        intent.setData(selectedImageUri);
        // Asks the cropper for a 450 by 450 result returned in the intent; onActivityResult reads
        // it with code 1260 as an UploadFile under the "data" extra.
        intent.putExtra("return-data", true);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 450);
        startActivityForResult(intent, 1260);

    }

    /**
     * Caches all views and the fade-out animation, and reads the launch flag; it must run once
     * after inflation and before setupListeners.
     */
    private void findViews() {
        // *** layouts ***
        waitingLayout = rootView.findViewById(ViewIds.lytWaiting);
        connectionLayout = rootView.findViewById(ViewIds.lytConnection);
        loginProfileView = rootView.findViewById(ViewIds.lytLoginProfile);
        mainView = rootView.findViewById(ViewIds.lytMain);

        // *** text views ***
        titleText = rootView.findViewById(ViewIds.txtTitle);
        userNameView = rootView.findViewById(ViewIds.txtUserNameProfile);
        phoneView = rootView.findViewById(ViewIds.txtPhoneNumberProfile);
        emailView = rootView.findViewById(ViewIds.txtEmailProfile);
        creditView = rootView.findViewById(ViewIds.txtCredit);
        avatarWaitingImage = rootView.findViewById(ViewIds.imgAvatarWaiting);
        avatarImage = rootView.findViewById(ViewIds.imgAvatar1);

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationIds.fade_out);

        fromActivity = getArguments().getBoolean("from_activity");
        backButton = rootView.findViewById(ViewIds.btnBack);
        menuButton = rootView.findViewById(ViewIds.btnMenu);
        // The back icon is mirrored for left-to-right layouts.
        if (!AppPreferences.getInstance().isRightToLeft())
            backButton.setRotation(180);
    }

    /**
     * Loads the photograph of the current user (or the default one).
     */
    public void loadAvatar() {
        // Returns early when called through the bus before the view has been created.
        if (avatarImage == null)
            return;
        // *** setting user photograph ***
        if (UserSession.isLoggedOut()) {
            avatarImage.setImageResource(DrawableIds.ic_avatar_unknown);
        } else {
            // The unknown-avatar vector serves as both the placeholder and the error image, so a
            // missing link or a failed load still shows a default picture.
            VectorDrawableCompat croppedDrawable = VectorDrawableCompat.create(getResources(), DrawableIds.ic_avatar_unknown, getActivity().getTheme());
            RequestManager glideManager = Glide.with(PlayerApp.getAppContext());
            BitmapRequestBuilder<String, Bitmap> loadRequest = glideManager.load(UserSession.getLogoLink()).asBitmap().placeholder(croppedDrawable).error(croppedDrawable).transform(new AvatarTransform(getActivity()));
            // Without a stored update date, no signature is set and Glide may reuse the cached
            // image for the same link.
            if (UserSession.getAvatarUpdateDate() != null && UserSession.getAvatarUpdateDate() != "")
                loadRequest.signature(new StringSignature(UserSession.getAvatarUpdateDate()));
            loadRequest.into(avatarImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so neither the crop nor the upload starts.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1560) {
                startCrop(data);
            } else if (requestCode == 1260) {
                UploadFile uploadFile = (UploadFile) data.getParcelableExtra("data");
                try {
                    imageStream = uploadFile.getStream(getContext());
                } catch (IOException e) {
                    // A stream that cannot be opened leaves imageStream null, and uploadImage then
                    // returns without uploading.
                    imageStream = null;
                }
                uploadImage();
            }
        }
        // Always forwarded to the superclass, including for request codes that this method does
        // not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unsubscribe in onDetach, so events are received only while the fragment
        // is attached.
        EventBus2.getInstance().subscribe(eventListener, 0, 1, 2, 3);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        // Refresh reruns setupListeners only when a network is available, and hides the connection
        // panel afterwards; while offline it keeps the panel visible.
        if (view.getId() == ViewIds.btnRefresh) {
            if (!NetworkUtils.isNetworkConnected()) {
                connectionLayout.setVisibility(View.VISIBLE);
            } else {
                setupListeners();
                connectionLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == ViewIds.imgProfileUpdate) {
            showEditDialog();
        } else if (view.getId() == ViewIds.imgLogout) {
            final LogoutDialog dialog = new LogoutDialog(getActivity());
            dialog.show();
        } else if (view.getId() == ViewIds.lytAvatar) {
            openImageChooser();
        } else if (view.getId() == ViewIds.btnCardCharge) {
            showCardChargeDialog(view);
        } else if (view.getId() == ViewIds.btnCharge) {
            showChargeDialog();
        } else if (view.getId() == ViewIds.btnRegister) {
            intent = new Intent(getActivity(), LoginActivity.class);
        } else if (view.getId() == ViewIds.lytTagged) {
            intent = new Intent(getActivity(), FavoriteActivity.class);
        } else if (view.getId() == ViewIds.lytTrackingOrder) {
            intent = new Intent(getActivity(), OrderActivity.class);
        } else if (view.getId() == ViewIds.lytCloudBooks) {
            intent = new Intent(getActivity(), CloudLibraryActivity.class);
            intent.putExtra("content_type", ContentType.Book);
            intent.putExtra("tab_indext", 1);
        } else if (view.getId() == ViewIds.btnBasket) {
            // The basket requires login, so a logged-out user is sent to the login screen with
            // explanatory text and a button label instead.
            if (UserSession.isLoggedOut()) {
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("description", getString(StringResourceIds.player_msg_login_description));
                intent.putExtra("submitText", getString(StringResourceIds.player_lbl_login_button));
            } else {
                intent = new Intent(getActivity(), BasketActivity.class);
            }
        }

        // Dialog branches leave intent null, so only the navigation branches start an activity.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(LayoutIds.frg_profile, container, false);

        findViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        // Unsubscribes before detaching, so bus events no longer reach a fragment that has no
        // activity.
        EventBus2.getInstance().unsubscribe(eventListener);
        super.onDetach();
    }

}
