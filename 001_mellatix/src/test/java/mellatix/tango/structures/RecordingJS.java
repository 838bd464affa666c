package mellatix.tango.structures;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import netscape.javascript.JSObject;

/** A script's window that records the calls it gets; its "top" is itself. */
public class RecordingJS extends JSObject {
  public final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

  public Object call(String name, Object[] args) {
    // Only the first argument is recorded, as in "Tango_receive hi". Null args give the name
    // alone.
    calls.add(args == null ? name : name + " " + args[0]);
    return null;
  }

  public Object eval(String s) {
    calls.add("eval " + s);
    return null;
  }

  public Object getMember(String name) {
    // Every member name, not only "top", leads back to this recorder.
    return this;
  }
}
