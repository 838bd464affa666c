package netscape.plugin;

import netscape.javascript.JSObject;

/**
 * Fixed placeholder values: peer is always 0, isActive is always true, and the window is always
 * null.
 */
public class Plugin {
	
	public int getPeer()
	{
		return (0);
	}
	
	public void init()
	{
	}
	
	public void destroy()
	{
	}
	
	public boolean isActive()
	{
		return (true);
	}
	
	/**
	 * Retrieves the window of type netscape.javascript.JSObject for this plugin.
	 */
	public JSObject getWindow() 
	{
		return null;
	}
}
