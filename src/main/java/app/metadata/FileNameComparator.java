/*
 * Orders files by name, ignoring case; MetadataTask uses it to keep the cleaned-files list sorted,
 * and the constructor ignores its task argument.
 */
package app.metadata;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>
{

    @Override
    public int compare ( File arg0, File arg1 )
    {
        return arg0.getName ( ).compareToIgnoreCase ( arg1.getName ( ) );
    }

    public FileNameComparator ( MetadataTask task ) {}
}
