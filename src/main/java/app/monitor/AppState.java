package app.monitor;

/**
 * Holds the last image that the server sent. Continuation writes it while the preview thread
 * reads it, so every access is synchronized.
 */
public final class AppState
{
	private byte[] mImageData;
	/**
	 * {number, byte count, format, width, height}, the format being PreviewCanvas's code 0-5.
	 */
	private int[] mImageInfo;
	private String mTitle;
	private boolean mConsumed = true;

	/**
	 * Replaces the image and clears the consumed flag.
	 */
	public synchronized void setImage(byte[] data, int[] info, String title)
	{
		mImageData = data;
		mImageInfo = info;
		mTitle = title;
		mConsumed = false;
	}

	public synchronized byte[] getImageData()
	{
		return mImageData;
	}

	public synchronized int[] getImageInfo()
	{
		return mImageInfo;
	}

	public synchronized String getTitle()
	{
		return mTitle;
	}

	public synchronized void markConsumed()
	{
		mConsumed = true;
	}

	public synchronized boolean isConsumed()
	{
		return mConsumed;
	}
}
