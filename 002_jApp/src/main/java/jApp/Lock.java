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
		// An interrupt ends the wait early. The lock is then taken only if it is free, and the
		// result is ignored.
		if (locked)
			try {while (locked) wait();}
			catch (InterruptedException e) {}
		lock();
	}
}
