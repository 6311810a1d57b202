package net.evmerix.parse;

/**
 * Told by NetworkManager when the server answers an item or crafting request.
 */
public interface NetworkListener
{
	void NetworkUserItemReceived();

	void NetworkUserItemError();

	void NetworkCraftingServiceComplete();
}
