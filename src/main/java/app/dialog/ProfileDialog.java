/*
 * Shows the user's profile in editable fields, adds inputs for extra fields supplied with the
 * profile, and saves changes through the server. onCreate finds the views, appends an input and
 * optional label per custom field, then fills the fixed fields and gender spinner from the
 * profile. Save checks the phone and sends fixed and custom values through
 * UserService.updateProfile. Only after success are the edits copied into the shared profile
 * object, the saved listener run, the profile reported to AppMetrica and the dialog closed. show
 * refuses to open without a profile.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.ShopFilter;
import app.shop.UserProfileData;
import app.util.ArabicText;
import app.util.UserSession;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.GenderAttribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to show and edit the user profile data
 * <p></p>
 * <pre><b>Example:</b>
 * ProfileDialog dialog = new ProfileDialog(activity, profile);
 * dialog.setOnSavedListener(new Runnable() {
 *      public void run() {
 *      // Do something
 *      }
 * });
 * dialog.show();
 * </pre>
 */
public class ProfileDialog extends BaseDialog implements View.OnClickListener {

    private final AvaaActivity activity;
    /**
     * Updated in place after a successful save, so a caller holding the same object sees the new
     * values.
     */
    private UserProfileData profile;
    private ColorButtonLayout cancelButton;
    private ColorButtonLayout saveButton;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText phoneEdit;
    private Spinner genderSpinner;
    private Button mobileActivationButton;
    private LinearLayout fieldsLayout;
    /**
     * Optional; run after a successful save has updated profile.
     */
    private Runnable savedListener;

    public ProfileDialog(AvaaActivity activity, UserProfileData data) {
        super(activity, StyleRes.dialog);
        this.activity = activity;
        profile = data;
    }

    /**
     * Appends one input per custom field to fieldsLayout, each followed by its description label
     * if one exists. Must run after initViews, since it copies lastNameEdit's look and adds to
     * fieldsLayout.
     */
    private void addCustomFields() {
        ArrayList customFields = profile.customFields;
        if (customFields == null) return;
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity,
                StyleRes.text_box_fill);
        for (ShopFilter filter : (ArrayList<ShopFilter>) customFields) {
            EditText profileEdit = new EditText(ctw);
            profileEdit.setHint(filter.getTitle());
            profileEdit.setSingleLine(true);
            profileEdit.setSelectAllOnFocus(true);
            if (!StringUtils.isEmpty(filter.getValue())) {
                profileEdit.setText(filter.getValue());
            }
            // This tag marks the input as a custom field and holds its id; collectCustomValues
            // relies on it to find these inputs and key their values.
            profileEdit.setTag(ViewIds.local_profile_id_tag_key,
                    filter.getId());

            // Setting styles like lastNameEdit
            profileEdit.setGravity(lastNameEdit.getGravity());
            profileEdit.setBackgroundDrawable(lastNameEdit.getBackground());
            profileEdit.setPadding(lastNameEdit.getPaddingLeft(),
                    lastNameEdit.getPaddingTop(), lastNameEdit.getPaddingRight(),
                    lastNameEdit.getPaddingBottom());
            profileEdit.setLayoutParams(lastNameEdit.getLayoutParams());
            // The size is set in px because getTextSize returns pixels, so the new input matches
            // lastNameEdit exactly.
            profileEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    lastNameEdit.getTextSize());
            fieldsLayout.addView(profileEdit);
            addFieldLabel(ctw, filter.getDescription());
        }
    }

    /**
     * Adds a small multi-line caption under the input just added, indented 5dp more than
     * lastNameEdit on each side with no top padding; an empty description adds nothing.
     */
    private void addFieldLabel(ContextThemeWrapper ctw, String desc) {
        if (StringUtils.isEmpty(desc)) return;
        TextView textView = new TextView(ctw);
        textView.setText(desc);
        textView.setGravity(lastNameEdit.getGravity());
        textView.setPadding(lastNameEdit.getPaddingLeft() +
                        activity.dpToPx(5.0F),
                0, lastNameEdit.getPaddingRight() + activity.dpToPx(5.0F),
                lastNameEdit.getPaddingBottom());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        textView.setBackground(null);
        textView.setTextColor(activity.colorOf(ColorIds.app_color));
        textView.setSingleLine(false);
        fieldsLayout.addView(textView);
    }

    private void initViews(Context context) {
        firstNameEdit = (EditText) findViewById(ViewIds.edtFirstNameDialogProfile);
        lastNameEdit = (EditText) findViewById(ViewIds.edtLastNameDialogProfile);
        phoneEdit = (EditText) findViewById(ViewIds.edtPhonNumberDialogProfile);
        fieldsLayout = (LinearLayout) findViewById(ViewIds.lytElementsDialogProfile);
        genderSpinner = (Spinner) findViewById(ViewIds.spGenderDialogProfile);
        cancelButton = (ColorButtonLayout) findViewById(ViewIds.btnCancellDialogProfile);
        cancelButton.setOnClickListener(this);
        saveButton = (ColorButtonLayout) findViewById(ViewIds.btnSaveDialogProfile);
        saveButton.setOnClickListener(this);

        mobileActivationButton = (Button) findViewById(
                ViewIds.btnMobileActivation);
    }

    /**
     * Maps each custom field id to its current text, or returns null when the profile has no
     * custom fields. Only children carrying the id tag are read, so labels are skipped; a tagged
     * child is cast to EditText, and a repeated id keeps the last value.
     */
    private JSONObject collectCustomValues() {
        if (profile.customFields == null) return null;
        JSONObject v = new JSONObject();
        int count = fieldsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = fieldsLayout.getChildAt(i);
            if (view.getTag(ViewIds.local_profile_id_tag_key) != null) {
                String key = String.valueOf(view.getTag(
                        ViewIds.local_profile_id_tag_key));
                String value = ((EditText) view).getText().toString();
                try {
                    v.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return v;
    }

    /**
     * On failure only a toast is shown and the dialog stays open with the edits intact. On success
     * the server's msg is toasted, the field values are read again and stored locally with no
     * email, and the dialog closes.
     */
    private ApiCallback createSaveCallback() {
        return new ApiCallback() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                PlayerApp.showShortToast(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    PlayerApp.showShortToast(
                            json.getString("msg"));
                } catch (JSONException e) {
                    PlayerApp.logError("PROFILE_DIALOG", e.getMessage(),
                            e.fillInStackTrace());
                }
                saveProfile(
                        firstNameEdit.getText().toString(),
                        lastNameEdit.getText().toString(),
                        (int) genderSpinner.getSelectedItemId(),
                        null,
                        phoneEdit.getText().toString());
                dismiss();
            }

        };
    }

    /**
     * Fills the spinner with three labels whose positions 0, 1 and 2 are the gender codes;
     * ArrayAdapter reports the position as the item id, which is why callers cast
     * getSelectedItemId to the code. Also fills the name and phone fields from profile.
     */
    private void setupGenderSpinner() {
        ArrayList<String> arrayGenders = new ArrayList<String>();
        arrayGenders.add(0,
                activity.getResources().getString(StringResourceIds.profile_lbl_male));
        arrayGenders.add(1,
                activity.getResources().getString(StringResourceIds.profile_lbl_female));
        arrayGenders.add(2,
                activity.getResources().getString(StringResourceIds.profile_lbl_other));

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(activity,
                LayoutIds.row_spiner_item, arrayGenders);
        genderAdapter.setDropDownViewResource(
                LayoutIds.spiner_drop_down);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int postion,
                                               long id) {
                        // Reapplies ArabicText.fixView to the spinner after every selection.
                        ArabicText.fixView(genderSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
        firstNameEdit.setText(profile.firstName);
        lastNameEdit.setText(profile.lastName);
        phoneEdit.setText(profile.mobile);
        // profile.gender must lie in 0 to 2 to match the entries above.
        genderSpinner.setSelection(profile.gender);
    }

    /**
     * Copies the saved values into profile, runs the saved listener, then reports the user to
     * AppMetrica. The name attribute joins first and last name with a space; gender 0 maps to
     * MALE, 1 to FEMALE and any other value to OTHER.
     */
    private void saveProfile(String firstName,
                             String lastName, int genderPos, String mail, String mobile) {
        profile.firstName = firstName;
        profile.lastName = lastName;
        profile.gender = genderPos;
        profile.email = mail;
        profile.mobile = mobile;
        if (savedListener != null) savedListener.run();
        UserProfile.Builder builder = UserProfile.newBuilder()
                .apply(Attribute.name()
                        .withValue(firstName + " " + lastName))
                .apply(Attribute.gender().withValue(
                        genderPos == 0 ? GenderAttribute.Gender.MALE : genderPos == 1 ?
                                GenderAttribute.Gender.FEMALE : GenderAttribute.Gender.OTHER));
        // When the session email contains '@' the mobile number is reported as a custom attribute;
        // otherwise the email is reported if given. The one caller here passes null for mail, so
        // from there the else branch adds nothing.
        if (UserSession.getEmail().contains("@"))
            builder.apply(Attribute.customString("Mobile")
                    .withValue(mobile));
        else {
            if (mail != null) {
                builder.apply(Attribute.customString("Email")
                        .withValue(mail));
            }
        }
        // The profile is tied to the session user id before it is sent.
        AppMetrica.setUserProfileID(UserSession.getUserId());
        AppMetrica.reportUserProfile(builder.build());
    }

    public void setOnSavedListener(Runnable listener) {
        savedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if (v == saveButton) {
            // An empty phone passes. A non-empty one must satisfy StringUtils.isNotNull; otherwise
            // an invalid-field message naming the entered value and the mobile label is toasted
            // and nothing is sent.
            if (phoneEdit.getText().length() != 0 && !StringUtils.isNotNull(
                    phoneEdit.getText().toString())) {
                PlayerApp.showShortToast(
                        StringUtils.formatNamedArrays(getContext().getString(
                                StringResourceIds.public_err_field_invalid),
                                new String[]{"value", "field"},
                                new String[]{
                                        phoneEdit.getText()
                                                .toString(),
                                        getContext().getString(
                                                StringResourceIds.profile_lbl_mobile)}));
            } else {
                // Email and the later null argument are sent empty; gender is the spinner position
                // and custom values come from collectCustomValues, which is null without custom
                // fields. createSaveCallback handles the response.
                UserService.updateProfile(
                        activity,
                        firstNameEdit.getText()
                                .toString(), lastNameEdit.getText()
                                .toString(), (int) genderSpinner.getSelectedItemId(),
                        null, phoneEdit.getText().toString(),
                        null, collectCustomValues(), createSaveCallback());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, and initViews must run before
        // addCustomFields and setupGenderSpinner, which use the views it finds.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_profile_setting);

        setCancelable(true);

        initViews(getContext());
        addCustomFields();
        setupGenderSpinner();
    }

    @Override
    public void show() {
        // onCreate reads profile the first time the dialog is shown, so a null profile is refused
        // here with a connection error toast instead.
        if (profile != null)
            super.show();
        else PlayerApp.showShortToast(
                getContext().getString(StringResourceIds.public_err_connection));
    }

}
