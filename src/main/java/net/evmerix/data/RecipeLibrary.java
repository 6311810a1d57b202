/*
 * Holds recipe lists: a results field per instance and one static Recipes array.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class RecipeLibrary {
	public Array<RecipeData> results;

	public static Array<RecipeData> Recipes = new Array<RecipeData>();	
}
