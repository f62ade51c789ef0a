/*
 * Rebuilds a StringTripleParcelable from a sized parcel object. It reads fields until the object's
 * end offset, keeps strings for field ids 1 to 3, skips any other field, then checks that the
 * position reached the end.
 */
package parcel.stringtriple;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;

public final class StringTripleCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		int end = ParcelReader.readObjectEnd(parcel);
		String firstValue = null;
		String secondValue = null;
		String thirdValue = null;
		while (parcel.dataPosition() < end)
		{
			int header = parcel.readInt();
			// The cast keeps only the low 16 bits of the header as the field id. An unknown id is
			// skipped rather than rejected, and a field that never appears leaves its value null.
			switch ((char) header)
			{
				case 1:
					firstValue = ParcelReader.readString(parcel, header);
					break;
				case 2:
					secondValue = ParcelReader.readString(parcel, header);
					break;
				case 3:
					thirdValue = ParcelReader.readString(parcel, header);
					break;
				default:
					ParcelReader.skipField(parcel, header);
			}
		}
		ParcelReader.checkConsumed(parcel, end);
		return new StringTripleParcelable(firstValue, secondValue, thirdValue);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new StringTripleParcelable[size];
	}
}
