/*
 * Keeps a single EGL ownership slot in glThread.linked. Every method synchronizes on this manager,
 * which is the monitor GLRenderThread waits on, so each change calls notifyAll. tryAcquire
 * succeeds when the slot is free or already held by the caller, and relinquish frees only the
 * caller's hold.
 */
package com.weldator.fish3d;

class GLThreadManager {
	final GLRenderThread glThread;
	
	GLThreadManager(GLRenderThread glThread) {
		this.glThread = glThread;
	}
    public synchronized void releaseThread(GLRenderThread thread) {
    	thread.exitRequested = true;
        if (glThread.linked == thread) {
        	glThread.linked = null;
        }
        notifyAll();
    }

    public synchronized boolean tryAcquire(GLRenderThread thread) {
        if (glThread.linked == thread || glThread.linked == null) {
        	glThread.linked = thread;
            notifyAll();
            return true;            
        }
        return false;
    }

    public synchronized void relinquish(GLRenderThread thread) {
        if (glThread.linked == thread) {
        	glThread.linked = null;
        }
        notifyAll();
    }
        
}
