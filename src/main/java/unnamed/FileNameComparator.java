package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator for sorting the files by name.
 */
public final class FileNameComparator<T> implements Comparator<T> {
    /**
     * Which of the 2 comparators this is. Both compare the names ignoring case.
     */
    public final int mode;
    /**
     * mode is checked only in compare, so an unknown value fails on the first comparison rather
     * than here.
     */
    public FileNameComparator(int mode) {
        this.mode = mode;
    }

    public static final FileNameComparator NAME_ORDER = new FileNameComparator(0);
    public static final FileNameComparator NAME_ORDER_IGNORE_CASE = new FileNameComparator(1);

    /**
     * Method to compare two files.
     * Files are compared by name, ignoring case.
     * @return a negative number if f1 goes before f2, a positive number if it goes after,
     * 0 if the names are the same
     */
    @Override
    public int compare(Object f1, Object f2) {
        // Both arguments must be File objects. Anything else raises ClassCastException despite the
        // generic T.
        File f1c = (File) f1;
        File f2c = (File) f2;
        switch (mode){
            case 0:
                return f1c.getName().compareToIgnoreCase(f2c.getName());
            case 1:
                return f1c.getName().compareToIgnoreCase(f2c.getName());
            default:
                throw null;
        }
    }
}
