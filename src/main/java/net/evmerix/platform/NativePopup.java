/*
 * Declares a native alert box shown with a title, message, button text and message key.
 */
package net.evmerix.platform;

public interface NativePopup {
    void ShowAlertBox(String messageKey, String alertBoxTitle, String alertBoxMessage, String alertboxButtonText);
}
