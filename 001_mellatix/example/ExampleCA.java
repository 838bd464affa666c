/*
 * An example control applet: it registers with the local base and shows the status it got, sends
 * a typed line to the Communication Server, shows what the server and the local applications send
 * and the error codes, and answers a local application's request for mastership.
 */
import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import mellatix.tango.interfaces.ControlAppletBase;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;

public class ExampleCA extends ControlAppletBase implements ActionListener
{
	private TextField line = new TextField();
	private TextArea log = new TextArea();
	/** the application that asked first for mastership */
	private Integer master;

	public void init()
	{
		setLayout(new BorderLayout());
		add(line, BorderLayout.NORTH);
		add(log, BorderLayout.CENTER);
		log.setEditable(false);
		line.addActionListener(this);
		show("register: " + register());
	}

	/** A typed line goes to the control applets of the other session members. */
	public void actionPerformed(ActionEvent e)
	{
		// AID -7 addresses the control applets, so the line reaches the control applets of the
		// other members and not an application.
		sendServer(new EventMessage(-7, line.getText().getBytes()));
		show("sent: " + line.getText());
		line.setText("");
	}

	public void receiveServer(Message m)
	{
		// From the server, a type-3 event arrives as an EventMessage and every other type as an
		// AppEventMessage, so the cast covers both.
		byte[] data = m instanceof EventMessage ? ((EventMessage) m).getData() : ((AppEventMessage) m).getData();
		show("server (type " + m.getType() + "): " + new String(data));
	}

	public void receiveApp(int aid, Message msg)
	{
		byte[] data = ((AppEventMessage) msg).getData();
		// Byte 0 is the request type, as CAppRequestEventMessage sets it.
		show("application " + aid + ": request " + data[0]);
		// request 1: mastership, granted to the first application that asks
		if (data[0] == 1)
		{
			// Integer compared with int unboxes, so "master == aid" compares values, not
			// references.
			if (master == null)
				master = aid;
			// Byte 0 echoes request type 1. If applications 4 and then 5 ask, 4 gets {1, 1} and 5
			// gets {1, 0}.
			sendApp(aid, new CAppAnswerEventMessage(new byte[] {1, (byte) (master == aid ? 1 : 0)}));
		}
	}

	public void addApplication(int sid, int aid, int role)
	{
		startApplication(sid, aid, role);
	}

	/** The page names the application of role r in its parameter app<r>. */
	public String getApplicationPath(int role)
	{
		// Role 2 reads the parameter "app2". This gives null if the page has no such parameter.
		return getParameter("app" + role);
	}

	public void removeApplication(int aid)
	{
		show("application " + aid + " removed");
	}

	public void error(int code)
	{
		show("error " + code);
	}

	public String getDefaultContent(String name)
	{
		return "";
	}

	private void show(String s)
	{
		log.append(s + "\n");
	}
}
