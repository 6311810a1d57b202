/*
 * Keeps a static in-memory cache of downloaded image bytes and sprite JSON, keyed by the last path
 * segment of each image name, and persists each entry to its own zipped file named "fd.db" plus a
 * slot number. Load scans slots upward from 0 until six slots in total have failed, recording
 * which slots held data and which were empty. Save writes only entries flagged as needing it,
 * reusing empty slots (lowest first) for entries without a slot before appending past the highest
 * used one. Each add or sprite JSON change is mirrored into DataFactory, and DetectRetiredSprites
 * drops entries missing from a server list and frees their slots.
 */
package net.evmerix.base;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;
import java.util.HashMap;

import net.evmerix.data.DataFactory;
import net.evmerix.data.DataHandler;
import net.evmerix.data.NetGraphicData;
import net.evmerix.data.RawImageData;
import net.evmerix.parse.GraphicsService;

public class LocalGraphicStorage
{
	/**
	 * Set by an add or a sprite JSON update and cleared only by Load; Save writes nothing while it
	 * is false.
	 */
	private static boolean _changed;
	/**
	 * Slot files append the slot number to this name, so slot 3 is "fd.db3".
	 */
	private static String _baseFileName = "fd.db";
	/**
	 * Counts failures in total, not in a row, so Load tolerates gaps but always stops after the
	 * sixth failed slot.
	 */
	private static final int maximum_missing_files_count = 6;
	private static Array<String> _imageReferences = new Array<>();
	/**
	 * Keyed by sprite name, so two URLs ending in the same file name share one entry, the later
	 * add replacing the earlier.
	 */
	private static HashMap<String, RawImageData> _imageData = new HashMap<>();
	private static Array<Integer> _loadedIds = new Array<>();
	/**
	 * Empty or failed slots that Save fills before opening new slot numbers.
	 */
	private static Array<Integer> _skippedIds = new Array<>();
	/**
	 * Sorts slot numbers ascending so Save hands out the lowest free slot first.
	 */
	protected static final Comparator<Integer> IdSort = new Comparator<Integer>()
	{
		public int compare(Integer first, Integer second)
		{
			return first.intValue() - second.intValue();
		}
	};
	
	/**
	 * Returns false and changes nothing when this exact name is already referenced. The type is
	 * stored as type + 1 and AddRawImageDataFromJson subtracts 1 on reload, so a stored gfxType of
	 * 3 round-trips as 3. A negative id means the entry has no file yet and Save will pick a slot.
	 */
	public static boolean AddRawImageData(String imageName, byte[] byteData, String json, String netGraphicId, int type, boolean needsSaved, int id)
	{
		boolean wasAdded = false;
		
		if (!_imageReferences.contains(imageName, false) == true)
		{
			RawImageData newData = new RawImageData();
			wasAdded = true;
			newData.assignedId = id;
			newData.byteData = byteData;
			newData.name = imageName;
			newData.netGraphicId = netGraphicId;
			newData.spriteDataJson = json;
			newData.needsSaved = needsSaved;
			newData.gfxType = type + 1;
			
			_imageReferences.add(imageName);
			String fileKeyName = GetKeyNameFromUrl(imageName);
			newData.spriteName = fileKeyName;
			_imageData.put(fileKeyName, newData);
			// Registers the sprite JSON under the same key used for lookups here.
			DataFactory.AddNetSpriteData(fileKeyName, json);
			_changed = true;
		}
		
		return wasAdded;
	}
	
	/**
	 * Returns the text after the last '/', e.g. "a/b/ship.png" gives "ship.png"; String.split
	 * drops trailing empty strings, so "a/b/" gives "b", and "/" splits to nothing and comes back
	 * whole.
	 */
	private static String GetKeyNameFromUrl(String imageName)
	{
		String[] urlSplit = imageName.split("/");
		String fileKeyName = imageName;
		
		if (urlSplit.length > 0)
		{
			fileKeyName = urlSplit[urlSplit.length - 1];
		}
		
		return fileKeyName;
	}
	
	/**
	 * Example: with files in slots 0, 1 and 3, slots 2, 4, 5, 6, 7 and 8 fail, giving loaded
	 * [0,1,3] and skipped [2,4,5,6,7,8].
	 */
	public static void Load()
	{
		// New collections replace the old ones, so anything cached before the reload is dropped.
		_loadedIds = new Array<>();
		_skippedIds = new Array<>();
		_imageReferences = new Array<>();
		_imageData = new HashMap<>();
		
		int missingFiles = 0;
		int currentId = 0;
		
		while (missingFiles < maximum_missing_files_count)
		{
			if (LoadGraphicByteFile(_baseFileName + currentId, currentId) == false)
			{
				missingFiles++;
				_skippedIds.add(currentId);
			}
			else
			{
				_loadedIds.add(currentId);
			}
			
			currentId++;
		}
		
		// Loaded entries carry needsSaved false, so the flag set by the adds above is reset to
		// leave nothing to write.
		_changed = false;
	}
	
	/**
	 * Requires name, byteData and netGraphicId; a missing spriteDataJson becomes empty, and a
	 * missing gfxType passes type 0, which is stored as 1.
	 */
	private static boolean AddRawImageDataFromJson(JsonValue jsonValue, boolean needsSaved, int id)
	{
		boolean wasAdded = false;
		int gfxType = 0;
		
		if (jsonValue.has("name") && jsonValue.has("byteData") && jsonValue.has("netGraphicId"))
		{
			if (jsonValue.has("gfxType"))
			{
				gfxType = jsonValue.getInt("gfxType") - 1;
			}
			
			wasAdded = AddRawImageData(jsonValue.getString("name", ""), jsonValue.get("byteData").asByteArray(), jsonValue.getString("spriteDataJson", ""), jsonValue.getString("netGraphicId", ""), gfxType, needsSaved, id);
		}
		else
		{
			Logger.Log("Failed to add raw image data from json, invalid json parameters.");
		}
		
		return wasAdded;
	}
	
	private static boolean LoadGraphicByteFile(String fileName, int id)
	{
		boolean fileLoaded = false;
		// An empty result means the slot had no readable file and counts as a miss in Load.
		String decodedData = DataHandler.LoadZippedBaseFile(fileName, true);
		
		if (decodedData.length() > 0)
		{
			JsonReader jreader = Resources.GetJsonReader();
			JsonValue jsonValue = jreader.parse(decodedData);
			
			if (jsonValue != null)
			{
				// Every array element gets the same slot id, and only the last element's result is
				// returned, so a duplicate last entry marks the whole slot as skipped.
				if (jsonValue.isArray() == true)
				{
					// should be only the one on files
					JsonValue jsonEntry = jsonValue.child;
					
					while (jsonEntry != null)
					{
						fileLoaded = AddRawImageDataFromJson(jsonEntry, false, id);
						jsonEntry = jsonEntry.next;
					}
				}
				else
				{
					fileLoaded = AddRawImageDataFromJson(jsonValue, false, id);
				}
			}
		}
		
		return fileLoaded;
	}
	
	/**
	 * nextId starts one past the highest loaded slot. Example: loaded [0,1,3], skipped
	 * [2,4,5,6,7,8] gives nextId 4; a first new entry takes slot 2, a second takes 4 and moves
	 * nextId to 5. HashMap iteration order decides which new entry gets which slot.
	 */
	public static void Save()
	{
		if (_changed)
		{
			// save anything that has been flagged
			int nextId = 0;
			
			for (int loadedId : _loadedIds)
			{
				nextId = Math.max(nextId, loadedId + 1);
			}
			
			if (_skippedIds.size > 1)
			{
				_skippedIds.sort(IdSort);
			}
			
			for (RawImageData rawImage : _imageData.values())
			{
				if (rawImage.needsSaved == true)
				{
					if (rawImage.assignedId < 0)
					{
						// find a place to insert this texture at
						if (_skippedIds.size > 0)
						{
							SaveGraphicByteFile(_baseFileName + String.valueOf(_skippedIds.get(0)), rawImage);
							_loadedIds.add(_skippedIds.get(0));
							
							// Keeps nextId ahead of a reused skipped slot so the append branch
							// cannot reuse it.
							if (nextId == _skippedIds.get(0))
							{
								nextId = _skippedIds.get(0) + 1;
							}
							
							// The slot is assigned and recorded whether or not the write
							// succeeded; only needsSaved depends on success.
							rawImage.assignedId = _skippedIds.get(0);
							_skippedIds.removeIndex(0);
						}
						else
						{
							SaveGraphicByteFile(_baseFileName + nextId, rawImage);
							rawImage.assignedId = nextId;
							_loadedIds.add(nextId);
							nextId++;
						}
					}
					else
					{
						SaveGraphicByteFile(_baseFileName + rawImage.assignedId, rawImage);
					}
				}
			}
		}
	}
	
	/**
	 * Serialises the whole RawImageData with libGDX Json in the field layout
	 * AddRawImageDataFromJson reads back; a failed write leaves needsSaved set for a later Save.
	 */
	private static void SaveGraphicByteFile(String fileName, RawImageData rawImage)
	{
		Json jsonData = new Json();
		String rawData = jsonData.toJson(rawImage);
		
		if (DataHandler.SaveZippedBaseFile(fileName, rawData, true))
		{
			rawImage.needsSaved = false;
		}
		else
		{
			Logger.Log("failed to save graphics.");
		}
	}
	
	public static boolean HasImageKey(String aImageKey)
	{
		boolean wasFound = _imageData.containsKey(aImageKey);
		
		return wasFound;
	}
	
	public static boolean HasImageUrl(String aImageUrl)
	{
		boolean wasFound = _imageReferences.contains(aImageUrl, false);
		
		return wasFound;
	}
	
	/**
	 * Returns null when no entry has this sprite name.
	 */
	public static RawImageData GetRawImageDataFromSpriteName(String spriteName)
	{
		return _imageData.get(spriteName);
	}
	
	/**
	 * New entries are flagged for saving but written only once GraphicsService reports done, so
	 * entries added earlier wait for that save.
	 */
	public static void AddRawImageData(NetGraphicData graphicData, byte[] mediaBinData, int id)
	{
		AddRawImageData(graphicData.imgUrl, mediaBinData, graphicData.spriteDataJson, graphicData.graphicId, graphicData.type, true, id);
		
		if (GraphicsService.IsDone() == true)
		{
			Save();
		}
	}
	
	/**
	 * Matches on the full image name; Save runs regardless but writes only if this or an earlier
	 * change set _changed.
	 */
	public static void UpdateExistingSpriteData(NetGraphicData graphicData)
	{
		for (RawImageData existingData : _imageData.values())
		{
			if (graphicData.imgUrl.equals(existingData.name) == true)
			{
				if (graphicData.spriteDataJson.equals(existingData.spriteDataJson) == false)
				{
					existingData.spriteDataJson = graphicData.spriteDataJson;
					String keyName = GetKeyNameFromUrl(graphicData.imgUrl);
					DataFactory.UpdateSpriteJson(keyName, existingData.spriteDataJson);
					existingData.needsSaved = true;
					_changed = true;
				}
			}
		}
		
		Save();
	}
	
	public static boolean HasNetGraphicId(String netGraphicId)
	{
		boolean found = false;
		
		for (RawImageData netData : _imageData.values())
		{
			if (netData.netGraphicId.equals(netGraphicId) == true)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the first match in HashMap iteration order, or null when none exists.
	 */
	public static RawImageData GetRawImageDataFromNetId(String netGraphicId)
	{
		RawImageData rawImageData = null;
		
		for (RawImageData netData : _imageData.values())
		{
			if (netData.netGraphicId.equals(netGraphicId) == true)
			{
				rawImageData = netData;
				break;
			}
		}
		
		return rawImageData;
	}
	
	/**
	 * Retires an entry when either its graphic id or its image name is absent from the server
	 * list. Names are collected first and removed afterwards so the map is not modified while
	 * iterating it.
	 */
	public static void DetectRetiredSprites(Array<NetGraphicData> netGraphicDataSet)
	{
		Array<String> netGraphicIds = new Array<>();
		Array<String> netSpriteNames = new Array<>();
		Array<String> netUrls = new Array<>();
		
		for (NetGraphicData netData : netGraphicDataSet)
		{
			netUrls.add(netData.imgUrl);
			netGraphicIds.add(netData.graphicId);
		}
		
		for (RawImageData netData : _imageData.values())
		{
			if (netGraphicIds.contains(netData.netGraphicId, false) == false || netUrls.contains(netData.name, false) == false)
			{
				netSpriteNames.add(netData.spriteName);
				
				// Freed slots move to _skippedIds so Save can reuse them for new entries.
				if (netData.assignedId >= 0)
				{
					if (_skippedIds.contains(netData.assignedId, false) == false)
					{
						_skippedIds.add(netData.assignedId);
					}
					
					if (_loadedIds.contains(netData.assignedId, false))
					{
						_loadedIds.removeValue(netData.assignedId, false);
					}
				}
			}
		}
		
		for (String removeSpriteName : netSpriteNames)
		{
			Logger.Log("retiring unreferenced image data: " + removeSpriteName);
			DataFactory.RetireSprite(removeSpriteName);
			RawImageData removedData = _imageData.remove(removeSpriteName);
			_imageReferences.removeValue(removedData.name, false);
		}
	}
}
