/*
 * Plays short sound effects through a SoundPool on the music stream. Construction builds the pool
 * and starts loading two raw clips, stored under keys 1 and 2. getInstance lazily creates one
 * shared instance with double-checked locking and keeps the Context of its first call. playSound
 * scales playback by the current music volume. destroy unloads both clips and releases the pool,
 * so it must be the last call.
 */
package com.mirilio.guess.common.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mirilio.guess.common.R;
import com.mirilio.guess.common.utils.LogUtil;

import java.util.HashMap;

public class MediaPlayControls {

	private SoundPool sp = null;
	private HashMap<Integer, Integer> hm;
	private Context context;
	private int currentStreamId;//播放出来的声音的ID
	/**
	 * Set by the pool's load-complete callback, which fires per clip; until then playSound plays
	 * nothing.
	 */
	private Boolean isFinishedLoad = false;//完成加载
	private Boolean isPausePlay = false;//暂停播放
	private static MediaPlayControls mediaPlayControls ;
	
	public MediaPlayControls (Context context)
	{
		this.context = context;
		this.initSoundPool();
	}
	
	public static MediaPlayControls getInstance(Context context){
		
		if(mediaPlayControls==null){
			synchronized (MediaPlayControls.class) {
				if(mediaPlayControls==null){
					mediaPlayControls = new MediaPlayControls(context);
				}
			}
		}
		return mediaPlayControls;
	}
	/**
	 * 播放声音的初始化设置
	 */
	public void initSoundPool()
	{
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				isFinishedLoad = true;
			}
		});
		hm = new HashMap<Integer, Integer>();
		// These keys are the only valid sound numbers for playSound; any other gives a null lookup
		// that fails when unboxed.
		hm.put(1, sp.load(context, R.raw.cancel, 0));
		hm.put(2, sp.load(context, R.raw.coin, 0));

	}
	/**
	 * 
	 * @param sound 第几个声音
	 * @param loop 循环次数 -1为无限循环
	 */
	public void playSound(int sound, int loop) 
	{
		if(!isPausePlay)
		{
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Example: music volume 5 of a maximum 15 gives 0.33 for both the left and right
			// channels.
			float volumeRatio = currentVolume/maxVolume;
			if (isFinishedLoad) {
				this.currentStreamId = sp.play(hm.get(sound), volumeRatio, volumeRatio, 1, loop, 1);//第一个参数为播放声音  “sound”
			}
			String log = "playSound currentStreamId:"+String.valueOf(this.currentStreamId);
			LogUtil.e(null, log);
		}else {
			isPausePlay = false;
			sp.resume(currentStreamId);
		}
	}
	/**
	 * 卸载
	 */
	public void destroy()
	{
		 for (int sampleId : hm.values()) {
			 sp.unload(sampleId);
		 }
		 sp.release();//release()方法可以回收SoundPool使用的资源
	} 
}
