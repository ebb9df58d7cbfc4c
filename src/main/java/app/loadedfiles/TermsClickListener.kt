package app.loadedfiles

import android.view.View
import app.files.ViewIds

/** The terms dialog's terms button: swaps itself for the charging view and opens the EULA. */
class TermsClickListener(private val fragment: LoadedFilesFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        v.visibility = View.GONE
        fragment.dialogViewTermsOfUse.findViewById<View>(ViewIds.chargingtermsandconditions).visibility = View.VISIBLE
        fragment.openEula()
    }
}
