/*
 * Holds three nullable strings and writes them as fields 1, 2 and 3 of one sized parcel object,
 * which is the layout StringTripleCreator reads back.
 */
package parcel.stringtriple;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.a0_2;

import parcels.BaseParcelable;

public final class StringTripleParcelable extends BaseParcelable
{
	/**
	 * The platform rebuilds instances through this creator.
	 */
	public static final Parcelable.Creator<StringTripleParcelable> CREATOR = new StringTripleCreator();

	public final String firstValue;
	public final String secondValue;
	public final String thirdValue;

	public StringTripleParcelable(String firstValue, String secondValue, String thirdValue)
	{
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		// The position returned here is passed to the last call, after all three fields are
		// written.
		int headerPosition = a0_2.t(dest, 20293);
		a0_2.o(dest, 1, this.firstValue);
		a0_2.o(dest, 2, this.secondValue);
		a0_2.o(dest, 3, this.thirdValue);
		a0_2.w(dest, headerPosition);
	}
}
