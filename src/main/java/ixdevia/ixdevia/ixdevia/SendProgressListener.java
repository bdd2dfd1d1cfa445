package ixdevia.ixdevia.ixdevia;

import com.cylara.utils.CryptoUtils;

class SendProgressListener implements CryptoUtils.ProgressListener
{
	final FileSender owner;

	SendProgressListener(FileSender myWin)
	{
		owner = myWin;
	}
	
	// Keep going only while the sender has not been stopped
	@Override
	public boolean onProgress(long count, long total) 
	{		
		// The count and total are ignored; only the owner's stop flag matters.
		return owner.stopped == false;
	}
}
