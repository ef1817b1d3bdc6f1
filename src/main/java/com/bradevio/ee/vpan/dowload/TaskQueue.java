/*
 * Holds pending downloads in one shared LinkedList instance. sumSize counts items ever passed to
 * offer and does not drop on poll, while getCurrentSize gives how many are still waiting.
 */
package com.bradevio.ee.vpan.dowload;

import com.bradevio.ee.vpan.model.VpnChildInfo;

import java.util.LinkedList;

public class TaskQueue extends LinkedList<VpnChildInfo>{

	private static final long serialVersionUID = 1L;
	private static TaskQueue task = null;
	private int sumSize = 0;
	private TaskQueue(){
		
	}
	
	public static TaskQueue getTaskQueue(){
		if(task == null){
			task = new TaskQueue();
		}
		return task;
	}
	
	@Override
	public boolean offer(VpnChildInfo o) {
		// Only offer increments the count; add and addFirst bypass it.
		sumSize++;
		return super.offer(o);
	}
	
	@Override
	public VpnChildInfo poll() {
		return super.poll();
	}
	@Override
	public VpnChildInfo remove(int location) {
		return super.remove(location);
	}
	
	public int getSumSize() {
		return sumSize;
	}
	
	public int getCurrentSize(){
		return this.size();
	}

}
