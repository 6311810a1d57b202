/*
 * Holds player state in static fields: currencies, XP, login details, sound and music settings,
 * owned-item lists and progress flags. Load parses the local file gd.db, a ';'-separated list of
 * key=value entries, and Save writes the same format back. Save writes nothing until Load has run,
 * so defaults cannot replace a saved file. Both also load or save bookmarks through
 * RemoteUserData. Values must not contain ';' or '=' because Load splits on them.
 */
package net.evmerix.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.text.SimpleDateFormat;

import net.evmerix.data.DataHandler;
import net.evmerix.data.IapData;
import net.evmerix.data.RemoteUserData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.parse.Parse;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowXpBar;

public class LocalData
{

	/**
	 * Static blocks and static field initialisers run in textual order, so this runs before the
	 * declarations at the bottom. It sets only fields declared without an initialiser, so its
	 * values survive; giving _hard, _soft or _xp an initialiser would undo the calls here.
	 */
	static
	{
		SetSoft(0);
		SetHard(0);
		_isLocAvailable = Gdx.files.isLocalStorageAvailable();
		ItunesItems = new Array<String>();
		OwnedItems = new Array<String>();
		Outfit = new Array<String>();
		ProgressIds = new Array<String>();
		GeneratorIds = new Array<String>();
		WorkshopProgress = new Array<String>();
		SetXP(0);

	}

	public static int GetCurrentlyEquippedItemId() {
		return _currentlyEquippedItemId;
	}

	public static void SetCurrentlyEquippedItemId(int itemId) {
		_currentlyEquippedItemId = itemId;
	}

	public static void SetSessionId(String sessionId)
	{
		_sessionId = sessionId;

	}

	public static void SetUserName(String userName)
	{
		_userName = userName;
	}

	public static void SetPassword(String password)
	{
		_password = password;
	}

	public static void SetDisplayName(String displayName)
	{
		_displayName = displayName;
	}

	public static String GetDisplayName() {
		return _displayName.toString();
	}

	public static String GetUserName()
	{
		// Null, or a value of one character or fewer, comes back as "", so Save treats such a
		// session as absent.
		return (_userName != null && _userName.length()>1) ? _userName : "";
	}

	public static String GetPassword()
	{
		return (_password != null && _password.length()>1) ? _password : "";
	}
	public static String GetSessionId()
	{
		return (_sessionId != null && _sessionId.length()>1) ? _sessionId : "";
	}

	public static int GetHard() 
	{
		// The stored balance carries a fixed offset: SetHard adds it and GetHard removes it.
		// RewardHard and SpendHard change the stored field directly, because the offset cancels.
		return _hard - 5456789;
	}

	public static void SetHard(int amount) 
	{
		_hard = 5456789 + amount;
	}


	public static void AddItunesItem(String productId) {
		Logger.Log("add itunes item : " + productId);
		// Adds every reward of each matching product, skipping ids already present (compared with
		// equals).
		for (IapData iapData : IapData.IapDataLibrary) {
			if (iapData.productId.equals(productId)) {
				for (String product : iapData.rewards) {
					if (!ItunesItems.contains(product, false)) {
						ItunesItems.add(product);
						Logger.Log("added itunes item : " + product);
					}

				}
			}
		}
	}


	public static boolean AdsAreBlocked()
	{
		return ItunesItems.contains("adblock", false) | OwnedItems.contains("adblock", false);
	}


	public static int GetAmountOfGeneratorsDestroyedAtNode(String mapName) {
		int amount = 0;
		// Counts generator ids that start with the map name's text before the first '-', so
		// "forest-2" counts ids beginning with "forest". A name without '-' gives 0.
		int index = mapName.indexOf("-");
		if (index>=0)
		{
		mapName = mapName.substring(0, index);

			for (String generatorId : LocalData.GeneratorIds)
			{
				if (generatorId.startsWith(mapName)) {
					amount++;
				}
			}
		}

		return amount;
	}

	public static void SetMusicOn(boolean playing) 
	{

		// Resources is notified only on a real change, so repeated calls with the same value do
		// nothing.
		if (_musicOn && !playing) {
			_musicOn = false;
			Resources.MusicStopped();
		}
		else if (!_musicOn && playing) {
			_musicOn = true;
			Resources.MusicStarted();
		}
	}

	public static boolean ToggleMusic() 
	{
		SetMusicOn(!_musicOn);
		return _musicOn;
	}

	public static boolean ToggleSound() 
	{
		SetSoundOn(!_soundOn);
		// The preference stores the mute flag, the inverse of _soundOn. Music is not written here
		// and is kept only through Save.
		Gdx.app.getPreferences("cfg").putBoolean("sfxmute", !_soundOn);
		Gdx.app.getPreferences("cfg").flush();
		return _soundOn;
	}

	public static void SetSoundOn(boolean playing) 
	{
		_soundOn = playing;
	}

	public static boolean GetMusicOn() 
	{
		return _musicOn;
	}

	public static boolean GetSoundOn() 
	{
		return _soundOn;
	}

	public static void RewardHard(int amount) 
	{
		// Zero or negative rewards are ignored and not reported to UserEconomyService.
		if (amount > 0) {
			_hard += amount;
			UserEconomyService.PickupHard(amount);
		}
	}

	public static int GetSoft() {
		return _soft - 85853831;
	}
	public static void SetSoft(int amount) 
	{
		_soft = 85853831 + amount;
	}

	public static void RewardSoft(int amount) 
	{
		if (amount > 0) {
			_soft += amount;
			UserEconomyService.PickupSoft(amount);
		}
	}

	public static void SpendSoft(int amount) 
	{
		// Unlike the Reward methods, there is no sign check and no service report.
		_soft -= amount;
	}

	public static void SpendHard(int amount) 
	{
		_hard -= amount;
	}

	public static int GetXP() {
		return _xp - 85853831;
	}

	public static void SetXP(int amount) 
	{
		_xp = 85853831 + amount;
	}

	public static void EarnXp(int amount, float delay)
	{
		if (amount > 0) {
			_xp += amount;
			UserEconomyService.EarnXp(amount);
			// The XP bar receives the new total and shows it after the given delay.
			UIWindowXpBar.UpdateXp(GetXP(), delay);
		}
	}

	public static void EarnXp(int amount)
	{
		EarnXp(amount, 0);
	}

	public static int GetLevel(int xp)
	{
		// 100 XP per level, starting at level 1: 0–99 is level 1, and 250 is level 3.
		int level = xp / 100 + 1;

		return level;
	}

	public static int GetLevelMaximumXp(int level)
	{
		// The same for every level, matching the fixed 100-per-level step in GetLevel.
		return  100;
	}

	
	public static void Save()
	{
		// Writing waits on _loaded so that a Save before Load cannot overwrite the file with
		// defaults.
		if(_isLocAvailable && _loaded)
		{
			String data = "";

			FileHandle file = Gdx.files.local(_fileName);

			data += "h=" + GetHard() + ";";
			data += "s=" + GetSoft() + ";";

			// Credentials are written only when a session id longer than one character exists.
			if (GetSessionId().length()>1) {


				data += "u=" + GetUserName() + ";";
				data += "p=" + GetPassword() + ";";
				data += "t=" + GetSessionId() + ";";
			}


			for (TimeMechanic tm : TimeMechanic.GetTimeMechanics().values() )
			{
				String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tm.GetRewardTime());

				// Each timer becomes "tm=id=date=seconds"; the date pattern holds no ';' or '=',
				// so Load sees exactly four parts.
				data += "tm=" + tm.GetId() + "=" + formattedDate + "=" + tm.TotalGetSeconds() +  ";";
			}

			data += "so=" + _soundOn +  ";";
			data += "mo=" + _musicOn +  ";";
			data += "dn=" + _displayName +  ";";
			data += "tn=" + TownNotification +  ";";
			data += "eq=" + _currentlyEquippedItemId +  ";";
			data += "fg=" + (FirstGhost ? 1 : 0) +  ";";
			data += "tut=" + Tutorial.GetCurrentEventName() +  ";";
			// Keeps the current message id once it has been read, otherwise the id read at load.
			data += "motd=" + (Parse.MotdService.Read ? Parse.MotdService.MotdId : LoadedMotdId) +  ";";
			// The last entry has no trailing ';', and Load's split does not need one.
			data += "uns=" + UserNameSet;


			file.writeString(data, false);

			Logger.Log("Saved Game Data");

		}

		// These run even when the local file is not written.
		LocalGraphicStorage.Save();	
		RemoteUserData.SaveBookmarks();

	}

	public static void SaveMap(String fileName) 
	{
		// Null or empty names fall back to default.zmap.
		if (fileName == null || fileName.equals( "")) {
			fileName = "default.zmap"; 
		}

		if(_isLocAvailable)
		{

			Logger.Log("Saving GZipped Map: " + fileName);

			Json json = new Json();
			// The desktop runs in android/assets (its maps are read from map/ there).
			DataHandler.SaveZippedBaseFileAtPath("map/" + fileName, json.toJson(  IsometricMap.SerializeInstance()));

		}

	}

	public static boolean IsNumeric(String string) 
	{
		// Accepts an optional sign, digits and an optional fraction: "12", "-3", ".5" and "1.5"
		// match, while "", "1." and "1e3" do not.
		return string.matches("[-+]?\\d*\\.?\\d+");
	}




	public  static void Load()
	{
		if(_isLocAvailable && Gdx.files.local(_fileName).exists())
		{
			FileHandle file = Gdx.files.local(_fileName);

			// An entry with an empty value such as "dn=" splits into one part and is skipped, so
			// that field keeps its current value.
			String sa[] = file.readString().split(";");
			String sb[];

			for(String saString : sa)
			{
				sb = saString.split("=");

				if (sb.length > 1)
				{
					if (sb.length == 2)
					{
						// Numeric keys are applied only when the value passes IsNumeric; a
						// non-numeric value for them matches no branch and is dropped.
						if 
							(IsNumeric(sb[1]) && (sb[0].equals("h") || sb[0].equals("s") || sb[0].equals("eq") || sb[0].equals("fg") || sb[0].equals("tn")))
						{

							if (sb[0].equals("h"))
							{
								Logger.Log("loaded h: " + sb[1]);
								SetHard(Integer.parseInt(sb[1]));
							}
							else if(sb[0].equals("s"))
							{
								Logger.Log("loaded s: " + sb[1]);

								SetSoft(Integer.parseInt(sb[1]));
							}
							else if(sb[0].equals("eq"))
							{
								Logger.Log("loaded eq: " + sb[1]);

								_currentlyEquippedItemId = Integer.parseInt(sb[1]);
							}
							else if(sb[0].equals("fg"))
							{
								Logger.Log("loaded fg: " + sb[1]);

								FirstGhost = Integer.parseInt(sb[1]) > 0 ? true : false;
							}
							else if(sb[0].equals("tn"))
							{
								Logger.Log("loaded tn: " + sb[1]);

								TownNotification = Integer.parseInt(sb[1]);
							}
						}


						else if
						(sb[0].equals("u"))
						{
							Logger.Log("loaded username: " + sb[1]);
							_userName = sb[1];
						}
						else if
						(sb[0].equals("p"))
						{
							Logger.Log("loaded password");
							_password = sb[1];
						}
						else if
						(sb[0].equals("t"))
						{
							Logger.Log("loaded sessionId");
							_sessionId = sb[1];
						}
						else if
						(sb[0].equals("so"))
						{
							_soundOn = sb[1].equals("true");
							Logger.Log("loaded so : " + sb[1]);
						}
						else if
						(sb[0].equals("mo"))
						{
							_musicOn = sb[1].equals("true");
							Logger.Log("loaded mo : " + sb[1]);
						}
						else if
						(sb[0].equals("dn"))
						{
							_displayName = sb[1].toString();

							Logger.Log("loaded dn : " + _displayName);
						}
						else if
						(sb[0].equals("tut"))
						{
							_currentTutorialState = sb[1].toString();

							Logger.Log("loaded tut : " + _currentTutorialState);
						}

						else if
						(sb[0].equals("uns"))
						{
							UserNameSet = sb[1].equals("true");

							Logger.Log("loaded usernameset : " + sb[1]);
						}
						else if
						(sb[0].equals("motd"))
						{

							Logger.Log("loaded read motd id: " + sb[1]);
							LoadedMotdId = sb[1];

						}
					}

					else if(sb.length > 3)
					{

						if (sb[0].equals("tm")) 
						{
							if( IsNumeric(sb[3]))
							{
								TimeMechanic.LoadDate(sb[1], sb[2], (int) Float.parseFloat(sb[3]), false);
							}
						}

					}

				}
			}

			// Set whether or not the file existed, which is what lets Save write.
			_loaded = true;

		}
		else
		{
			_loaded = true;
			Logger.Log("No save file to load.");
		}

		RemoteUserData.LoadBookmarks();


	}


	public static void SetDefaultOutfit()
	{
		// Appends without clearing, so calling it twice repeats the pieces.
		Outfit.add("malecycle.png");
		Outfit.add("maleface.png");
		Outfit.add("malehair.png");
		Outfit.add("malehead.png");
	}

	public static String GetSerializedOutfit()
	{
		// Builds a JSON-style array such as ["malecycle.png","maleface.png"]; an empty outfit
		// gives "[]".
		String outfitString = "[";

		for(int i = 0; i < LocalData.Outfit.size; i++)
		{
			if(i > 0)
				outfitString += ",";

			String piece = LocalData.Outfit.get(i);

			outfitString += "\"" + piece + "\"";
		}

		return outfitString + "]";
	}

	public static String GetTutorialState()
	{
		return _currentTutorialState;
	}


	public static int Fame;
	/**
	 * Stored with fixed offsets; read them through GetHard and GetSoft.
	 */
	private static int _hard, _soft;
	private static int _xp;
	private static boolean _loaded = false;
	public static boolean _soundOn = true;
	public static boolean _musicOn = true;
	private static String _fileName = "gd.db";
	private static String _sessionId = "";
	private static String _password = "";
	private static String _userName = "";
	private static String _displayName = "";
	private static int _currentlyEquippedItemId = -1;
	public static Array<String> ItunesItems;
	public static Array<String> OwnedItems;
	public static Array<String> Outfit;
	public static Array<String> ProgressIds;
	public static Array<String> GeneratorIds;
	public static Array<String> WorkshopProgress;
	public static int TownNotification = -1;
	/**
	 * Null until Load reads a "tut" entry.
	 */
	private static String _currentTutorialState;
	private static boolean _isLocAvailable;
	public static boolean FirstGhost;
	public static String LoadedMotdId;
	public static boolean UserNameSet;


}
