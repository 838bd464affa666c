package mellatix.pure;

import java.security.Permission;

/**
 * The security manager of a Tango run: the program and the applets it loads may do what they do.
 */
public class TangoSecurityManager extends SecurityManager
{
	/**
	 * Empty bodies let every check pass, whatever the caller.
	 */
	public void checkPermission(Permission perm)
	{
	}

	public void checkPermission(Permission perm, Object context)
	{
	}
}
