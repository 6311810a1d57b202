/*
 * Message dialog showing the MotdService title and text, which marks the message as read when
 * closed.
 */
package net.evmerix.ui.window;

import net.evmerix.parse.Parse;

public class UIWindowMotd extends UIWindowMessage {

	public UIWindowMotd() {
		super(Parse.MotdService.MotdTitle, Parse.MotdService.Motd);
	}

	public void Close()
	{
		Parse.MotdService.Read = true;
		super.Close();
	}
}
