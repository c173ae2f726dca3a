/*
 * Runs many Runnables from one java.util.Timer that fires every period ms on its own thread. Each
 * slot holds a task, its interval and the time gathered since its last run, and a task runs once
 * that time reaches its interval. With period 50 and interval 350, a task runs every seventh tick.
 */
package com.ixvovio.game;

import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler extends TimerTask {
	private final Timer timer = new Timer();
	private final long period;
	private final Runnable[] tasks;
	private final int[][] timings;
	
	public TaskScheduler(int _period, int _max) {
		this.tasks = new Runnable[_max];
		this.timings = new int[_max][2];
		this.period = _period;
		this.timer.schedule(this, 0, _period);
	}
	
	/**
	 * Adding a task already present returns true and keeps its interval, and false means every
	 * slot is full. The gathered time starts at the interval, so a new task runs on the next tick.
	 */
	public boolean addTask(Runnable _task, int _interval) {
		for(int i = 0; i < this.tasks.length; i++) {
			if(_task == this.tasks[i])
				return true;
		}
		
		for(int i = 0; i < this.tasks.length; i++) {
			if(this.tasks[i] == null) {
				this.tasks[i] = _task;
				this.timings[i][0] = _interval;
				this.timings[i][1] = _interval;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears every slot holding the task; slots are compared by reference.
	 */
	public void removeTask(Runnable _task) {
		for(int i = 0; i < this.tasks.length; i++) {
			if(_task == this.tasks[i])
				this.tasks[i] = null;
		}
	}

	public void run() {
		for(int i = 0; i < this.tasks.length; i++) {
			if(this.tasks[i] != null) {
				this.timings[i][1] += this.period;
				if(this.timings[i][1] >= this.timings[i][0]) {
					this.tasks[i].run();
					this.timings[i][1] = 0;
				}
			}
		}
	}
}
