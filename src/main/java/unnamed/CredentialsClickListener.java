package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.files.CredentialsFragment;

import com.pelnobex.metashield.R;

import app.metadata.ApiCredentials;

/**
 * Listener for the button to save credentials to local storage, the button
 * to clear the Client ID field, and the button to clear the Secret ID field.
 */
public final class CredentialsClickListener implements View.OnClickListener {
    /**
     * Reference to the Fragment containing the buttons.
     */
    public final Object owner;
    /**
     * Which of the 3 listeners is this.
     * 0: Clear Client ID, 1: Clear Secret ID, 2: Save credentials
     */
    public final int mode;

    /**
     * owner must be a CredentialsFragment; it is cast on every click, not here.
     */
    public CredentialsClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Action done when the button is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (mode){
            //Listener for the Clear Client ID button:
            case 0:
                CredentialsFragment.getClientIdInput((CredentialsFragment) owner).setText("");
                break;
            //Listener for the Clear Secret ID button:
            case 1:
                CredentialsFragment.getSecretIdInput((CredentialsFragment) owner).setText("");
                break;
            //Listener for the Save credentials to local storage button:
            case 2:
                // The in-memory values take the raw field text, while the stored values have their
                // spaces removed first, so the two can differ.
                ApiCredentials.apiKey = String.valueOf(CredentialsFragment.getClientIdInput((CredentialsFragment) owner).getText());
                ApiCredentials.apiSecret = String.valueOf(CredentialsFragment.getSecretIdInput((CredentialsFragment) owner).getText());
                SharedPreferences sharedPref = CredentialsFragment.getContext((CredentialsFragment) owner).getSharedPreferences(((CredentialsFragment) owner).getString(R.string.SharedPreferencesKey), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                //The credentials are saved with the " " characters removed
                editor.putString(((CredentialsFragment) owner).getString(R.string.clientid), String.valueOf(CredentialsFragment.getClientIdInput((CredentialsFragment) owner).getText()).replace(" ", ""));
                editor.putString(((CredentialsFragment) owner).getString(R.string.secretid), String.valueOf(CredentialsFragment.getSecretIdInput((CredentialsFragment) owner).getText()).replace(" ", ""));
                // commit writes synchronously, so the values are stored before the toast shows.
                editor.commit();
                //If any of the fields is empty, the default credentials are used
                if (String.valueOf(CredentialsFragment.getClientIdInput((CredentialsFragment) owner).getText()).replace(" ", "").equals("") || String.valueOf(CredentialsFragment.getSecretIdInput((CredentialsFragment) owner).getText()).replace(" ", "").equals("")) {
                    // Both values fall back together even when only one field is empty, so a
                    // default key is never paired with a typed secret. Only the in-memory pair
                    // changes; the stored values keep what was typed.
                    ApiCredentials.apiKey = ((CredentialsFragment) owner).getString(R.string.clientidconstant);
                    ApiCredentials.apiSecret = ((CredentialsFragment) owner).getString(R.string.passwordidconstant);
                }
                Toast.makeText(CredentialsFragment.getContext((CredentialsFragment) owner), ((CredentialsFragment) owner).getString(R.string.savedcredentials), Toast.LENGTH_SHORT).show();
                ((CredentialsFragment) owner).dismiss();
                break;
            default:
                // Any other mode throws NullPointerException, because throw null throws that.
                throw null;
        }
    }
}
