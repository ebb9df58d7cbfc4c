package app.loadedfiles

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import com.pelnobex.metashield.R

/** The terms dialog's accept button: stores the acceptance, so the dialog is not shown again. */
class AcceptTermsClickListener(private val fragment: LoadedFilesFragment, private val settings: SharedPreferences,
                               private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        settings.edit().putString(fragment.getString(R.string.keytermssharedpreferences), "True").apply()
        dialog.dismiss()
    }
}
