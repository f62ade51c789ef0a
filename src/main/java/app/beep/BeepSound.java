/*
 * One selectable sound: a key that identifies it, an asset file name, a label resource, and a
 * title used for ordering.
 */
package app.beep;

import android.text.TextUtils;

public final class BeepSound implements Comparable<Object>
{
	public final String key;
	public final String fileName;
	
	public final int labelResId;
	
	public String title;
	
	public BeepSound(int labelResId, String key, String fileName)
	{
		this.key = key;
		this.fileName = fileName;
		this.labelResId = labelResId;
	}
	
	public final boolean isNone()
	{
		// True for a null or empty key, as for BeepRegistry.noBeep.
		return TextUtils.isEmpty(key) || key.equals("");
	}
	
	@Override
	public final int compareTo(Object o)
	{
		// "No beep" always sorts first; otherwise titles decide, so title must be set before
		// sorting
		BeepSound other = (BeepSound)o;
		if (isNone()) return other.isNone() ? 0 : -1;
		if (other.isNone()) {
			return 1;
		}
		return title.compareTo(other.title);
	}
	
	@Override
	public final boolean equals(Object o)
	{
		// Equality and hashCode use only the key, so lookups such as chimeBeeps.contains match any
		// sound with the same key.
		if (o instanceof BeepSound) {
			BeepSound other = (BeepSound)o;
			if (key == null) return other.key == null;
			else return key.equals(other.key);
		} else return false;
	}

	@Override
	public final int hashCode()
	{
		if (key == null) {
			return super.hashCode();
		} else return key.hashCode();
	}
}
