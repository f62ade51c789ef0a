/*
 * Holds the fixed catalogue of beep sounds and the lookups over it. A static initializer builds
 * standardBeeps, which starts with noBeep, then chimeBeeps, then allBeeps as their concatenation;
 * all three lists are shared and built once when the class loads. findBeep resolves a stored key
 * against allBeeps. getSortedBeeps, getBeepNames and indexOfBeep work on the list a user may
 * choose from, where chimes appear only for pro users. getBeepNames and indexOfBeep both walk
 * getSortedBeeps, so a name's position and a key's index line up as long as pro status and titles
 * do not change between the calls.
 */
package app.beep;

import android.content.Context;
import android.text.TextUtils;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import app.core.Settings2;

import java.util.ArrayList;
import java.util.Collections;

public final class BeepRegistry
{
	public static final ArrayList<BeepSound> standardBeeps, chimeBeeps, allBeeps;
	
	/**
	 * Empty key and file name make this the no-beep entry: isNone is true for it, it sorts first,
	 * and findBeep returns it for empty keys.
	 */
	public static final BeepSound noBeep = new BeepSound(R.string.beep_off, "", "");
	
	public final Context context;
	
	public static BeepRegistry instance;
	
	public BeepRegistry(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Lazily creates the single registry with the application context; the class lock makes
	 * concurrent first calls share one instance.
	 */
	public static BeepRegistry getInstance()
	{
		synchronized(BeepRegistry.class) {
			if (instance == null)
				instance = new BeepRegistry(TspApplication.instance);
			
			return instance;
		}
	}
	
	public static String[] getBeepNames()
	{
		ArrayList<String> names = new ArrayList<>();
		for (BeepSound beep : getSortedBeeps()) {
			names.add(beep.title);
		}
		
		String[] namesArray = names.toArray(new String[names.size()]);
		
		return namesArray;
	}
	
	public static int indexOfBeep(String key)
	{
		// A null or empty key and an unknown key all map to index 0, which is the no-beep entry
		// because it always sorts first.
		if (TextUtils.isEmpty(key) || key.equals(""))
			return 0;
		
		ArrayList<BeepSound> list = getSortedBeeps();
		for (int i = 0; i < list.size(); ++i) {
			BeepSound s = list.get(i);
			if (s.key.equals(key)) return i;
		}
		return 0;
	}
	
	public static BeepSound findBeep(String key)
	{
		if (TextUtils.isEmpty(key) || key.equals(""))
			return noBeep;
		
		// Chimes are found here even for users who are not pro, and BeepController.addBeep filters
		// them out. A non-empty key that matches nothing returns null, not noBeep.
		for (BeepSound beep : allBeeps) {
			if (beep.key.equals(key)) return beep;
		}
		return null;
	}
	
	public static ArrayList<BeepSound> getSortedBeeps()
	{
		// A fresh copy on each call, so sorting never reorders the shared static lists; sorting
		// uses BeepSound.compareTo, which needs every title set.
		ArrayList<BeepSound> beeps = new ArrayList<>(standardBeeps);
		if (Settings2.getInstance().isProUser()) beeps.addAll(chimeBeeps);
		Collections.sort(beeps);
		return beeps;
	}
	
	static {
		BeepSound click = new BeepSound(R.string.beep_click, "Click", "click.wav");
		BeepSound shortBeep = new BeepSound(R.string.beep_short_beep, "Short Beep", "short beep.wav");
		
		standardBeeps = new ArrayList<>();
		standardBeeps.add(noBeep);
		standardBeeps.add(new BeepSound(R.string.beep_air_horn, "Air Horn", "air horn.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_bell_gong, "Bell Gong", "bell gong.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_boxing_gong, "Boxing Gong", "boxing gong.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_censor, "Censor", "censor.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_chinese_gong, "Chinese Gong", "chinese gong.wav"));
		standardBeeps.add(click);
		standardBeeps.add(new BeepSound(R.string.beep_clong, "Clong", "clong.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_digital_beep, "Digital Beep", "digital beep.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_electromechanical_buzzer, "Electromechanical Buzzer", "electromechanical buzzer.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_electronic_buzzer, "Electronic Buzzer", "electronic buzzer.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_gym_whistle, "Gym Whistle", "gym whistle.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_hockey_buzzer, "Hockey Buzzer", "hockey buzzer.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_jingle_bell, "Jingle Bell", "jingle bell.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_metallic_ding, "Metallic Ding", "metallic ding.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_push_switch, "Push Switch", "push switch.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_referee_whistle_double, "Referee Whistle Double", "referee whistle double.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_referee_whistle_long, "Referee Whistle Long", "referee whistle long.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_referee_whistle, "Referee Whistle", "referee whistle.wav"));
		standardBeeps.add(shortBeep);
		standardBeeps.add(new BeepSound(R.string.beep_sports_horn, "Sports Horn", "sports horn.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_sports_whistle, "Sports Whistle", "sports whistle.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_switch, "Switch", "switch.wav"));
		standardBeeps.add(new BeepSound(R.string.beep_tock, "Tock", "tock.wav"));
		
		chimeBeeps = new ArrayList<>();
		chimeBeeps.add(new BeepSound(R.string.beep_chime, "Chime", "chime.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_digital_chime, "Digital Chime", "digital chime.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_digital_glow, "Digital Glow", "digital glow.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_digital_sparkle, "Digital Sparkle", "digital sparkle.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_digital_ting, "Digital Ting", "digital ting.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_glockenspiel, "Glockenspiel", "glockenspiel.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_laser_bolt, "Laser Bolt", "laser bolt.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_laser_ion_blaster, "Laser Ion Blaster", "laser ion blaster.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_laser_saber, "Laser Saber", "laser saber.wav"));
		chimeBeeps.add(new BeepSound(R.string.beep_tingsha, "Tingsha", "tingsha.wav"));
		
		allBeeps = new ArrayList<>();
		allBeeps.addAll(standardBeeps);
		allBeeps.addAll(chimeBeeps);
	}
}
