/*
 * Holds the built-in beep catalog as static free and pro lists, combined in ALL_BEEPS, and
 * resolves beep ids to Sound objects. The singleton keeps a Context to load localized names and to
 * ask AppSettings whether the user is pro, which decides whether pro beeps are listed. The listing
 * methods all go through getAllBeeps, which sorts by localized name, so initLocalizedNames must
 * run first.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.text.TextUtils;

import com.briterix.tsp.R;
import com.briterix.tsp.util.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundManager
{
	private static final String TAG = "SoundManager";
	public static final String SOUNDS_DIR = "sounds";

	public static final Sound OFF = new Sound("", "", R.string.beep_off);
	public static final Sound CLICK = new Sound("Click", "click.wav", R.string.beep_click);
	public static final Sound SHORT_BEEP = new Sound("Short Beep", "short beep.wav", R.string.beep_short_beep);

	private static SoundManager instance;

	private Context context;

	private static final ArrayList<Sound> FREE_BEEPS = new ArrayList<Sound>();
	private static final ArrayList<Sound> PRO_BEEPS;
	private static final ArrayList<Sound> ALL_BEEPS;
	/**
	 * This block must stay ahead of the next one, which reads PRO_BEEPS when filling ALL_BEEPS.
	 */
	static
	{
		PRO_BEEPS = new ArrayList<Sound>();
		PRO_BEEPS.add(new Sound("Chime", "chime.wav", R.string.beep_chime));
		PRO_BEEPS.add(new Sound("Digital Chime", "digital chime.wav", R.string.beep_digital_chime));
		PRO_BEEPS.add(new Sound("Digital Glow", "digital glow.wav", R.string.beep_digital_glow));
		PRO_BEEPS.add(new Sound("Digital Sparkle", "digital sparkle.wav", R.string.beep_digital_sparkle));
		PRO_BEEPS.add(new Sound("Digital Ting", "digital ting.wav", R.string.beep_digital_ting));
		PRO_BEEPS.add(new Sound("Glockenspiel", "glockenspiel.wav", R.string.beep_glockenspiel));
		PRO_BEEPS.add(new Sound("Laser Bolt", "laser bolt.wav", R.string.beep_laser_bolt));
		PRO_BEEPS.add(new Sound("Laser Ion Blaster", "laser ion blaster.wav", R.string.beep_laser_ion_blaster));
		PRO_BEEPS.add(new Sound("Laser Saber", "laser saber.wav", R.string.beep_laser_saber));
		PRO_BEEPS.add(new Sound("Tingsha", "tingsha.wav", R.string.beep_tingsha));

	}

	static
	{
		ALL_BEEPS = new ArrayList<Sound>();
		FREE_BEEPS.add(OFF);

		FREE_BEEPS.add(new Sound("Air Horn", "air horn.wav", R.string.beep_air_horn));
		FREE_BEEPS.add(new Sound("Bell Gong", "bell gong.wav", R.string.beep_bell_gong));
		FREE_BEEPS.add(new Sound("Boxing Gong", "boxing gong.wav", R.string.beep_boxing_gong));
		FREE_BEEPS.add(new Sound("Censor", "censor.wav", R.string.beep_censor));
		FREE_BEEPS.add(new Sound("Chinese Gong", "chinese gong.wav", R.string.beep_chinese_gong));
		FREE_BEEPS.add(CLICK);
		FREE_BEEPS.add(new Sound("Clong", "clong.wav", R.string.beep_clong));
		FREE_BEEPS.add(new Sound("Digital Beep", "digital beep.wav", R.string.beep_digital_beep));
		FREE_BEEPS.add(new Sound("Electromechanical Buzzer", "electromechanical buzzer.wav", R.string.beep_electromechanical_buzzer));
		FREE_BEEPS.add(new Sound("Electronic Buzzer", "electronic buzzer.wav", R.string.beep_electronic_buzzer));
		FREE_BEEPS.add(new Sound("Gym Whistle", "gym whistle.wav", R.string.beep_gym_whistle));
		FREE_BEEPS.add(new Sound("Hockey Buzzer", "hockey buzzer.wav", R.string.beep_hockey_buzzer));
		FREE_BEEPS.add(new Sound("Jingle Bell", "jingle bell.wav", R.string.beep_jingle_bell));
		FREE_BEEPS.add(new Sound("Metallic Ding", "metallic ding.wav", R.string.beep_metallic_ding));
		FREE_BEEPS.add(new Sound("Push Switch", "push switch.wav", R.string.beep_push_switch));
		FREE_BEEPS.add(new Sound("Referee Whistle Double", "referee whistle double.wav", R.string.beep_referee_whistle_double));
		FREE_BEEPS.add(new Sound("Referee Whistle Long", "referee whistle long.wav", R.string.beep_referee_whistle_long));
		FREE_BEEPS.add(new Sound("Referee Whistle", "referee whistle.wav", R.string.beep_referee_whistle));
		FREE_BEEPS.add(SHORT_BEEP);
		FREE_BEEPS.add(new Sound("Sports Horn", "sports horn.wav", R.string.beep_sports_horn));
		FREE_BEEPS.add(new Sound("Sports Whistle", "sports whistle.wav", R.string.beep_sports_whistle));
		FREE_BEEPS.add(new Sound("Switch", "switch.wav", R.string.beep_switch));
		FREE_BEEPS.add(new Sound("Tock", "tock.wav", R.string.beep_tock));

		// Free beeps come first, then pro ones, so getBeep scans free beeps before pro beeps.
		ALL_BEEPS.addAll(FREE_BEEPS);
		ALL_BEEPS.addAll(PRO_BEEPS);

	}

	private SoundManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Any silent id maps to OFF, and an id matching no beep gives null. Pro beeps are returned
	 * whatever the user's status.
	 */
	public static Sound getBeep(String beepId)
	{
		if (isSilence(beepId))
		{
			return OFF;
		}
		for (Sound beep : ALL_BEEPS)
		{
			if (beep.getId().equals(beepId))
			{
				return beep;
			}
		}
		return null;
	}

	/**
	 * Only the first caller's context is kept; contexts passed in later calls are ignored.
	 */
	public static synchronized SoundManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SoundManager(context);
		}
		return instance;
	}

	/**
	 * Membership is by Sound.equals, that is by id. A null sound, which getBeep returns for an
	 * unknown id, gives false.
	 */
	public static boolean isProBeep(Sound beep)
	{
		return PRO_BEEPS.contains(beep);
	}

	public static boolean isProBeep(String beepId)
	{
		Sound sound = getBeep(beepId);
		return isProBeep(sound);
	}

	private static boolean isSilence(String beepId)
	{
		return TextUtils.isEmpty(beepId) || beepId.equals(Sound.ID_SILENCE);
	}

	/**
	 * Builds a new list on each call: the free beeps, plus the pro beeps for pro users, sorted so
	 * silent sounds come first. The sort needs localized names to be loaded already.
	 */
	public ArrayList<Sound> getAllBeeps()
	{
		ArrayList<Sound> allBeeps = new ArrayList<Sound>();
		allBeeps.addAll(FREE_BEEPS);
		if (AppSettings.getInstance(context).isProUser())
		{
			allBeeps.addAll(PRO_BEEPS);
		}

		Collections.sort(allBeeps);
		return allBeeps;
	}

	public int getIndexOfSound(Sound sound)
	{
		return getIndexOfSound(sound.getId());
	}

	/**
	 * Returns a position in getAllBeeps' order, which matches the getLocalizedSoundNames array as
	 * long as pro status doesn't change between the calls. A silent id returns 0. An id not in the
	 * list also returns 0, e.g. a pro beep for a non-pro user.
	 */
	public int getIndexOfSound(String soundId)
	{
		if (isSilence(soundId))
		{
			return 0;
		}

		List<Sound> allSounds = getAllBeeps();
		for (int i = 0; i < allSounds.size(); i++)
		{
			Sound nextSound = allSounds.get(i);
			if (nextSound.getId().equals(soundId))
			{
				return i;
			}
		}

		return 0;
	}

	public String[] getLocalizedSoundNames()
	{
		ArrayList<String> localizedNames = new ArrayList<String>();
		for (Sound sound : getAllBeeps())
		{
			localizedNames.add(sound.getLocalizedName());
		}

		return localizedNames.toArray(new String[localizedNames.size()]);
	}

	/**
	 * Loads the localized names of all sounds. Needs to be called before sounds are sorted or listed by
	 * name.
	 */
	public void initLocalizedNames()
	{
		// Goes through ALL_BEEPS, pro beeps included, so their names are loaded even if
		// getAllBeeps only lists them later.
		for (Sound sound : ALL_BEEPS)
		{
			sound.initLocalizedName(context);
		}

	}
}
