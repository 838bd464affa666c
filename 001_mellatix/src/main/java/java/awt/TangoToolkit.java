/*
 * Toolkit that forwards peer, font, image, screen and clipboard calls to a SunToolkit loaded by
 * init, and hooks window, dialog and menu peer creation so TangoEventQueue can tie each of them to
 * the queue of the creating thread's applet. init must run before any other method, since the
 * forwarding methods read the static delegate it sets.
 */
package java.awt;

import java.awt.datatransfer.Clipboard;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.peer.DesktopPeer;
import java.awt.peer.FontPeer;
import java.awt.peer.LightweightPeer;
import java.net.URL;
import java.util.Properties;

public class TangoToolkit extends Toolkit
{
    // The create methods live on sun.awt.ComponentFactory, which every SunToolkit implements.
    static sun.awt.SunToolkit defaultToolkit;
    /**
     * Components with no routing of their own are passed straight to the delegate; their events
     * are routed through the window that contains them.
     */
    public java.awt.peer.ButtonPeer createButton (Button target)
    {
	    return defaultToolkit.createButton(target);
    }
    
    public java.awt.peer.TextFieldPeer createTextField (TextField target)
    {
	    return defaultToolkit.createTextField(target);
    }
    
    public java.awt.peer.LabelPeer createLabel (Label target)
    {
	    return defaultToolkit.createLabel(target);
    }
    
    public java.awt.peer.ListPeer createList (List target)
    {
	    return defaultToolkit.createList(target);
    }
    
    public java.awt.peer.CheckboxPeer createCheckbox (Checkbox target)
    {
	    return defaultToolkit.createCheckbox(target);
    }
    
    public java.awt.peer.ScrollbarPeer createScrollbar (Scrollbar target)
    {
	    return defaultToolkit.createScrollbar(target);
    }
    
    public java.awt.peer.ScrollPanePeer createScrollPane (ScrollPane target)
    {
	    return defaultToolkit.createScrollPane(target);
    }
    
    public java.awt.peer.TextAreaPeer createTextArea (TextArea target)
    {
	    return defaultToolkit.createTextArea(target);
    }
    
    public java.awt.peer.ChoicePeer createChoice (Choice target)
    {
	    return defaultToolkit.createChoice(target);
    }
    
    public java.awt.peer.FramePeer createFrame (Frame target)
    {
        // Registration comes first and uses the calling thread's group, so a frame created by an
        // applet thread is bound to that applet's queue before it has a peer.
        TangoEventQueue.registerWindow(target);
	    return defaultToolkit.createFrame(target);
    }
    
    public java.awt.peer.WindowPeer createWindow (Window target)
    {
        TangoEventQueue.registerWindow(target);
	    return defaultToolkit.createWindow(target);
    }
    
    public java.awt.peer.DialogPeer createDialog (Dialog target)
    {
        // For a modal dialog this blocks until the dialog's queue exists and clears the modal flag
        // before the peer is built, so the peer is created from a dialog whose modal flag is
        // already off.
        TangoEventQueue.registerDialog(target);
	return defaultToolkit.createDialog(target);
    }

    
    public java.awt.peer.CanvasPeer createCanvas (Canvas target)
    {
	return defaultToolkit.createCanvas(target);
    }
    
    public java.awt.peer.PanelPeer createPanel (Panel target)
    {
	return defaultToolkit.createPanel(target);
    }
    
    /**
     * Each menu piece is registered on its own, since TangoEventQueue.postEvent matches menu
     * sources exactly without walking to a parent.
     */
    public java.awt.peer.MenuBarPeer createMenuBar (MenuBar target)
    {
        TangoEventQueue.registerMenuComponent(target);
	return defaultToolkit.createMenuBar(target);
    }
    
    public java.awt.peer.MenuPeer createMenu (Menu target) 
    {
        TangoEventQueue.registerMenuComponent(target);
	    return defaultToolkit.createMenu(target);
    }


    public java.awt.peer.PopupMenuPeer createPopupMenu (PopupMenu target) 
    {
        TangoEventQueue.registerMenuComponent(target);
	return defaultToolkit.createPopupMenu(target);
    }
    
    public java.awt.peer.MenuItemPeer createMenuItem (MenuItem target)
    {
        TangoEventQueue.registerMenuComponent(target);
	    return defaultToolkit.createMenuItem(target);
    }
    
    public java.awt.peer.FileDialogPeer createFileDialog(FileDialog target)
    {
	// A file dialog takes the dialog path, so a modal one also gets its own group and suspends its
	// owner's queue.
	TangoEventQueue.registerDialog(target);
	return defaultToolkit.createFileDialog(target);
    }
    
    public java.awt.peer.CheckboxMenuItemPeer createCheckboxMenuItem (CheckboxMenuItem target)
    {
        TangoEventQueue.registerMenuComponent(target);
        return defaultToolkit.createCheckboxMenuItem(target);
    }
    
    public LightweightPeer createComponent (Component target)
    {
	return defaultToolkit.createComponent(target);
    }
    
    public FontPeer getFontPeer (String name, int style)
    {
	return defaultToolkit.getFontPeer(name, style);
    }

    public void loadSystemColors(int colors[])
    {
	defaultToolkit.loadSystemColors(colors);
    }




    
    public Dimension getScreenSize() 
    {
	return defaultToolkit.getScreenSize();
    }
    
    public int getScreenResolution() 
    {
	return defaultToolkit.getScreenResolution();
    }
    
    public ColorModel getColorModel() 
    {
	return defaultToolkit.getColorModel();
    }
    
    public String[] getFontList() 
    {
	return defaultToolkit.getFontList();
    }
    
    public FontMetrics getFontMetrics(Font font) 
    {
	return defaultToolkit.getFontMetrics(font);
    }
    
    public void sync() 
    {
	defaultToolkit.sync();
    }

    /**
     * Must run before the default toolkit is first created: it saves the configured toolkit class
     * name, then points awt.toolkit at this class, so Toolkit.getDefaultToolkit builds a
     * TangoToolkit that wraps the saved class.
     */
    public static void init()
    {
        String fname;
        // Read before the property is overwritten below; reversing the two lines would make init
        // load this class, which is not a SunToolkit. With awt.toolkit unset, the fallback name
        // given here is loaded.
        fname=System.getProperty("awt.toolkit","sun.awt.motif.MToolkit");
        System.getProperties().put("awt.toolkit","java.awt.TangoToolkit");
        try {
            // The loaded class must extend SunToolkit, else the cast throws ClassCastException,
            // which none of the handlers below catches and which escapes from init.
            defaultToolkit=(sun.awt.SunToolkit)Class.forName(fname).newInstance();
        } catch (ClassNotFoundException e) 
        {
	        // Each loading failure becomes an AWTError naming the class, so a bad awt.toolkit
	        // value stops startup.
	        throw new AWTError("Toolkit not found: " + fname);
	    } 
	    catch (InstantiationException e) 
	    {
	        throw new AWTError("Could not instantiate Toolkit: " + fname);
	    } 
        catch (IllegalAccessException e) 
        {
	        throw new AWTError("Could not access Toolkit: " + fname);
	    }
    }
    

    public Image getImage(String filename) 
    {
	    return defaultToolkit.getImage(filename);
    }

    public Image getImage(URL url) 
    {
	return defaultToolkit.getImage(url);
    }

    public boolean prepareImage(Image image, int width, int height,
				ImageObserver observer) 
    {
	return defaultToolkit.prepareImage(image,width,height,observer);
    }
    
    public int checkImage(Image image, int width, int height,
			  ImageObserver observer) 
    {
        return defaultToolkit.checkImage(image, width, height, observer);
    }

    public Image createImage(String filename)
    {
        return defaultToolkit.createImage(filename);
    }

    public Image createImage(URL url)
    {
        return defaultToolkit.createImage(url);
    }

    public Image createImage(ImageProducer producer) 
    {
        return defaultToolkit.createImage(producer);
    }

    public Image createImage(byte[] imagedata)
    {
        return defaultToolkit.createImage(imagedata);
    }

    public Image createImage(byte[] imagedata, int imageoffset, int imagelength)
    {
    return defaultToolkit.createImage(imagedata, imageoffset, imagelength);
    }

    public PrintJob getPrintJob(Frame frame, String jobtitle,
				Properties props) 
    {
        return defaultToolkit.getPrintJob(frame,jobtitle,props);
    }

    public void beep() 
    {
        defaultToolkit.beep();
    }

    public Clipboard getSystemClipboard() 
    {
        return defaultToolkit.getSystemClipboard();
    }

    public int getMenuShortcutKeyMask()
    {
        return defaultToolkit.getMenuShortcutKeyMask();
    }

    public EventQueue getSystemEventQueueImpl()
    {
        // Cast to Toolkit so the call goes through the method declared in java.awt, reachable here
        // because this class is in the same package; the delegate decides which EventQueue is the
        // system queue.
        return ((Toolkit)defaultToolkit).getSystemEventQueueImpl();
    }

    public boolean isModalityTypeSupported(Dialog.ModalityType modalityType)
    {
        // Modality support is reported by the delegate, even though registerDialog turns modal
        // dialogs non-modal.
        return defaultToolkit.isModalityTypeSupported(modalityType);
    }

    public boolean isModalExclusionTypeSupported(Dialog.ModalExclusionType modalExclusionType)
    {
        return defaultToolkit.isModalExclusionTypeSupported(modalExclusionType);
    }

    public java.util.Map<java.awt.font.TextAttribute,?> mapInputMethodHighlight(java.awt.im.InputMethodHighlight highlight)
    {
        return defaultToolkit.mapInputMethodHighlight(highlight);
    }

    protected DesktopPeer createDesktopPeer(Desktop d)
    {
        throw new java.lang.AbstractMethodError();
    }
}
