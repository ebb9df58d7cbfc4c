/*
 * Stores fields in one Parcel as blocks of a size int, an ID int and the value, scanned between
 * start and end offsets. startField closes any open field and writes a zero size plus the ID;
 * closeField seeks back and writes the real size. hasField skips block by block and leaves the
 * parcel at the matching value.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

public class VersionedParcelImpl extends VersionedParcel {

    public final Parcel parcel;

    public final int start;

    public final int end;

    public final String prefix;

    public final SparseIntArray fieldOffsets;

    public int currentFieldId;

    @Override
    public void closeField() {
        if (this.currentFieldId >= 0) {
            final int fieldOffset = this.fieldOffsets.get(this.currentFieldId);
            final int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(fieldOffset);
            // For an int field started at offset 100, the value ends at 112, so 12 is stored:
            // size, ID and value together.
            this.parcel.writeInt(dataPosition - fieldOffset);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public boolean hasField(int id) {
        int readField;
        while (true) {
            // The scan position only moves forward, so a field passed while seeking a later ID
            // cannot be found again.
            if (this.position >= end) {
                readField = -1;
                break;
            }

            this.parcel.setDataPosition(this.position);
            final int readSize = this.parcel.readInt();
            readField = this.parcel.readInt();
            this.position += readSize;
            if (readField == id) {
                readField = this.parcel.dataPosition();
                break;
            }
        }

        if (readField == -1) {
            return false;
        }

        this.parcel.setDataPosition(readField);
        return true;
    }

    public int position;

    public VersionedParcelImpl(Parcel parcel, int start, int end, String prefix) {
        this.fieldOffsets = new SparseIntArray();
        this.currentFieldId = -1;
        this.position = 0;
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }


    @Override
    public VersionedParcel createSubParcel() {
        // Before any scan the sub-parcel reaches this parcel's end; after hasField it ends at the
        // matched block's end.
        final int n = this.position == this.start ? this.end : this.position;
        return new VersionedParcelImpl(this.parcel, this.parcel.dataPosition(), n, this.prefix + "  ");
    }

    @Override
    public void startField(int id) {
        this.closeField();
        this.currentFieldId = id;
        this.fieldOffsets.put(id, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(id);
    }
}
