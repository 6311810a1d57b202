/*
 * Holds a signed-in user's session token, ids, name and timestamps.
 */
package net.evmerix.data;

public class UserData {
	public String sessionToken;
	public String updatedAt;
	public String createdAt;
	public String objectId;
	public String username;
	public String gcId;
	public UserData() {
		
	}
}
