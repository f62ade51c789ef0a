/*
 * A selectable sound: an id, a file name and a string resource for its display name. An id that is
 * null, empty or ID_SILENCE means silence. Equality and hashing go by id, and sorting puts silent
 * sounds first, then orders the rest by localized name.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.text.TextUtils;

public class Sound implements Comparable<Sound>
{
	public final static String ID_SILENCE = "";

	private String fileName;
	private String id = ID_SILENCE;
	private int localizedNameRes;
	private String localizedName;

	public Sound(String id, String fileName, int localizedNameRes)
	{
		super();
		this.id = id;
		this.fileName = fileName;
		this.localizedNameRes = localizedNameRes;
	}

	/**
	 * initLocalizedName must have run on both sounds, since two non-silent sounds compare their
	 * localized names.
	 */
	@Override
	public int compareTo(Sound another)
	{
		if (isSilence())
		{
			return another.isSilence() ? 0 : -1;
		}
		if (another.isSilence())
		{
			return 1;
		}
		return localizedName.compareTo(another.getLocalizedName());
	}

	@Override
	public boolean equals(Object o)
	{
		Sound thatSound = (Sound) o;
		if (thatSound == null)
		{
			return false;
		}
		if (id == null)
		{
			return (id == thatSound.getId());
		}

		return id.equals(thatSound.getId());
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getId()
	{
		return id;
	}

	public String getLocalizedName()
	{
		return localizedName;
	}

	@Override
	public int hashCode()
	{
		if (id == null)
		{
			return super.hashCode();
		}
		return id.hashCode();
	}

	void initLocalizedName(Context context)
	{
		this.localizedName = context.getString(localizedNameRes);
	}

	public boolean isSilence()
	{
		return TextUtils.isEmpty(id) || id.equals(ID_SILENCE);
	}

}
