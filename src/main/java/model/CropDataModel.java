package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture that the sketch screen opens, passed to it as the parcelable extra
 * "CROP_DATA_MODEL".
 */
public class CropDataModel implements Parcelable {

    public static final Creator<CropDataModel> CREATOR = new Creator<CropDataModel>() {
        @Override
        public CropDataModel createFromParcel(Parcel in) {
            return new CropDataModel(Uri.CREATOR.createFromParcel(in));
        }

        @Override
        public CropDataModel[] newArray(int size) {
            return new CropDataModel[size];
        }
    };
    public final Uri uri;

    public CropDataModel(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Uri.writeToParcel(dest, uri);
    }
}
