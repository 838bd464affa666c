/*
 * Stand-in for the Tango Communication Server, a server program that cannot be had here. It listens
 * on the port given on its command line and relays each message frame (int type, int n, n bytes)
 * that a client sends to every other connected client; a client that sends a logout (type 1) is
 * closed. It prints one line per frame.
 *
 * Syntax: java CommunicationServer <port>
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class CommunicationServer implements Runnable
{
	private static Vector clients = new Vector();
	private Socket s;
	private DataOutputStream out;

	/** A client takes the frames that others send from the moment it is accepted. */
	CommunicationServer(Socket s) throws IOException
	{
		this.s = s;
		out = new DataOutputStream(s.getOutputStream());
		clients.add(out);
	}

	public static void main(String[] argv) throws IOException
	{
		ServerSocket ss = new ServerSocket(Integer.parseInt(argv[0]));
		System.out.println("CommunicationServer: listening on port " + ss.getLocalPort());
		while (true)
			new Thread(new CommunicationServer(ss.accept())).start();
	}

	public void run()
	{
		String who = s.getInetAddress().getHostAddress() + ":" + s.getPort();
		System.out.println("CommunicationServer: " + who + " connected");
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			int type;
			do
			{
				type = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				System.out.println("CommunicationServer: " + who + " type=" + type + " n=" + data.length);
				if (type != 1)
					relay(out, type, data);
			}
			while (type != 1);
		}
		catch (IOException e)
		{
		}
		clients.remove(out);
		try
		{
			s.close();
		}
		catch (IOException e)
		{
		}
		System.out.println("CommunicationServer: " + who + " closed");
	}

	private static void relay(DataOutputStream from, int type, byte[] data)
	{
		Object[] all = clients.toArray();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i] == from)
				continue;
			DataOutputStream to = (DataOutputStream) all[i];
			synchronized (to)
			{
				try
				{
					to.writeInt(type);
					to.writeInt(data.length);
					to.write(data);
					to.flush();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
