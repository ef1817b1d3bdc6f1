/*
 * Plays one audio file at a time for a list through a single shared MediaPlayer and switches each
 * row's button between play and pause icons. current holds the list position whose file is loaded,
 * and currentButton holds that position's button. Calling play for the same position toggles pause
 * and resume; any other position resets the previous button and loads the new path. stop clears
 * current, so the next play loads its file again.
 */
package com.bradevio.ee.vpan.file;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Button;

import com.bradevio.ee.vpan.R;

public class SingleMediaPlayer {
	   private Button currentButton;
	   private MediaPlayer mp=null;
	   private static SingleMediaPlayer player=null;
	   private int current=-1;
	    
		
	    
		private SingleMediaPlayer() { 
	    	
	    	mp= new MediaPlayer();
	    }

	    public  static SingleMediaPlayer getInstance() { 
	    	
	    	if(player==null) { 
	    		
	    		player=new SingleMediaPlayer(); 
	    	}
	    	return player; 
	    }

	    
	    public boolean isPlay(){
	    	return mp.isPlaying();
	    }
	    
	    public void play(String path,final int position,final Button btn_mp3) { 
	      
	       try {
			    // The listener is replaced on every call, so a finished track resets the icon of
			    // the most recently passed button.
			    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
						@Override
						public void onCompletion(MediaPlayer mp) {
							btn_mp3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.feed_main_player_play,0);  
						}  
					});  		   
				// After a track finishes, isPlaying is false, so tapping the same position starts
				// it again.
				if (current==position) {
				if (mp.isPlaying()) {
				btn_mp3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.feed_main_player_play,0);  
				mp.pause();  
				}else {
				mp.start();  		 
				btn_mp3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.feed_main_player_pause,0);
				}
				}
			   else {
				   if(currentButton!=null) { 
			    	  currentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					  R.drawable.feed_main_player_play,0);
			    }
				
				btn_mp3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.feed_main_player_pause,0);
				currentButton=btn_mp3;
				current=position;
				try {
				mp.reset();
				mp.setDataSource(path);
				mp.prepare();
				mp.start();
				} catch (Exception e) {
				e.printStackTrace();	
				currentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.feed_main_player_play,0);
				// Nothing is loaded, so the next tap on this position loads it again.
				current=-1;
				}
				}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	    } 
	   
	    public void stop() { 
	    	Log.v("STOP", "\u0363\u05b9\u505c\u6b62\u64ad\u653e\u97f3\u4e50");
	        mp.stop();
	        mp.reset();
	    	current=-1;
	    }

}
