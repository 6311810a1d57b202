package net.evmerix.parse;

/**
 * Shared state of the network layer: the server address, what has been received so far, and the
 * service instances that the services' static methods send through.
 */
public class Parse
{
	/** Sent to serverStatus; a server that needs a newer client answers "version". */
	public static final int VERSION = 1;

	/**
	 * The REST root that every request is built on, e.g. http://127.0.0.1:1337/1/ (Java system
	 * property parse.server).
	 */
	public static final String Server = System.getProperty("parse.server", "https://api.parse.com/1/");

	public static boolean LoggedIn;
	public static boolean EconomyReceived;
	public static boolean WorldMapNodesReceived;
	public static boolean ReceivedUserInfo;
	public static boolean WorkshopItemsReceived;
	public static boolean NpcDataReceived;
	public static boolean GraphicDataReceived;
	public static boolean ReceivedUserWorkshopItems;

	// Most instances are assigned by their service's static initializer; these two are not.
	public static IapService IapServiceInstance = new IapService();
	public static GraphicsService GraphicsServiceInstance = new GraphicsService();
	public static UserWorkshopService UserWorkshopServiceInstance;
	public static SalesService SalesServiceInstance;
	public static UserInfoService UserInfoServiceInstance;
	public static UserCraftingService UserCraftingServiceInstance;
	public static UserInventoryService UserInventoryServiceInstance;
	public static UserAuxLoginService UserAuxLoginServiceInstance;
	public static UserEconomyService UserEconomyServiceInstance;
	public static AchievementService AchievementServiceInstance;
	public static WorkshopService WorkshopServiceInstance;
	public static AnalyticsService AnalyticsServiceInstance;
	public static SettingsService SettingsServiceInstance;
	public static TimeService TimeServiceInstance;
	public static InventoryService InventoryServiceInstance;
	public static ServerDetection ServerDetector;

	public static MotdService MotdService = new MotdService();

	public static String GetAppId()
	{
		return "YOUR_PARSE_APPLICATION_ID";
	}

	public static String GetAppKey()
	{
		return "YOUR_PARSE_REST_API_KEY";
	}

	/**
	 * The server's root, e.g. http://127.0.0.1:1337/ for the REST root above.
	 */
	public static String ServerRoot()
	{
		return Server.substring(0, Server.indexOf('/', Server.indexOf("//") + 2) + 1);
	}

	/**
	 * Forgets what was received, so a new game asks for it again. The service instances stay.
	 */
	public static void Reset()
	{
		LoggedIn = false;
		EconomyReceived = false;
		WorldMapNodesReceived = false;
		ReceivedUserInfo = false;
		WorkshopItemsReceived = false;
		NpcDataReceived = false;
		GraphicDataReceived = false;
		ReceivedUserWorkshopItems = false;
	}

	/**
	 * The text of a JSON string value, without its quotes: quotes and backslashes are escaped and
	 * control characters written as backslash-u escapes. null gives "null".
	 */
	public static String EscapeJson(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray())
		{
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
