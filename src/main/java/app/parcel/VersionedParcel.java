/*
 * Abstract parcel whose values are tagged by field ID: writeInt opens a field before the value,
 * and the readers seek the field first, returning the caller's default when it is missing. The
 * concrete read and write helpers cast this to VersionedParcelImpl and use its Parcel, so they
 * work only on that subclass.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.versionedparcelable.VersionedParcelable;

public abstract class VersionedParcel {

    public abstract void closeField();

    public abstract VersionedParcel createSubParcel();

    public abstract boolean hasField(final int id);

    public abstract void startField(final int id);

    public abstract String readString();

    public int readInt(final int defaultValue, final int id) {
        return !this.hasField(id) ? defaultValue : ((VersionedParcelImpl) this).parcel.readInt();
    }

    public <T extends Parcelable> T readParcelable(final T fallback, final int id) {
        return !this.hasField(id) ? fallback
                : ((VersionedParcelImpl) this).parcel.readParcelable(VersionedParcelImpl.class.getClassLoader());
    }

    public void writeInt(int value, int id) {
        this.startField(id);
        ((VersionedParcelImpl) this).parcel.writeInt(value);
    }

    public void setSerializationFlags(boolean nonPersistent, boolean complexTypes) {
    }

    public static Class getParcelizerClass(Class<? extends VersionedParcelable> clazz)
            throws ClassNotFoundException {
        // For example, app.x.Foo maps to app.x.FooParcelizer, loaded without being initialized.
        String s = String.format("%s.%sParcelizer", clazz.getPackage().getName(), clazz.getSimpleName());
        return Class.forName(s, false, clazz.getClassLoader());
    }
}
