/*
 * Stand-in for the browser's netscape.security.PrivilegeManager: a page's request for a privilege.
 * Outside the browser there is nothing to grant or to refuse.
 */
package netscape.security;

public class PrivilegeManager
{
	public static void enablePrivilege(String target)
	{
	}
}
