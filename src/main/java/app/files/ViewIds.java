package app.files;

import com.pelnobex.metashield.R;

/**
 * View ids that the activities and the terms dialog look up.
 */
public final class ViewIds {
    public static final int termsandconditionsbutton = R.id.termsandconditionsbutton;
    public static final int buttonaccepttermsandconditions = R.id.buttonaccepttermsandconditions;
    public static final int chargingtermsandconditions = R.id.chargingtermsandconditions;
    public static final int titletoolbarmetadata = R.id.titletoolbarmetadata;
    public static final int buttonbackmetadata = R.id.buttonbackmetadata;
    public static final int ll_parent = R.id.ll_parent;
    public static final int viewnometadata = R.id.viewnometadata;
    public static final int buttonbackabout = R.id.buttonbackabout;
    public static final int imagedownloadabout = R.id.imagedownloadabout;
    public static final int linkdownload = R.id.linkdownload;
    public static final int progress_about = R.id.progress_about;
}
