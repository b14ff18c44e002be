/*
 * Plays looping background music through MediaPlayer objects kept in per-slot arrays, and short
 * effects through one SoundPool. loadSound(String) and play pick slot 1 while the game state is 1
 * and slot 0 otherwise, so each screen keeps its own track name in file[]. A slot's player is
 * created by loadSound(int), started by play, and released by stopSound or unloadSound; play
 * reloads it from file[] whenever the slot's player is null. The volume helpers reach the system
 * AudioManager through the GameView registered with GameMainLogic, so that view must be set before
 * they run.
 */
package cn.zaldelor.game.realcorpseisland;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.zaldelor.lua.ResourceManager;

public class GameMusic {
	/**
	 * Sample id from the last successful loadSoundPool call; stopSoundPool resets it to 0.
	 */
	private int mSound;
	public static final int NO_SOUND = -1;
	/**
	 * Slot whose player was last started, or NO_SOUND; stopSound uses it to know what to release.
	 */
	private int playSound = NO_SOUND;
	private MediaPlayer[] mMediaPlayerArr = new MediaPlayer[MAX_ELEMENTS];
	private final static int MAX_ELEMENTS = 5;
	
	private SoundPool mSoundPool;
	private String[] file = new String[MAX_ELEMENTS];	// 记录bgm
	
	public GameMusic() {
		// Up to 10 streams can play at once on the music stream.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
	}
	
	public void loadSound(String fileName){
		GameMainLogic gl = GameMainLogic.getInstance();
		int idx = 0;
		// 切换界面bgm切换
		if(gl.getState() == 1){
			idx = 1;
		}

		// A reload happens when the slot has no name yet, the name differs, or its player was
		// released. The following stopSound releases whatever slot is marked as playing, which may
		// be the player just loaded; play then loads it again from file[].
		if(file[idx] == null || !file[idx].equals(fileName) || mMediaPlayerArr[idx] == null){
			file[idx] = fileName;
			loadSound(idx);
			stopSound();
		}
		if(gl.isSoundOn()){
			play(true);  // 播放音乐
		}
	}
    
	public void play(boolean loop){
		int idx = 0;
		// 切换界面bgm切换
		GameMainLogic gl = GameMainLogic.getInstance();
		if(gl.getState() == 1){
			idx = 1;
		}
		// Switching screens stops the other slot's track first.
		if(playSound != idx){
			stopSound();
		}
		if(mMediaPlayerArr[idx] == null && file[idx] != null){
			loadSound(idx);
		}
		if(mMediaPlayerArr[idx] != null && !mMediaPlayerArr[idx].isPlaying()){
			mMediaPlayerArr[idx].setLooping(loop);
			mMediaPlayerArr[idx].start();
			
			playSound = idx;
			// If the music stream is muted when playback starts, it is raised to 40 percent; with
			// a maximum of 15 this sets step 6.
			if (getVolumeLevel() <= 0) {
				setVolumeLevel(40);
			}
		}
	}
	
	/**
	 * Replaces the slot's player with a newly prepared one. On any failure the slot stays null, the
	 * new player is released and the error is only printed. The descriptor is closed in every case
	 * after setDataSource has used it.
	 */
	public void loadSound(int soundIndex) {
		AssetFileDescriptor afd = null;
		MediaPlayer mediaPlayer = null;
		try {
			// The old player is released first, so a slot never holds two.
			unloadSound(soundIndex);
			
			mediaPlayer = new MediaPlayer();
			afd = ResourceManager.getInstance().getFd(file[soundIndex]);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			
			mMediaPlayerArr[soundIndex] = mediaPlayer;
		}catch (Exception e) {
			if(mediaPlayer != null){
				mediaPlayer.release();
			}
			e.printStackTrace();
		}finally{
			if(afd != null){
				try {
					afd.close();
				} catch (Exception e) {}
			}
		}
	}
	
	public int getPlaySound(){
		return playSound;
	}
	
	public int getVolumeLevel() {
		// Returns 0 while playSound is NO_SOUND, whatever the real stream volume is.
		int result = 0;
		if (playSound == NO_SOUND) {
			return result;
		}
		GameMainLogic gl = GameMainLogic.getInstance();
		GameView gv = gl.getGameView();
		AudioManager audioManager = (AudioManager) gv.getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer percentage, rounded down: current 7 of maximum 15 gives 700 / 15 = 46.
		result = (current * 100) / max;
		return result;
	}
	
	public int setVolumeLevel(int level) {
		GameMainLogic gl = GameMainLogic.getInstance();
		GameView gv = gl.getGameView();
		AudioManager audioManager = (AudioManager) gv.getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		// The percent is turned back into a volume step and rounded down: 40 of 15 gives 6, which
		// getVolumeLevel then reports as 40.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,( (level) * max ) / 100, 0);
		return getVolumeLevel();
	}
	
	public void stopSound() {
		// The player is released, not only stopped, so the next play must build a new one for that
		// slot.
		if ((playSound != NO_SOUND) && (mMediaPlayerArr[playSound] != null)) {
			if(mMediaPlayerArr[playSound].isPlaying()){
				mMediaPlayerArr[playSound].stop();
			}
			mMediaPlayerArr[playSound].release();
			mMediaPlayerArr[playSound] = null;
			playSound = NO_SOUND;
		}
	}
    
    public void unloadSound(int soundIndex) {
    	// Releases one slot without clearing playSound.
    	if((soundIndex != NO_SOUND) && (mMediaPlayerArr[soundIndex] != null)){
    		mMediaPlayerArr[soundIndex].release();
    		mMediaPlayerArr[soundIndex] = null;
    	}
    }
    
    public int loadSoundPool(String filename) {
    	AssetFileDescriptor afd = null;
    	try {
			afd = ResourceManager.getInstance().getFd(filename);
    		// Loads with priority 0. On failure mSound keeps its previous value, and that id is
    		// returned.
    		mSound = mSoundPool.load(afd, 0);
    	} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(afd != null){
				try {
					afd.close();
				} catch (Exception e) {}
			}
		}
    	return mSound;
    }
    
    public void soundPoolPlay(int sound) {
    	// Full volume on both channels, priority 0, no repeat, normal rate.
    	mSoundPool.play(sound, 1, 1, 0, 0, 1);
    }
    
    public void stopSoundPool(){
    	if(mSoundPool != null){
    		// Pauses stream ids 1 through 10 before releasing; afterwards the pool is gone and
    		// mSound is 0.
    		for(int i = 1; i <= 10; i++){
    			mSoundPool.pause(i);
    		}
    		mSoundPool.release();
    		mSoundPool = null;
    		mSound = 0;
    	}
    }
}
