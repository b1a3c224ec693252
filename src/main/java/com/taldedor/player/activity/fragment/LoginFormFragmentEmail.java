/*
 * Runs the email step of login: the user types an address, it is checked locally, and
 * UserService.requestLoginCode is called with this fragment as the ApiCallback. On success the
 * reply's message and code length go into arguments, and a LoginCodeFragment replaces this one on
 * the back stack; on error the server message is toasted. The terms text under the form is built
 * from an HTML string resource whose links are swapped for spans that open a TermsDialog. onAttach
 * must run first, because the stored activity is used for the dialogs, the API call and the terms
 * spans.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.UserService;
import app.dialog.TermsDialog;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormFragmentEmail extends Fragment implements ApiCallback, View.OnClickListener {
    /**
     * Terms text with its link spans replaced; setupTerms rebuilds it each time the view is
     * created.
     */
    SpannableStringBuilder termsBuilder;
    private Activity activity;
    private View rootView;
    private EditText emailEdit;
    /**
     * Holds the address last submitted; onSuccess passes it on, so it must still hold the value
     * that was sent to the server.
     */
    private String emailAddress;
    private ColorButtonLayout submitButton;
    private TextView loginByMobileButton;
    private ColorButtonLayout byMobileLayout;
    private TextView clickLabel;

    private TextView termsView;

    /**
     * Needs termsView from initViews, so it runs from onViewCreated. The spans array is a
     * snapshot, so replacing spans inside the loop does not disturb the iteration.
     */
    private void setupTerms() {
        Spanned _content = Html.fromHtml(getActivity().getString(StringResourceIds.term_and_condition), null, null);
        termsBuilder = new SpannableStringBuilder(_content);
        URLSpan[] urls = termsBuilder.getSpans(0, _content.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(termsBuilder, span);
        }
        termsView.setText(termsBuilder);
    }

    private void initViews() {
        View lytSendUsername = rootView.findViewById(ViewIds.lytSendUsername);
        TextView txtMobile = rootView.findViewById(ViewIds.txtMobileLabel);
        TextView txtDescription = rootView.findViewById(ViewIds.txtDescription);
        TextView txtEnter = rootView.findViewById(ViewIds.txtEnter);
        byMobileLayout = rootView.findViewById(ViewIds.lytByMobile);

        emailEdit = rootView.findViewById(ViewIds.edtEmail);
        submitButton = rootView.findViewById(ViewIds.btnSubmit);
        loginByMobileButton = rootView.findViewById(ViewIds.btnLoginByMobile);
        clickLabel = rootView.findViewById(ViewIds.txtClickLbl);
        termsView = rootView.findViewById(ViewIds.txt_term_of_service);
        // Without LinkMovementMethod the ClickableSpans set by replaceUrlSpan would not respond to
        // taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton.setOnClickListener(this);
        byMobileLayout.setOnClickListener(this);

        // The host activity's intent can override the submit label and supply a description;
        // without these extras the layout's own text stays.
        final Intent _intent = getActivity().getIntent();
        if (_intent.hasExtra("submitText")) {
            txtEnter.setText(_intent.getStringExtra("submitText"));
        }
        if (_intent.hasExtra("description")) {
            txtDescription.setText(_intent.getStringExtra("description"));
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setSelected(true);
        }

        // The keyboard's "go" action submits the form
        emailEdit.setOnEditorActionListener((final TextView v, final int actionId, final KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // performClick goes through onClick, so the keyboard action and the button share
                // one submit path.
                submitButton.performClick();
                return true;
            }
            return false;
        });

        ArabicText.fixViewTree(lytSendUsername, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(txtMobile, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(txtDescription, "IRANSansMobile.ttf");
    }

    private void onEmailFocusChanged(final View view, final boolean hasFocus) {
        // The cast assumes the host activity is a LoginActivity.
        if (hasFocus && getActivity() != null) {
            ((LoginActivity) getActivity()).postScrollToTop();
        }
    }

    /**
     * Empty input shows a required-field dialog. Input that fails StringUtils.isNotNull shows an
     * invalid-field message, with the value and the field name filled into the template. Only
     * input that passes both checks reaches the server.
     */
    private void submitEmail() {
        emailAddress = emailEdit.getText().toString();
        if (emailAddress.equals("")) {
            PlayerApp.showConfirmDialog(activity, 0, "", getString(StringResourceIds.profile_err_mobile_is_required));
        } else if (!emailAddress.equals("") && !StringUtils.isNotNull(emailAddress)) {
            String _msg = getString(StringResourceIds.public_err_field_invalid);
            _msg = StringUtils.formatNamedArrays(_msg, new String[]{"value", "field"},
                    new String[]{emailAddress, getString(StringResourceIds.profile_lbl_email)});
            PlayerApp.showConfirmDialog(activity, 0, "", _msg);
        } else {
            UserService.requestLoginCode(activity, emailAddress, 4, this);
        }
        // Runs after every branch, so the keyboard closes whether the input was rejected or sent.
        PlayerApp.hideKeyboard(activity);
    }

    @Override
    public void onError(final int errorCode, final String message) {
        PlayerApp.showShortToast(message);
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        // A reply without a data object or a msg string throws JSONException, which is only
        // logged, so the user stays on this form.
        try {
            JSONObject _data = jsonObject.getJSONObject("data");
            Fragment _fragment = new LoginCodeFragment();
            Bundle _args = new Bundle();
            _args.putString("msg", jsonObject.getString("msg"));
            // The email goes under the mobile_number key, and sendByEmail is set to true alongside
            // it.
            _args.putString("mobile_number", emailAddress);

            // codeLength is set only when the server sends code_length, so the next fragment must
            // cope without it.
            if (_data.has("code_length")) {
                _args.putInt("codeLength", _data.getInt("code_length"));
            }
            _args.putBoolean("sendByEmail",true);
            _fragment.setArguments(_args);
            FragmentTransaction _fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            _fragmentTransaction.setCustomAnimations(AnimationIds.slide_in_left, AnimationIds.slide_out_right, AnimationIds.slide_in_right, AnimationIds.slide_out_left);
            _fragmentTransaction.replace(ViewIds.lytContainer, _fragment);
            // The back-stack entry lets the back button return to this form.
            _fragmentTransaction.addToBackStack(null);
            _fragmentTransaction.commit();
        } catch (JSONException e) {
            PlayerApp.logError("LOGIN_FORM_FRAGMENT", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (view == submitButton) {
            submitEmail();
        } else if (view == byMobileLayout) {
            // Pops the back stack, which returns to whichever fragment was shown before this one.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // With no container nothing is inflated, and every field that initViews sets stays null.
        if (viewGroup == null) {
            return null;
        }
        rootView = layoutInflater.inflate(LayoutIds.frg_login_form_email, viewGroup, false);

        initViews();

        emailEdit.setOnFocusChangeListener((view, b) -> onEmailFocusChanged(view, b));
        ArabicText.fixView(rootView);
        ArabicText.fixViewTree(clickLabel, "IRANYekanMobileMedium.ttf");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Called before super; termsView already exists because onCreateView ran initViews.
        setupTerms();
        super.onViewCreated(view, savedInstanceState);

    }

    // Replaces a link in the terms text with a span that opens the matching terms dialog
    protected void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Position and flags are read before removeSpan, because the builder stops reporting them
        // once the span is gone; the new span reuses them, so it covers exactly the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                // The link's URL text must equal a TermsType constant name; Enum.valueOf throws
                // IllegalArgumentException otherwise.
                TermsDialog termsDialog = new TermsDialog(activity, TermsDialog.TermsType.valueOf(url));
                termsDialog.show();
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
