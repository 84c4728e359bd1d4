/*
 * Callbacks through which update and promo checks report dialog button presses and attributes sent
 * by the server.
 */
package com.ixbevia.magnifying.glass.autoupdate;

public interface AutoUpdateListener{
	public enum DialogButton{YES,NO,SKIP,NEVER};
	void OnDialogClick(DialogButton btn);
	void OnAttributeSet(String attrName,String attrValue);
}
