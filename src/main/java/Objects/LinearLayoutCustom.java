package Objects;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Keeps the LinearLayoutManager behaviour but answers false from supportsPredictiveItemAnimations().
 */
public final class LinearLayoutCustom extends LinearLayoutManager {
    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        return false;
    }

    public LinearLayoutCustom(FragmentActivity context)
    {
        // Vertical orientation and reverseLayout false give a top-to-bottom, non-reversed list.
        super(context,VERTICAL,false);
    }
}
