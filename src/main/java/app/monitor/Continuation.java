package app.monitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs the session with the monitoring server. Every request is an HTTP POST to the MIDlet
 * attribute Monitor-URL whose body is four lines: name, code, key and request. The server answers
 * 200 with the reply, or another status whose message says why. Network work runs on a thread of
 * its own, never on the thread that delivered the command.
 */
public final class Continuation
{
	// Tasks besides the list entries 0 (live view), 2 (parameters) and 3 (snapshot)
	private static final int TASK_OPEN = -1;
	private static final int TASK_SEND = -2;

	/**
	 * Period in ms at which the live loop looks at the preview's state and the consumed flag.
	 */
	private static final int INTERVAL_LIVE_CHECK = 100;

	private JMMMidlet mMidlet;
	private PreviewCanvas mPreview;
	private AppState mState;
	private String mKey;
	private String mName = "";
	private String mCode = "";

	/**
	 * True while the live loop runs; release clears it.
	 */
	private volatile boolean mLive = false;

	public Continuation(JMMMidlet midlet, PreviewCanvas preview, AppState state, String key)
	{
		mMidlet = midlet;
		mPreview = preview;
		mState = state;
		mKey = key;
	}

	/**
	 * Remembers name and code for every later request and opens the session.
	 */
	public final void submit(String name, String code)
	{
		mName = name;
		mCode = code;
		start(TASK_OPEN, LocalizedStrings.get(106));
	}

	/**
	 * Entry of the item list: 0 live view, 2 parameters, 3 snapshot.
	 */
	public final void select(int item)
	{
		start(item, null);
	}

	/**
	 * Sends a change (parameters or date); the monitor applies it during the countdown.
	 */
	public final void sendRequest(String request)
	{
		start(TASK_SEND, request);
	}

	public final void proceed()
	{
		mMidlet.stopProgress();
		mMidlet.showItemList();
	}

	public final void release()
	{
		mLive = false;
		mMidlet.stopProgress();
	}

	private void start(final int task, final String request)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				perform(task, request);
			}
		}).start();
	}

	/**
	 * A failed open returns to the main form; any later failure shows the error form.
	 */
	private void perform(int task, String request)
	{
		try
		{
			switch (task)
			{
			case TASK_OPEN:
				post(request);
				mMidlet.showItemList();
				break;
			case TASK_SEND:
				post(request);
				mMidlet.startProgress();
				break;
			case 0:
				showLive();
				break;
			case 2:
				mMidlet.loadParams(new String(post(LocalizedStrings.get(108)), "UTF-8"));
				break;
			case 3:
				fetchImage();
				mPreview.reset();
				mMidlet.showResult();
				break;
			}
		}
		catch (IOException e)
		{
			if (task == TASK_OPEN)
			{
				mMidlet.showAlert(e.getMessage(), true);
			}
			else
			{
				mMidlet.showError(e.getMessage());
			}
		}
	}

	/**
	 * Shows the first image, then fetches the next one whenever the preview refreshes (state 0)
	 * and has consumed the last. State 1 opens the still viewer, state 2 waits, and state -1 or
	 * release ends the loop.
	 */
	private void showLive() throws IOException
	{
		fetchImage();
		mPreview.reset();
		mMidlet.showCanvas();
		mLive = true;
		int state;
		while (mLive && (state = mPreview.getState()) != -1)
		{
			if (state == 1)
			{
				mMidlet.showResult();
				return;
			}
			if (state == 0 && mState.isConsumed())
			{
				fetchImage();
				mPreview.setRefreshPending(true);
			}
			try
			{
				Thread.sleep(INTERVAL_LIVE_CHECK);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * The reply holds five ints (number, byte count, format, width, height), the title and then
	 * the image bytes. The image is inverted while the preview says so.
	 */
	private void fetchImage() throws IOException
	{
		byte[] reply = post(LocalizedStrings.get(mPreview.isInverted() ? 111 : 110));
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
			int[] info = new int[5];
			for (int a = 0; a < info.length; a++)
			{
				info[a] = in.readInt();
			}
			String title = in.readUTF();
			byte[] data = new byte[info[1]];
			in.readFully(data);
			mState.setImage(data, info, title);
		}
		catch (IOException e)
		{
			throw new IOException(LocalizedStrings.get(171));
		}
	}

	/**
	 * Returns the body of a 200 reply. Any other status throws with the server's message, and a
	 * server that cannot be reached throws with string 167.
	 */
	private byte[] post(String request) throws IOException
	{
		HttpConnection connection = null;
		int status;
		String message;
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try
		{
			connection = (HttpConnection) Connector.open(mMidlet.getAppProperty("Monitor-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write((mName + '\n' + mCode + '\n' + mKey + '\n' + request + '\n').getBytes("UTF-8"));
			out.close();
			status = connection.getResponseCode();
			message = connection.getResponseMessage();
			if (status == HttpConnection.HTTP_OK)
			{
				InputStream in = connection.openInputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					reply.write(buffer, 0, count);
				}
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new IOException(LocalizedStrings.get(167));
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		if (status != HttpConnection.HTTP_OK)
		{
			throw new IOException(message);
		}
		return reply.toByteArray();
	}
}
