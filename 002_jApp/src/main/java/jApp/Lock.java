package jApp;

/** A simple lock. lockAndWait() waits until another
  * thread calls release() and then takes the lock;
  * lock() fails while the lock is held. */
class Lock
{
	private volatile boolean locked = false;
	
	synchronized void release()
	{
		locked = false;
		this.notifyAll();
	}
	
	synchronized boolean lock()
	{
		if (locked) return false;
		locked = true;
		return true;
	}  
	
	synchronized void lockAndWait()
	{
		// An interrupt does not end the wait: the lock is always taken, and the interrupt is
		// kept for the caller.
		boolean interrupted = false;
		while (locked)
			try {wait();}
			catch (InterruptedException e) {interrupted = true;}
		lock();
		if (interrupted) Thread.currentThread().interrupt();
	}
}
