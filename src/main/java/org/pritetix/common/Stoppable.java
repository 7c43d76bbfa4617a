/*
 * Lets callers stop a task and check whether it has stopped.
 */
package org.pritetix.common;

import unnamed.DummyStoppable;

public interface Stoppable {
    
	Stoppable DUMMY = new DummyStoppable();
	
    public void stop();
    public boolean isStopped();
    
}
