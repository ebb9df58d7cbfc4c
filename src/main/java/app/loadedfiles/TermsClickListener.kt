package app.loadedfiles

import android.view.View
import com.pelnobex.metashield.R

/** The terms dialog's terms button: swaps itself for the charging view and opens the EULA. */
class TermsClickListener(private val fragment: LoadedFilesFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        v.visibility = View.GONE
        fragment.dialogViewTermsOfUse.findViewById<View>(R.id.chargingtermsandconditions).visibility = View.VISIBLE
        fragment.openEula()
    }
}
