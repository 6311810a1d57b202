/*
 * Holds one recipe's fields; GetRewardItemData resolves itemReward through ItemLibrary.Items and
 * returns null when no item has that id.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class RecipeData {
	public Array<int[]> requirement;
	public String objectId;
	public int itemReward;
	public int rewardAmount;
	public String createdAt;
	public String updatedAt;
	public String ACL;
	public String reference;
	public int seconds;
	public String workshopObjectId;
	public int recipeId;

	public ItemData GetRewardItemData() {
		return ItemLibrary.Items.containsKey(itemReward) ? ItemLibrary.Items.get(itemReward):null;
	}
}
