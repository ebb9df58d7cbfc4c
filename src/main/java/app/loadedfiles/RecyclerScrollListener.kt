package app.loadedfiles

import androidx.recyclerview.widget.RecyclerView

/** Hides the FAB menu while the loaded-files list scrolls down and shows it again on the way up. */
class RecyclerScrollListener(private val fragment: LoadedFilesFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            fragment.floatingActionMenu.hideMenu(true)
        } else if (dy < 0) {
            fragment.floatingActionMenu.showMenu(true)
        }
    }
}
