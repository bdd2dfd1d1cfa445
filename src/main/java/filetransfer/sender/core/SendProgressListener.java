package filetransfer.sender.core;

import com.cylara.utils.ProgressListener;

class SendProgressListener implements ProgressListener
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
