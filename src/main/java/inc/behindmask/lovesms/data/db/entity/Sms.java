/*
 * A message that is both a Room row in favorites and a Parcelable, so the same object can be
 * stored and passed between screens. The database assigns id on insert, while UID is what tells
 * messages apart across rows.
 */
package inc.behindmask.lovesms.data.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message; as a row of the favorites table, UID (language and index) keeps it there once.
 */
@Entity(tableName = "favorites", indices = {@Index(value = "UID", unique = true)})
public class Sms implements Parcelable {
    // The id stays 0 until the row is inserted, and autoGenerate treats a zero key as unset.
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "UID")
    private String UID;
    private String language;
    private String sms;

    public Sms(String UID, String language, String sms) {
        this.UID = UID;
        this.language = language;
        this.sms = sms;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUID() {
        return UID;
    }

    public String getLanguage() {
        return language;
    }

    public String getSms() {
        return sms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order createFromParcel reads them: id, UID, language, sms.
        dest.writeInt(id);
        dest.writeString(UID);
        dest.writeString(language);
        dest.writeString(sms);
    }

    public static final Creator<Sms> CREATOR = new Creator<Sms>() {
        @Override
        public Sms createFromParcel(Parcel in) {
            int id = in.readInt();
            // Java evaluates arguments left to right, so the three reads land in UID, language and
            // sms in that order; id is set afterwards because the constructor takes none.
            Sms sms = new Sms(in.readString(), in.readString(), in.readString());
            sms.setId(id);
            return sms;
        }

        @Override
        public Sms[] newArray(int size) {
            return new Sms[size];
        }
    };
}
