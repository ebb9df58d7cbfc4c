package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.files.CredentialsFragment;

import app.cleaned.LoadedFilesAdapter;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import androidx.fragment.app.FragmentActivity;

/**
 * Listener for the buttons on the dialogs that have 2 buttons: the button that opens
 * the quote extension page and the buttons that open the credentials fragment.
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Reference to the adapter the listener works on.
     */
    public final Object owner;
    /**
     * Which of the 3 listeners is this.
     * 0: opens the quote extension page, 1 and 2: open the credentials fragment
     */
    public final int mode;
    /**
     * The dialog which contains the button.
     */
    public final Object dialog;

    /**
     * owner must be a LoadedFilesAdapter and dialog a Dialog. Both are cast only when the button
     * is clicked.
     */
    public DialogClickListener(int mode, Object owner, Object dialog) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * Action done when the button is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (mode){
            //Listener for the button that opens the quote extension page
            case 0: {
                Activity activity = ((LoadedFilesAdapter) owner).receivedContext;
                // The page is started only when the adapter has an activity.
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.urlextendquote)));
                    activity.startActivity(intent);
                }
                ((Dialog) dialog).dismiss();
                break;
            }
            //Listeners for the buttons that open the credentials fragment
            case 1: {
                ((Dialog) dialog).dismiss();
                // The dialog is closed before the new CredentialsFragment is built and shown.
                MainActivity.Companion.setCredentials(new CredentialsFragment(((LoadedFilesAdapter) owner).maincontext));
                FragmentActivity activity = ((LoadedFilesAdapter) owner).receivedContext;
                // When the adapter has no activity, null is passed on in place of activity.getSupportFragmentManager().
                MainActivity.Companion.getCredentials().show(activity != null ? activity.getSupportFragmentManager() : null,"Credentials Fragment");
                break;
            }
            // Mode 2 runs the same steps as mode 1.
            case 2: {
                ((Dialog) dialog).dismiss();
                MainActivity.Companion.setCredentials(new CredentialsFragment(((LoadedFilesAdapter) owner).maincontext));
                FragmentActivity activity = ((LoadedFilesAdapter) owner).receivedContext;
                MainActivity.Companion.getCredentials().show(activity != null ? activity.getSupportFragmentManager() : null,"Credentials Fragment");
                break;
            }
            default:
                // Any other mode throws NullPointerException, because throw null throws that.
                throw null;
        }
    }

}
