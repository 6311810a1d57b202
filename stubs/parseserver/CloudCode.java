// Stands in for the game's Parse backend (its cloud code and data), which can't be had: the cloud
// functions the client calls, each computed from the request, the caller's state kept in memory
// and the game data in data/*.json. A cloud function answers {"result":"<marker><payload>"}; a
// refusal answers 400 {"code":141,"error":"<name>:failure:<reason>"}.
package parseserver;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

class CloudCode
{
	/** Achievement categories: kills 0, level 2, chests 3, gold 4, quests 5. Gold is goldProgress. */
	private static final int GOLD = 4;
	private static final String SHOP_COMPUTER = "swlcnWy5cB";

	volatile boolean Maintenance;

	private final JsonValue _items, _mapNodes, _workshopItems, _recipes, _settings, _iap, _achievements, _monsters,
			_battleGroups, _npcs, _motd, _graphics;
	/**
	 * Sales and posted ads live only in these lists, so they last no longer than this object,
	 * whereas Parse keeps such objects in its database.
	 */
	private final List<Sale> _sales = new ArrayList<Sale>();
	private final List<User> _adOwners = new ArrayList<User>();

	static class User
	{
		String ObjectId, Username, Password, Token, CreatedAt, GcId, Name;
		int Soft, Hard, Xp, Fame;
		final Map<Integer, Integer> Inventory = new TreeMap<Integer, Integer>();
		final List<String> ProgressIds = new ArrayList<String>(), GenIds = new ArrayList<String>(), Ws = new ArrayList<String>();
		List<String> Outfit = new ArrayList<String>();
		final List<String> OwnedItems = new ArrayList<String>(), Claimed = new ArrayList<String>();
		final List<Station> Workshop = new ArrayList<Station>();
		final List<Receipt> Receipts = new ArrayList<Receipt>();
		final Map<Integer, Integer> Progress = new TreeMap<Integer, Integer>();
		JsonValue Ad;
	}

	static class Station { String ObjectId, WorkshopItemId; int X, Y, R, QueueSize; }

	static class Receipt { String ObjectId, StationId; int ItemReward, Amount; long CollectionTime; }

	static class Sale
	{
		String ObjectId, BuyerName;
		User Seller;
		int ItemId, Amount, SoftPrice;
		boolean ForSale = true;
		JsonValue BuyerOutfit;
	}

	/** A refusal: the call answers 400 with "<name>:failure:<reason>". */
	static class Refusal extends RuntimeException
	{
		Refusal(String reason) { super(reason); }
	}

	CloudCode()
	{
		_items = Load("items", "itm");
		_mapNodes = Load("mapnodes", "node");
		_workshopItems = Load("workshopitems", null);
		_recipes = Load("recipes", "rcp");
		_settings = Load("settings", null);
		_iap = Load("iap", null);
		_achievements = Load("achievements", null);
		_monsters = Load("monsters", null);
		_battleGroups = Load("battlegroups", null);
		_npcs = Load("npcs", null);
		_motd = Load("motd", null);
		_graphics = Load("graphics", null);
	}

	/**
	 * Reads data/<name>.json. With an id prefix, each entry without an objectId gets one made from
	 * its place in the file, plus createdAt/updatedAt, as the class queries carry them. addJson and
	 * commandJson written as JSON are turned into the JSON text the client parses.
	 */
	private static JsonValue Load(String name, String idPrefix)
	{
		try (InputStream in = CloudCode.class.getResourceAsStream("/parseserver/data/" + name + ".json"))
		{
			if (in == null) throw new IllegalStateException("missing data/" + name + ".json on the class path");
			JsonValue root = new JsonReader().parse(in);
			int index = 0;
			for (JsonValue entry = root.child; entry != null; entry = entry.next)
			{
				for (String key : new String[] { "addJson", "commandJson" })
				{
					JsonValue v = entry.get(key);
					if (v != null && (v.isObject() || v.isArray())) v.set(v.toJson(OutputType.json));
				}
				if (idPrefix != null && !entry.has("objectId"))
				{
					// Parse gives each object a random ten-character id when it is saved. Here the
					// n-th entry lacking an objectId gets the prefix plus n, counting only entries
					// that lack one; the third such entry in items.json becomes itm3. These ids
					// come out the same on every run.
					entry.addChild("objectId", new JsonValue(idPrefix + ++index));
					// Every such entry carries the same fixed timestamp for createdAt and
					// updatedAt, whereas Parse stamps each object with the time it was saved.
					entry.addChild("createdAt", new JsonValue("2015-01-01T00:00:00.000Z"));
					entry.addChild("updatedAt", new JsonValue("2015-01-01T00:00:00.000Z"));
				}
			}
			return root;
		}
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	/** The results array of a class query, or null for an unknown class. */
	String ClassQuery(String className)
	{
		// Only the class name is taken, so the results are always the whole data file, however the
		// query is constrained, whereas Parse applies a query's constraints and limit to its
		// results.
		switch (className)
		{
			case "Items": return Json(_items);
			case "MapNodes": return Json(_mapNodes);
			case "WorkshopItems": return Json(_workshopItems);
			case "Recipes": return Json(_recipes);
			case "GraphicData": return Json(_graphics);
			default: return null;
		}
	}

	User NewUser(String username, String password)
	{
		User user = new User();
		user.ObjectId = NewId();
		user.Username = username;
		user.Password = password;
		user.CreatedAt = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
		// A fresh workshop holds the player-shop computer ("That desk"); the tutorial has the
		// player build the first crafting station, and the obstacles are the map's own.
		Station computer = new Station();
		computer.ObjectId = NewId();
		computer.WorkshopItemId = SHOP_COMPUTER;
		computer.X = 6;
		computer.Y = 1;
		user.Workshop.add(computer);
		return user;
	}

	// Dispatch

	ParseServer.Reply Call(String name, JsonValue body, User user, Function<String, User> userById)
	{
		String failure = name.endsWith("Currency") ? "currency" : name;
		try
		{
			// getTimeMs answers a bare number, not a marker string.
			if (name.equals("getTimeMs")) return new ParseServer.Reply(200, Json(Obj("result", System.currentTimeMillis())));
			String result = Run(name, body, user, userById);
			if (result == null) return ParseServer.Error(404, 141, "no such function " + name);
			return new ParseServer.Reply(200, Json(Obj("result", result)));
		}
		catch (Refusal r)
		{
			return ParseServer.Error(400, 141, failure + ":failure:" + r.getMessage());
		}
		catch (RuntimeException e)
		{
			return ParseServer.Error(400, 141, failure + ":failure:bad request (" + e.getMessage() + ")");
		}
	}

	private String Run(String name, JsonValue b, User u, Function<String, User> userById)
	{
		// Calls that need no user.
		switch (name)
		{
			case "serverStatus": return "serverStatus:" + (!b.has("v") ? "version" : Maintenance ? "maintenance" : "ready");
			case "getSettings": return "getSettings:success:" + Json(_settings);
			case "getNpcData": return "getNpcData:success:" + Json(_npcs);
			case "getMonsterData": return "getMonsterData:success:" + Json(_monsters);
			case "getBattleGroupData": return "getBattleGroupData:success:" + Json(_battleGroups);
			case "getMotd": return "getMotd:success:" + Json(_motd);
			case "getAchievements": return "getAchievements:success:" + Json(_achievements);
			case "getIapData": return "getIapData:success:" + IapData(b.getInt("p", 0));
		}
		if (u == null) throw new Refusal("lookup failed");
		switch (name)
		{
			// user info
			case "getMyUserInfo": return "getMyUserInfo:success:" + Json(Obj("name", u.Name, "ownedItems", u.OwnedItems, "outfit", u.Outfit,
					"progressIds", u.ProgressIds, "genIds", u.GenIds, "ws", u.Ws));
			case "getUserInfo": { User o = Other(b, userById); return "getUserInfo:success:" + Json(Obj("name", o.Name, "outfit", o.Outfit, "ws", o.Ws)); }
			case "updateUserName": return UpdateUserName(u, b.getString("name", "").trim());
			case "updateOutfit": u.Outfit = Strings(b.get("outfit")); return "updateOutfit:success:";
			case "submitProgressId": AddOnce(u.ProgressIds, b.getString("id")); return "submitProgressId:success:" + b.getString("id");
			case "submitGenId": AddOnce(u.GenIds, b.getString("id")); return "submitGenId:success:" + b.getString("id");
			case "clearWorkshopObstacle": return ClearObstacle(u, b.getString("id"), b.getBoolean("g", false));
			case "associateGcId": u.GcId = b.getString("gcId"); return "associateGcId:success:";
			// economy
			case "getCurrency": return "currency:success:balance:" + Balance(u);
			case "gainCurrency": return GainCurrency(u, b.getInt("soft", 0), b.getInt("hard", 0), b.getInt("xp", 0));
			case "exchangeCurrency": return ExchangeCurrency(u, b.getInt("soft"));
			case "spendHard": SpendHard(u, Positive(b.getInt("hard"))); return "spendHard:success:hard:" + u.Hard;
			case "verifyIap": throw new Refusal("the stand-in cannot verify a store purchase");
			// inventory
			case "getUserInventory": return "getUserInventory:success:" + Inventory(u);
			case "gainItem": return "gainItem:success:" + Give(u, Item(b.getInt("itemId")).getInt("itemId"), Positive(b.getInt("amount")));
			case "useItem": return "useItem:success:" + Take(u, b.getInt("itemId"), Positive(b.getInt("amount")));
			case "questTurnIn": return QuestTurnIn(u, b.get("items"));
			// crafting
			case "getReceipts": return "getReceipts:success:" + Receipts(u);
			case "craft": case "craftTutorial": case "craftWithGemMs": return Craft(u, name, b.getInt("recipeId"), b.getString("userWorkshopItemId"));
			case "shiftReceipts": return ShiftReceipts(u, b.getString("userWorkshopItemId"));
			case "claimReceipt": return ClaimReceipt(u, b.getString("receiptObjectId"));
			// workshop
			case "getWorkshop": return "getWorkshop:success:" + Workshop(u, true);
			case "getFriendWorkshop": return "getFriendWorkshop:success:" + Workshop(Other(b, userById), false);
			case "buyWorkshopItem": return BuyWorkshopItem(u, b.getString("objectId"), b.getInt("x"), b.getInt("y"), b.getInt("r", 0));
			case "updateWorkshopItem": return UpdateWorkshopItem(u, b.getString("objectId"), b.getInt("x"), b.getInt("y"), b.getInt("r", 0));
			case "upgradeQueue": return UpgradeQueue(u, b.getString("objectId"));
			case "payBill": return PayBill(u, b.getString("objectId"));
			// sales and ads
			case "postItemSale": return PostItemSale(u, Integer.parseInt(b.get("itemId").asString()), b.getInt("amount"), b.getInt("salePrice"));
			case "postUserAd": return PostUserAd(u, b);
			case "getMySales": return "getMySales:success:" + Sales(u);
			case "getFriendSales": return "getFriendSales:success:" + Sales(Other(b, userById));
			case "buyItemSale": return BuyItemSale(u, b.getString("itemSaleId"), b.getString("userName", ""), b.get("outfit"));
			case "claimSale": return ClaimSale(u, b.getString("objectId"));
			case "getLatestAds": return "getLatestAds:success:" + LatestAds(u, b.getInt("lvl", 1));
			// achievements and store
			case "getAchievementProgress": return "getAchievementProgress:success:" + AchievementProgress(u);
			case "updateAchievementProgress": return UpdateAchievementProgress(u, b.getInt("cat"), b.getInt("amount"), b.getBoolean("t", false));
			case "claimAchievement": return ClaimAchievement(u, b.getString("achievementId"));
			case "purchaseBundle": return PurchaseBundle(u, b.getString("poi"));
			default: return null;
		}
	}

	// User info

	private String UpdateUserName(User u, String name)
	{
		if (name.length() < 2 || name.length() > 13) throw new Refusal("a name has 2 to 13 characters");
		u.Name = name;
		return "updateUserName:success:" + name;
	}

	/**
	 * "<sprite><x>,<y>": a bill is paid in soft, the shortfall in hard at 100 soft per gem (the soft
	 * is kept under 100); rubble, marttools and pizza take one of the item settings "obs" n2/n3/n4
	 * names, or with g hard at ceil(softprice * 10 / 100), at least 1.
	 */
	private String ClearObstacle(User u, String id, boolean withGems)
	{
		if (u.Ws.contains(id)) throw new Refusal("already cleared");
		JsonValue obs = Setting("obs");
		if (id.contains("bill"))
		{
			int price = (int) obs.getDouble("n1", 0);
			if (u.Soft >= price) u.Soft -= price;
			else
			{
				SpendHard(u, Math.max((int) Math.ceil((price - u.Soft) / 100f), 1));
				if (u.Soft >= 100) u.Soft = 0;
			}
		}
		else
		{
			String key = id.contains("rubble") ? "n2" : id.contains("marttools") ? "n3" : id.contains("pizza") ? "n4" : null;
			if (key == null) throw new Refusal("not a removable obstacle");
			JsonValue tool = Item((int) obs.getDouble(key, 0));
			if (withGems) SpendHard(u, Math.max((int) Math.ceil(tool.getInt("softprice") * 10 / 100f), 1));
			else Take(u, tool.getInt("itemId"), 1);
		}
		u.Ws.add(id);
		return "clearWorkshopObstacle:success:" + id;
	}

	// Economy

	private static String Balance(User u) { return u.Soft + "," + u.Hard + "," + u.Xp + "," + u.Fame + "," + u.Progress.getOrDefault(GOLD, 0); }

	private String GainCurrency(User u, int soft, int hard, int xp)
	{
		if (soft < 0 || hard < 0 || xp < 0) throw new Refusal("gains are not negative");
		u.Soft += soft;
		u.Hard += hard;
		u.Xp += xp;
		u.Progress.merge(GOLD, soft, Integer::sum);
		return "currency:success:commit:" + Balance(u);
	}

	private String ExchangeCurrency(User u, int soft)
	{
		SpendHard(u, Math.max((int) Math.ceil(Positive(soft) / 100f), 1));
		u.Soft += soft;
		return "currency:success:balance:" + Balance(u);
	}

	private static void SpendHard(User u, int hard)
	{
		if (u.Hard < hard) throw new Refusal("not enough gems (" + u.Hard + " < " + hard + ")");
		u.Hard -= hard;
	}

	private static void SpendSoft(User u, int soft)
	{
		if (u.Soft < soft) throw new Refusal("not enough gold (" + u.Soft + " < " + soft + ")");
		u.Soft -= soft;
	}

	/** The level the client's Experience gives for the player's xp, from settings "xp". */
	private int Level(User u)
	{
		JsonValue xp = Setting("xp");
		int level = (int) Math.pow(u.Xp / xp.getDouble("n2"), 1.0 / xp.getDouble("n1"));
		return Math.max(1, Math.min(level, (int) xp.getDouble("n3")));
	}

	// Inventory

	private static String Inventory(User u)
	{
		StringBuilder s = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : u.Inventory.entrySet())
		{
			if (e.getValue() > 0) s.append(s.length() > 0 ? ";" : "").append(e.getKey()).append(':').append(e.getValue());
		}
		return s.toString();
	}

	private static String Give(User u, int itemId, int amount)
	{
		return itemId + ":" + u.Inventory.merge(itemId, amount, Integer::sum);
	}

	private static String Take(User u, int itemId, int amount)
	{
		int have = u.Inventory.getOrDefault(itemId, 0);
		if (have < amount) throw new Refusal("not enough of item " + itemId + " (" + have + " < " + amount + ")");
		u.Inventory.put(itemId, have - amount);
		return itemId + ":" + (have - amount);
	}

	/** Pays what the quest window shows: softprice gold and 14 * level xp per unit. */
	private String QuestTurnIn(User u, JsonValue items)
	{
		int soft = 0, xp = 0;
		for (JsonValue pair = items.child; pair != null; pair = pair.next)
		{
			JsonValue item = Item(pair.getInt(0));
			int n = Positive(pair.getInt(1));
			if (u.Inventory.getOrDefault(item.getInt("itemId"), 0) < n) throw new Refusal("missing item " + item.getInt("itemId"));
			soft += item.getInt("softprice") * n;
			xp += n * 14 * item.getInt("level");
		}
		for (JsonValue pair = items.child; pair != null; pair = pair.next) Take(u, pair.getInt(0), pair.getInt(1));
		u.Soft += soft;
		u.Xp += xp;
		// The client reports no quest progress: a turn-in counts towards the quest achievements here.
		u.Progress.merge(5, 1, Integer::sum);
		return "questTurnIn:success:balance:" + u.Soft + "," + u.Hard + "," + u.Xp;
	}

	// Crafting

	private static String Receipts(User u)
	{
		List<JsonValue> list = new ArrayList<JsonValue>();
		for (Receipt r : u.Receipts)
		{
			list.add(Obj("objectId", r.ObjectId, "itemReward", r.ItemReward, "collectionTime", r.CollectionTime, "amount", r.Amount,
					"userWorkshopItemId", r.StationId));
		}
		return Json(Val(list));
	}

	/** Receipts of a station still running, soonest first. */
	private static List<Receipt> Running(User u, String stationId)
	{
		long now = System.currentTimeMillis();
		List<Receipt> running = new ArrayList<Receipt>();
		for (Receipt r : u.Receipts) if (r.StationId.equals(stationId) && r.CollectionTime > now) running.add(r);
		running.sort((a, c) -> Long.compare(a.CollectionTime, c.CollectionTime));
		return running;
	}

	/**
	 * A station works its queue in order: a new order starts when the last running one is due.
	 * craft spends the reagents; craftWithGemMs spends what is held and one gem per missing unit;
	 * craftTutorial is free until the workshop tutorial (ws2-tut) is done.
	 */
	private String Craft(User u, String kind, int recipeId, String stationId)
	{
		JsonValue recipe = null;
		for (JsonValue r = _recipes.child; r != null; r = r.next) if (r.getInt("recipeId") == recipeId) recipe = r;
		if (recipe == null) throw new Refusal("no such recipe " + recipeId);
		Station station = OwnStation(u, stationId);
		if (!station.WorkshopItemId.equals(recipe.getString("workshopObjectId"))) throw new Refusal("this station does not make recipe " + recipeId);
		List<Receipt> running = Running(u, stationId);
		if (running.size() >= station.QueueSize) throw new Refusal("the queue is full");
		JsonValue requirement = recipe.get("requirement");
		if (kind.equals("craftTutorial"))
		{
			if (u.ProgressIds.contains("ws2-tut")) throw new Refusal("the tutorial is done");
		}
		else if (kind.equals("craft"))
		{
			for (JsonValue pair = requirement.child; pair != null; pair = pair.next)
			{
				if (u.Inventory.getOrDefault(pair.getInt(0), 0) < pair.getInt(1)) throw new Refusal("missing reagent " + pair.getInt(0));
			}
			for (JsonValue pair = requirement.child; pair != null; pair = pair.next) Take(u, pair.getInt(0), pair.getInt(1));
		}
		else
		{
			int gems = 0;
			for (JsonValue pair = requirement.child; pair != null; pair = pair.next)
			{
				gems += Math.max(0, pair.getInt(1) - u.Inventory.getOrDefault(pair.getInt(0), 0));
			}
			SpendHard(u, gems);
			for (JsonValue pair = requirement.child; pair != null; pair = pair.next)
			{
				u.Inventory.put(pair.getInt(0), Math.max(0, u.Inventory.getOrDefault(pair.getInt(0), 0) - pair.getInt(1)));
			}
		}
		long start = running.isEmpty() ? System.currentTimeMillis() : running.get(running.size() - 1).CollectionTime;
		Receipt receipt = new Receipt();
		receipt.ObjectId = NewId();
		receipt.StationId = stationId;
		receipt.ItemReward = recipe.getInt("itemReward");
		receipt.Amount = Math.max(1, recipe.getInt("rewardAmount", 1));
		receipt.CollectionTime = start + recipe.getInt("seconds") * 1000L;
		u.Receipts.add(receipt);
		return "craft:success:" + receipt.ObjectId + "=" + receipt.CollectionTime + "=" + receipt.ItemReward + "=" + stationId;
	}

	/** Finishes the soonest running order now, for a gem per minute left, and moves the rest up. */
	private String ShiftReceipts(User u, String stationId)
	{
		List<Receipt> running = Running(u, OwnStation(u, stationId).ObjectId);
		if (running.isEmpty()) throw new Refusal("nothing is being crafted");
		long shaved = running.get(0).CollectionTime - System.currentTimeMillis();
		SpendHard(u, (int) Math.ceil(shaved / 60000.0));
		List<String> ids = new ArrayList<String>();
		for (Receipt r : running)
		{
			r.CollectionTime -= shaved;
			ids.add(r.ObjectId);
		}
		return "shiftReceipts:success:" + shaved + ":" + Json(Val(ids));
	}

	private String ClaimReceipt(User u, String receiptId)
	{
		for (Receipt r : u.Receipts)
		{
			if (r.ObjectId.equals(receiptId) && r.CollectionTime <= System.currentTimeMillis())
			{
				u.Receipts.remove(r);
				return "claimReceipt:success:" + Give(u, r.ItemReward, r.Amount);
			}
		}
		throw new Refusal("no such receipt id");
	}

	// Workshop

	private static String Workshop(User u, boolean own)
	{
		List<JsonValue> list = new ArrayList<JsonValue>();
		for (Station s : u.Workshop)
		{
			list.add(Obj("objectId", s.ObjectId, "workshopItemId", s.WorkshopItemId, "location", new int[] { s.X, s.Y, s.R },
					"queueSize", own ? (Object) s.QueueSize : null));
		}
		return Json(Val(list));
	}

	private static Station OwnStation(User u, String objectId)
	{
		for (Station s : u.Workshop) if (s.ObjectId.equals(objectId)) return s;
		throw new Refusal("no such workshop item " + objectId);
	}

	/**
	 * A type-0 station can be built once per entry of levelLocks, the n-th copy from level
	 * levelLocks[n-1]; other items from levelLocks[0].
	 */
	private String BuyWorkshopItem(User u, String catalogId, int x, int y, int r)
	{
		JsonValue item = null;
		for (JsonValue w = _workshopItems.child; w != null; w = w.next) if (w.getString("objectId").equals(catalogId)) item = w;
		if (item == null) throw new Refusal("no such workshop item " + catalogId);
		int[] locks = item.has("levelLocks") ? item.get("levelLocks").asIntArray() : new int[0];
		int owned = 0;
		for (Station s : u.Workshop) if (s.WorkshopItemId.equals(catalogId)) owned++;
		int lock = locks.length == 0 ? 0 : item.getInt("type") != 0 ? locks[0] : owned < locks.length ? locks[owned] : -1;
		if (lock < 0) throw new Refusal("all of these are built");
		if (Level(u) < lock) throw new Refusal("locked until level " + lock);
		if (u.Soft < item.getInt("softCost") || u.Hard < item.getInt("hardCost")) throw new Refusal("not enough currency");
		u.Soft -= item.getInt("softCost");
		u.Hard -= item.getInt("hardCost");
		Station station = new Station();
		station.ObjectId = NewId();
		station.WorkshopItemId = catalogId;
		station.X = x;
		station.Y = y;
		station.R = r;
		station.QueueSize = item.getInt("startQueueSize");
		u.Workshop.add(station);
		return "buyWorkshopItem:success:" + catalogId + ":" + station.ObjectId;
	}

	private static String UpdateWorkshopItem(User u, String objectId, int x, int y, int r)
	{
		Station s = OwnStation(u, objectId);
		s.X = x;
		s.Y = y;
		s.R = r;
		return "updateWorkshopItem:success:" + objectId;
	}

	private static String UpgradeQueue(User u, String objectId)
	{
		Station s = OwnStation(u, objectId);
		SpendHard(u, s.QueueSize * 2);
		s.QueueSize++;
		return "upgradeQueue:success:" + s.QueueSize;
	}

	/** A "_billPay" workshop entry is a bill: paid with settings "obs" n1 gold, it goes. */
	private String PayBill(User u, String objectId)
	{
		Station s = OwnStation(u, objectId);
		if (!s.WorkshopItemId.equals("_billPay")) throw new Refusal("not a bill");
		SpendSoft(u, (int) Setting("obs").getDouble("n1", 0));
		u.Workshop.remove(s);
		return "payBill:success:";
	}

	// Sales and ads

	private String PostItemSale(User u, int itemId, int amount, int price)
	{
		JsonValue item = Item(itemId);
		if (amount < 1 || amount > 10) throw new Refusal("sell 1 to 10 at a time");
		if (price < 1 || price > 2 * item.getInt("softprice") * amount) throw new Refusal("price out of range");
		Take(u, itemId, amount);
		Sale sale = new Sale();
		sale.ObjectId = NewId();
		sale.Seller = u;
		sale.ItemId = itemId;
		sale.Amount = amount;
		sale.SoftPrice = price;
		_sales.add(sale);
		return "postItemSale:success:" + Json(SaleJson(sale));
	}

	private String PostUserAd(User u, JsonValue b)
	{
		u.Ad = Obj("itemId", b.getInt("itemId"), "lvl", b.getInt("lvl", 1), "outfit", Val(Strings(b.get("outfit"))), "name", b.getString("name", ""),
				"owner", Obj("__type", "Pointer", "className", "_User", "objectId", u.ObjectId));
		_adOwners.remove(u);
		_adOwners.add(0, u);
		return "postUserAd:success:";
	}

	private static JsonValue SaleJson(Sale s)
	{
		return Obj("objectId", s.ObjectId, "itemId", s.ItemId, "amount", s.Amount, "softPrice", s.SoftPrice, "forSale", s.ForSale,
				"displayName", s.ForSale ? null : s.BuyerName, "outfit", s.ForSale ? null : s.BuyerOutfit);
	}

	private String Sales(User seller)
	{
		List<JsonValue> list = new ArrayList<JsonValue>();
		for (Sale s : _sales) if (s.Seller == seller) list.add(SaleJson(s));
		return Json(Val(list));
	}

	private String BuyItemSale(User u, String saleId, String buyerName, JsonValue outfit)
	{
		Sale sale = null;
		for (Sale s : _sales) if (s.ObjectId.equals(saleId)) sale = s;
		if (sale == null || !sale.ForSale) throw new Refusal("this sale is gone");
		if (sale.Seller == u) throw new Refusal("that is your own sale");
		SpendSoft(u, sale.SoftPrice);
		Give(u, sale.ItemId, sale.Amount);
		sale.ForSale = false;
		sale.BuyerName = buyerName;
		sale.BuyerOutfit = Val(Strings(outfit));
		return "buyItemSale:success:" + saleId;
	}

	private String ClaimSale(User u, String saleId)
	{
		for (Sale s : _sales)
		{
			if (s.ObjectId.equals(saleId) && s.Seller == u && !s.ForSale)
			{
				_sales.remove(s);
				u.Soft += s.SoftPrice;
				return "claimSale:success:" + u.Soft + "," + saleId;
			}
		}
		throw new Refusal("no sold sale " + saleId);
	}

	/** The newest ad of each other player whose item is within the asking player's level, up to 20. */
	private String LatestAds(User u, int level)
	{
		List<JsonValue> list = new ArrayList<JsonValue>();
		for (User owner : _adOwners)
		{
			if (owner != u && owner.Ad.getInt("lvl") <= level && list.size() < 20) list.add(Parse(Json(owner.Ad)));
		}
		return Json(Val(list));
	}

	// Achievements and store

	private String AchievementProgress(User u)
	{
		List<JsonValue> list = new ArrayList<JsonValue>();
		for (int cat : Categories()) list.add(ProgressJson(u, cat));
		return Json(Val(list));
	}

	private List<Integer> Categories()
	{
		List<Integer> cats = new ArrayList<Integer>();
		for (JsonValue a = _achievements.child; a != null; a = a.next) if (!cats.contains(a.getInt("cat"))) cats.add(a.getInt("cat"));
		return cats;
	}

	private JsonValue ProgressJson(User u, int cat)
	{
		List<String> completed = new ArrayList<String>();
		for (JsonValue a = _achievements.child; a != null; a = a.next)
		{
			if (a.getInt("cat") == cat && u.Claimed.contains(a.getString("objectId"))) completed.add(a.getString("objectId"));
		}
		return Obj("category", cat, "progress", u.Progress.getOrDefault(cat, 0), "completed", completed);
	}

	private String UpdateAchievementProgress(User u, int cat, int amount, boolean set)
	{
		if (set) u.Progress.put(cat, amount);
		else u.Progress.merge(cat, amount, Integer::sum);
		return "updateAchievementProgress:success:" + Json(ProgressJson(u, cat));
	}

	private String ClaimAchievement(User u, String achievementId)
	{
		for (JsonValue a = _achievements.child; a != null; a = a.next)
		{
			if (!a.getString("objectId").equals(achievementId)) continue;
			if (u.Claimed.contains(achievementId)) throw new Refusal("already claimed");
			if (u.Progress.getOrDefault(a.getInt("cat"), 0) < a.getInt("control")) throw new Refusal("not reached yet");
			u.Claimed.add(achievementId);
			u.Hard += a.getInt("hard", 0);
			u.Fame += a.getInt("fame", 0);
			return "claimAchievement:success:" + u.Hard + "," + u.Fame;
		}
		throw new Refusal("no such achievement " + achievementId);
	}

	/** Every store entry, offered on the asking platform. */
	private String IapData(int platform)
	{
		JsonValue list = Parse(Json(_iap));
		for (JsonValue e = list.child; e != null; e = e.next) e.addChild("platform", new JsonValue(platform));
		return Json(list);
	}

	/** A bundle (type 2) is paid with gems and gives one of each numeric reward; others are owned. */
	private String PurchaseBundle(User u, String bundleId)
	{
		for (JsonValue e = _iap.child; e != null; e = e.next)
		{
			if (!e.getString("objectId").equals(bundleId)) continue;
			if (e.getInt("type") != 2 || !e.getBoolean("forSale")) throw new Refusal("not a bundle for sale");
			SpendHard(u, e.getInt("hard"));
			for (String reward : e.get("rewards").asStringArray())
			{
				if (reward.matches("\\d+")) Give(u, Integer.parseInt(reward), 1);
				else AddOnce(u.OwnedItems, reward);
			}
			return "purchaseBundle:success:" + bundleId;
		}
		throw new Refusal("no such bundle " + bundleId);
	}

	// Helpers

	private JsonValue Item(int itemId)
	{
		for (JsonValue i = _items.child; i != null; i = i.next) if (i.getInt("itemId") == itemId) return i;
		throw new Refusal("no such item " + itemId);
	}

	private JsonValue Setting(String label)
	{
		for (JsonValue s = _settings.child; s != null; s = s.next) if (label.equals(s.getString("label"))) return s;
		throw new Refusal("no setting " + label);
	}

	/** The player a "workshopUser" names, as a _User pointer or a bare objectId. */
	private static User Other(JsonValue b, Function<String, User> userById)
	{
		JsonValue w = b.get("workshopUser");
		User other = w == null ? null : userById.apply(w.isObject() ? w.getString("objectId", "") : w.asString());
		if (other == null) throw new Refusal("no such user");
		return other;
	}

	private static int Positive(int n)
	{
		if (n <= 0) throw new Refusal("amount must be positive");
		return n;
	}

	private static void AddOnce(List<String> list, String id)
	{
		if (id != null && !list.contains(id)) list.add(id);
	}

	private static List<String> Strings(JsonValue array)
	{
		List<String> list = new ArrayList<String>();
		if (array != null && array.isArray()) for (String s : array.asStringArray()) list.add(s);
		return list;
	}

	static String NewId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 10); }

	static JsonValue Parse(String json)
	{
		JsonValue v = json == null || json.trim().isEmpty() ? null : new JsonReader().parse(json);
		return v != null ? v : new JsonValue(JsonValue.ValueType.object);
	}

	static String Json(JsonValue v) { return v.toJson(OutputType.json); }

	/** An object from key/value pairs; a null value leaves its key out. */
	static JsonValue Obj(Object... keyValues)
	{
		JsonValue o = new JsonValue(JsonValue.ValueType.object);
		for (int i = 0; i < keyValues.length; i += 2) if (keyValues[i + 1] != null) o.addChild((String) keyValues[i], Val(keyValues[i + 1]));
		return o;
	}

	static JsonValue Val(Object v)
	{
		if (v instanceof JsonValue) return (JsonValue) v;
		if (v instanceof String) return new JsonValue((String) v);
		if (v instanceof Boolean) return new JsonValue((Boolean) v);
		if (v instanceof Integer || v instanceof Long) return new JsonValue(((Number) v).longValue());
		JsonValue a = new JsonValue(JsonValue.ValueType.array);
		if (v instanceof int[]) for (int n : (int[]) v) a.addChild(new JsonValue(n));
		else for (Object o : (Collection<?>) v) a.addChild(Val(o));
		return a;
	}
}
