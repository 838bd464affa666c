package netscape.javascript;

import java.applet.Applet;

/**
 * Every method here returns null or does nothing, so callers must treat null from getMember,
 * getSlot, call, eval and getWindow as the normal result.
 */
public class JSObject {

     /** Retrieve a named member of this JavaScript object. */
    public Object getMember(String name) { return null;}

    /** Retrieve an indexed member of this JavaScript object. */
    public Object getSlot(int index) { return null;}

    /** Set a named member of this JavaScript object. */
    public void setMember(String name, Object value) {}

    /** Set an indexed member of this JavaScript object. */
    public void setSlot(int index, Object value) {}

    /** Remove a named member from this JavaScript object. */
    public void removeMember(String name) {}

    /** Call a method of this JavaScript object. */
    public Object call(String methodName, Object args[]) {return null;}

    /** Evaluate a JavaScript expression. */
    public Object eval(String s) {return null;}

    /**
     * Return the JSObject corresponding to the supplied Applet's window.
     */
    public static JSObject getWindow(java.applet.Applet applet) {return null;}

}
