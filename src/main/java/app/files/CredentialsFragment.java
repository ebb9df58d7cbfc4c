/*
 * Shows a dialog for editing a client ID and secret ID pair, prefilled from private shared
 * preferences and falling back to the ApiCredentials defaults. onCreateView inflates the layout,
 * binds the two text inputs, two clear buttons and a save button, then attaches a
 * CredentialsClickListener to each button, built with this fragment and the code 0, 1 or 2. The
 * static accessors expose the inputs and the context to other code; the input accessors throw if
 * called before onCreateView has bound the views.
 */
package app.files;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnobex.metashield.R;
import com.google.android.material.textfield.TextInputEditText;

import androidx.fragment.app.DialogFragment;
import unnamed.CredentialsClickListener;
import app.metadata.ApiCredentials;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialsFragment extends DialogFragment {
    public HashMap findViewCache;
    public TextInputEditText clientId;
    public ImageButton clearButtonClientId;
    public ImageButton clearButtonSecretId;
    /**
     * Supplied at construction and used for the preferences lookup, not the context the fragment
     * is attached to.
     */
    public final Context context;
    public Button saveButton;
    public TextInputEditText secretId;

    /**
     * A null context is rejected by the Kotlin parameter check, which throws before any field is
     * set.
     */
    public CredentialsFragment(Context context) {
        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            throw null;
        }
        this.context = context;
    }

    /**
     * Static access to the client ID input; throws an uninitialized-property exception if
     * onCreateView has not bound it yet.
     */
    public static final TextInputEditText getClientIdInput(CredentialsFragment credentialsFragment) {
        TextInputEditText textInputEditText = credentialsFragment.clientId;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clientId");
            throw null;
        }
        return textInputEditText;
    }

    /**
     * Takes the fragment as a parameter, so it is an overload returning the constructor's context,
     * not Fragment.getContext.
     */
    public static final Context getContext(CredentialsFragment credentialsFragment) {
        return credentialsFragment.context;
    }

    /**
     * Same as the client ID accessor, for the secret ID input.
     */
    public static final TextInputEditText getSecretIdInput(CredentialsFragment credentialsFragment) {
        TextInputEditText textInputEditText = credentialsFragment.secretId;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secretId");
            throw null;
        }
        return textInputEditText;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (layoutInflater == null) {
            Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
            throw null;
        }
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // Inflated without attaching to the parent; the dialog fragment places the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.credentials_layout, viewGroup, false);
        View findViewById = inflate.findViewById(R.id.textviewtitlecredentials);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.textviewtitlecredentials)");
        TextView textView = (TextView) findViewById;
        // Each lookup is checked non-null before its cast, so a layout missing one of these IDs
        // fails here with a message naming it.
        findViewById = inflate.findViewById(R.id.edittextclientid);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.edittextclientid)");
        this.clientId = (TextInputEditText) findViewById;
        findViewById = inflate.findViewById(R.id.edittextsecretid);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.edittextsecretid)");
        this.secretId = (TextInputEditText) findViewById;
        findViewById = inflate.findViewById(R.id.clearbuttonclientid);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.clearbuttonclientid)");
        this.clearButtonClientId = (ImageButton) findViewById;
        findViewById = inflate.findViewById(R.id.clearbuttonsecretid);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.clearbuttonsecretid)");
        this.clearButtonSecretId = (ImageButton) findViewById;
        findViewById = inflate.findViewById(R.id.buttonsavecredentials);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.buttonsavecredentials)");
        this.saveButton = (Button) findViewById;
        // The preferences file name and both keys come from string resources; the file is private
        // to the app.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(getString(R.string.SharedPreferencesKey), Context.MODE_PRIVATE);
        // A missing key yields the ApiCredentials default; without preferences both values stay
        // null.
        String clientIdValue = sharedPreferences != null ? sharedPreferences.getString(getString(R.string.clientid), ApiCredentials.apiKey) : null;
        String secretIdValue = sharedPreferences != null ? sharedPreferences.getString(getString(R.string.secretid), ApiCredentials.apiSecret) : null;
        // If either stored value is empty both revert to the defaults, so a saved client ID with
        // an empty secret shows both defaults.
        if ("".equals(clientIdValue) || "".equals(secretIdValue)) {
            clientIdValue = ApiCredentials.apiKey;
            secretIdValue = ApiCredentials.apiSecret;
        }
        TextInputEditText textInputEditText = this.clientId;
        if (textInputEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clientId");
            throw null;
        }
        textInputEditText.setText(clientIdValue);
        TextInputEditText textInputEditText2 = this.secretId;
        if (textInputEditText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secretId");
            throw null;
        }
        textInputEditText2.setText(secretIdValue);
        ImageButton imageButton = this.clearButtonClientId;
        if (imageButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clearButtonClientId");
            throw null;
        }
        // Each listener gets this fragment and a distinct code: 0 for the client ID clear button,
        // 1 for the secret ID clear button, 2 for save.
        imageButton.setOnClickListener(new CredentialsClickListener(0, this));
        imageButton = this.clearButtonSecretId;
        if (imageButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clearButtonSecretId");
            throw null;
        }
        imageButton.setOnClickListener(new CredentialsClickListener(1, this));
        Button button = this.saveButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveButton");
            throw null;
        }
        button.setOnClickListener(new CredentialsClickListener(2, this));
        return inflate;
    }

    /**
     * Empties the view cache once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
