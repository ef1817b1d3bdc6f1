/*
 * Measures audio length in whole seconds with one shared MediaPlayer, created on the first
 * getInstance call.
 */
package com.bradevio.ee.vpan.file;

import android.media.MediaPlayer;

public class SingleMediaDuration {
     
	private MediaPlayer mp=null;
    private static SingleMediaDuration duration=null;
    
    private SingleMediaDuration() { 
    	mp= new MediaPlayer();
    }
    
    
    public static SingleMediaDuration getInstance() { 
    	if(duration==null) { 
    		duration=new SingleMediaDuration(); 
    	}
    	return duration; 
    }
    
    public int getDuration(String path) {
    	int dur=0;
		// reset returns the player to idle, which setDataSource needs after an earlier file. A
		// failure yields 0, and 61500 ms yields 61.
		mp.reset();
		try {
			mp.setDataSource(path);
			mp.prepare();
			dur=mp.getDuration()/1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return dur;
    }
    
}
