// FIFO of command numbers and typed characters, shared between threads.
package Cmd;

import java.util.Vector;

public class jcCmdQueue {
	Vector<Integer> q = new Vector<Integer>();

	public synchronized void put(int n) {
		q.addElement(n);
		notifyAll();
	}

	public synchronized int getNum() {
		return q.size();
	}

	// removes and returns the oldest value; waits while the queue is empty
	public synchronized int get() {
		while (q.size() == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		int n = q.elementAt(0);
		q.removeElementAt(0);
		return n;
	}
}
