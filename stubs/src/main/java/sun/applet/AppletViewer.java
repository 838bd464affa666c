/*
 * Stand-in for sun.applet.AppletViewer, the JDK's applet viewer (a host program that JDK 17 no
 * longer has). It reads a page, and each window loads the applet that the page's <applet> tag
 * names, gives it its parameters, runs init and start and shows it; closing the window stops,
 * destroys and disposes it.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub
{
	private static final Pattern APPLET = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>");
	private static final Pattern PARAM = Pattern.compile("(?is)<param\\b([^>]*)>");
	private static final Pattern ATTRIBUTE =
		Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private Applet applet;
	private URL doc;
	private URL codeBase;
	private Hashtable atts;
	private boolean active;

	public AppletViewer(int x, int y, URL doc, Hashtable atts, PrintStream statusMsgStream,
		final AppletViewerFactory factory)
	{
		super("Applet Viewer: " + atts.get("code"));
		this.doc = doc;
		this.atts = atts;
		setMenuBar(factory.getBaseMenuBar());
		Label status = new Label();
		add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				active = false;
				if (applet != null)
				{
					applet.stop();
					applet.destroy();
				}
				dispose();
				if (factory.isStandalone())
					System.exit(0);
			}
		});
		try
		{
			String cb = (String) atts.get("codebase");
			codeBase = new URL(doc, cb == null ? "." : cb.endsWith("/") ? cb : cb + "/");
			String code = ((String) atts.get("code")).replaceAll("\\.class$", "");
			applet = (Applet) new URLClassLoader(new URL[] {codeBase})
				.loadClass(code).getDeclaredConstructor().newInstance();
			applet.setStub(this);
			applet.setPreferredSize(new Dimension(size("width"), size("height")));
			add(applet, BorderLayout.CENTER);
			applet.init();
			active = true;
			applet.start();
			status.setText("Applet started.");
		}
		catch (Exception e)
		{
			e.printStackTrace(statusMsgStream);
			status.setText("Applet not loaded: " + e);
		}
		pack();
		setLocation(x, y);
		setVisible(true);
	}

	private int size(String name)
	{
		return Integer.parseInt(getParameter(name));
	}

	public static void mainInit()
	{
		// The JDK's viewer set up its properties here; the stand-in has none to set.
	}

	/**
	 * Reads the page and asks the factory for one viewer a <applet> tag; its attributes and its
	 * <param>s make the viewer's attribute table, their names in lower case.
	 */
	public static void parse(URL url, PrintStream statusMsgStream, AppletViewerFactory factory)
		throws Exception
	{
		String page;
		try (InputStream in = url.openStream())
		{
			page = new String(in.readAllBytes(), "ISO-8859-1");
		}
		// Only <applet> tags are read here. The JDK viewer also read <object> and <embed> tags.
		Matcher applet = APPLET.matcher(page);
		for (int i = 0; applet.find(); i++)
		{
			Hashtable atts = attributes(applet.group(1));
			Matcher param = PARAM.matcher(applet.group(2));
			while (param.find())
			{
				Hashtable p = attributes(param.group(1));
				if (p.get("name") != null)
					atts.put(((String) p.get("name")).toLowerCase(), p.getOrDefault("value", ""));
			}
			factory.createAppletViewer(30 * i, 30 * i, url, atts);
		}
	}

	private static Hashtable attributes(String tag)
	{
		Hashtable atts = new Hashtable();
		Matcher m = ATTRIBUTE.matcher(tag);
		while (m.find())
		{
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			atts.put(m.group(1).toLowerCase(), value);
		}
		return atts;
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return doc;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return (String) atts.get(name.toLowerCase());
	}

	/**
	 * This gives null here, so the applet has no context. The JDK viewer gave each applet one.
	 */
	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
		applet.setPreferredSize(new Dimension(width, height));
		pack();
	}
}
