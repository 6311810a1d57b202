/*
 * Loads the bundled JSON asset files into static lookup tables and serves sprite lookups that fall
 * back to images held in local graphic storage. Json deserializes each file into a throwaway
 * DataFactory, filling one instance array field per file, and LoadJson copies that array into the
 * matching static map or list. LoadJson must run before the getters can find any bundled entry.
 * After that, AddNetSpriteData, RetireSprite and UpdateSpriteJson add, drop or refresh entries in
 * the same Sprites map at run time.
 */
package net.evmerix.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.Map;

import net.evmerix.base.LocalGraphicStorage;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;

public class DataFactory {

	public static Map<String, FxData> Fx = new HashMap<String, FxData>();
	public static Map<String, SpriteData> Sprites = new HashMap<String, SpriteData>();
	public static Map<String, TutorialData> Tutorials = new HashMap<String, TutorialData>();
	public static Map<Integer, PortraitData> Portraits = new HashMap<Integer, PortraitData>();
	public static Map<String, ParticleData> Particles = new HashMap<String, ParticleData>();
	public static Map<Integer, DialogueData> GeneratorDialogue = new HashMap<Integer, DialogueData>();
	public static Array<DialogueData> GhostDialogue = new Array<DialogueData>();
	public static DialogueData FirstGhostDialogue;
	public static Array<String> Sfx = new Array<String>();


	/**
	 * Each JSON file fills only the array named after its content, so the other fields of that
	 * parsed instance stay null.
	 */
	public Array<SpriteData> sprites;
	public Array<FxData> fx;
	public Array<TutorialData> tutorials;
	public Array<PortraitData> portraits;
	public Array<ParticleData> particles;
	public Array<DialogueData> dialogueData;
	public Array<String> sfx;
	public Array<String> maps;


	/**
	 * Scans every stored sprite and matches on GetLabel rather than the map key, so several
	 * sprites can share a label; returns an empty array when none match.
	 */
	public static Array<SpriteData> GetSprites(String label){
		Array<SpriteData> spriteList = new Array<SpriteData>();
		for (SpriteData sprite : Sprites.values()){
			if (sprite.GetLabel().equals(label)){
				spriteList.add(sprite);
			}
		}
		return spriteList;
	}
	
	/**
	 * Sprites without an ownId are skipped, so a null argument never matches.
	 */
	public static Array<SpriteData> GetSpritesFromOwnId(String ownId){
		Array<SpriteData> spriteList = new Array<SpriteData>();
		for (SpriteData sprite : Sprites.values()){
			if (sprite.ownId != null){
				if (sprite.ownId.equals(ownId)){
					spriteList.add(sprite);
				}
			}
		}
		return spriteList;
	}
	
	public static SpriteData GetRandomSprite(String label){
		Array<SpriteData> spriteList = GetSprites(label);
		// Picks uniformly among the sprites carrying the label, and returns null when none do.
		return spriteList.size > 0 ? spriteList.get(Resources.Random.nextInt(spriteList.size)) : null;
	}
	
	public static void LoadJson(){

		//load sprite, fx, tutorial, portrait, particle, dialogue and sfx data
		Json json = new Json();

		Array<SpriteData> sprites = json.fromJson(DataFactory.class, Gdx.files.internal("json/sprites.json")).sprites;
		Array<FxData> fxData = json.fromJson(DataFactory.class, Gdx.files.internal("json/fx.json")).fx;
		Array<TutorialData> tutorials = json.fromJson(DataFactory.class, Gdx.files.internal("json/tutorials.json")).tutorials;
		Array<PortraitData> portraits = json.fromJson(DataFactory.class, Gdx.files.internal("json/portraits.json")).portraits;
		Array<ParticleData> particles = json.fromJson(DataFactory.class, Gdx.files.internal("json/particles.json")).particles;
		Array<DialogueData> genDialogue= json.fromJson(DataFactory.class, Gdx.files.internal("json/generatordialogue.json")).dialogueData;
		Array<DialogueData> ghostDialogue = json.fromJson(DataFactory.class, Gdx.files.internal("json/ghostdialogue.json")).dialogueData;
		
		// Only the earliest entry flagged first is taken; it is then removed by identity so it
		// never appears in GhostDialogue as well.
		for (DialogueData data : ghostDialogue){
			if (data.first){
				FirstGhostDialogue = data;
				break;
			}
		}
		
		if (FirstGhostDialogue != null) ghostDialogue.removeValue(FirstGhostDialogue, true);
		
		Sfx = json.fromJson(DataFactory.class, Gdx.files.internal("json/sfx.json")).sfx;


		// Only these four maps are emptied before refilling.
		Sprites.clear();
		Fx.clear();
		Tutorials.clear();
		Portraits.clear();

		// The first entry for a repeated key is kept; later duplicates in the file are ignored.
		for (SpriteData s : sprites){
			if (!Sprites.containsKey(s.sprite)) Sprites.put(s.sprite, s);
		}

		for (FxData f : fxData){
			if (!Fx.containsKey(f.name)) Fx.put(f.name, f);
		}

		for (TutorialData d : tutorials){
			if (!Tutorials.containsKey(d.eventName)) Tutorials.put(d.eventName, d);
		}

		for (PortraitData p : portraits){
			if (!Portraits.containsKey(p.portraitId)) Portraits.put(p.portraitId, p);
		}
		
		for (ParticleData p : particles){
			if (!Particles.containsKey(p.key)) Particles.put(p.key, p);
		}
		
		// Uses plain put, so a later entry with the same count replaces an earlier one, unlike the
		// maps above.
		for (DialogueData d : genDialogue){
			GeneratorDialogue.put(d.count, d);
		}
		
		for (DialogueData d : ghostDialogue){
			GhostDialogue.add(d);
		}
		
		NpcData.ParseLocalNpcJsonData();
	}


	/**
	 * Returns null for a null name or a name found neither in Sprites nor in LocalGraphicStorage;
	 * a stored image is parsed and cached on first request, so later calls hit the map.
	 */
	public static  SpriteData GetSprite(String spriteName){
		SpriteData spriteData = null;
		if (spriteName != null){
			if (Sprites.containsKey(spriteName)){
				spriteData = Sprites.get(spriteName);
			} else{
				if (LocalGraphicStorage.HasImageKey(spriteName)){
					RawImageData rawSpriteData = LocalGraphicStorage.GetRawImageDataFromSpriteName(spriteName);
					spriteData = AddNetSpriteData(spriteName, rawSpriteData.spriteDataJson);
					
				}
			}
		}
		
		return spriteData;
	}

	/**
	 * An existing key returns the stored entry and ignores the new JSON. An empty name makes the
	 * sprite name parsed from the JSON the key; for example, ("", json naming "tree") stores and
	 * returns the entry under "tree", replacing any entry already there.
	 */
	public static SpriteData AddNetSpriteData(String spriteName, String spriteDataJson){

		if (!Sprites.containsKey(spriteName)){
			SpriteData spriteData = new SpriteData(spriteDataJson);
			if (spriteName.length() > 0) {spriteData.sprite = spriteName;} else{spriteName = spriteData.sprite;}
			
			
			Sprites.put(spriteName, spriteData);
			Logger.Log("added netsprite to spritedata collection: " + spriteName);
		}

		return Sprites.get(spriteName);
	}

	/**
	 * Does nothing when the name is absent.
	 */
	public static void RetireSprite(String spriteName){
		if (Sprites.containsKey(spriteName)){
			Sprites.remove(spriteName);
		}
	}

	/**
	 * Repopulates the existing object in place, so every holder of that SpriteData sees the new
	 * values; unknown keys are ignored.
	 */
	public static void UpdateSpriteJson(String keyName, String spriteDataJson){
		if (Sprites.containsKey(keyName)){
			SpriteData sprite = Sprites.get(keyName);
			sprite.Populate(spriteDataJson);
		}
	}
}
