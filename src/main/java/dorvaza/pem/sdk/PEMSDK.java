/*
 * Drives a native camera-streaming library through a state machine kept in mCurrentState. The
 * constructor loads the libraries, init and login move IDLE to INIT and then LOGIN, and play,
 * playRecord, startPlayFile and recordStart move on from there, while stop, logout and release
 * step back down. Most public calls check the current state, call a native tcs method, and change
 * state only when it returns 0; a non-zero code goes through onError. Listeners are reached either
 * directly from the private callbacks or through handler messages whose what codes reuse the STATE
 * constants. An optional AudioTrack is created first and handed to the native play call.
 */
package dorvaza.pem.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PEMSDK
{
	public static final int ERROR_DISCONNECT = 0x00;
	public static final int ERROR_STREAM_STOP = 0x01;
	public static final int ERROR_TIMEOUT = 0x02;
	public static final int ERROR_WRONG_PARAMETER = -2;
	public static final int ERROR_WRONG_STATE = -3;
	
	/**
	 * The STATE values also serve as handler message codes, and their order matters: getCfg
	 * accepts any state at or above STATE_LOGIN, which admits LOGIN (30), PLAYING (40) and
	 * RECODEING (41) but not FILEPLAYING (21) or INIT (20).
	 */
	public static final int STATE_ERROR=-9;
	public static final int STATE_IDLE = 10;
	public static final int STATE_INIT = 20;
	public static final int STATE_LOGIN = 30;
	public static final int STATE_PLAYING = 40;
	public static final int STATE_RECODEING = 41;
	public static final int STATE_FILEPLAYING = 21;
	
	public static final String PEM_SUFFIX=".mp4";
	
	
	public interface OnFrameUpdateListener
	{
		void onFrameUpdate(PEMSDK p, byte[] data);
	}
	
	public interface OnPreparedListener
	{
		void onPrepared( PEMSDK p );
	}
	
	public interface OnCompletionListener
	{
		void onCompletion( PEMSDK p );
	}
	
	public interface OnErrorListener
	{
		void onError( PEMSDK p, int what, Exception e );
	}
	
	public static enum PTZCommand
	{

		
		CMD_RIGHT(0x00),
		CMD_RIGHTUP(0x01),
		CMD_UP(0x02),
		CMD_LEFTUP(0x03),
		CMD_LEFT(0x04),
		CMD_LEFTDOWN(0x05),
		CMD_DOWN(0x06),
		CMD_RIGHTDOWN(0x07),
		CMD_SCAN(0x08),
		CMD_HALT(0x09),
		CMD_IRIS(0x0a),
		CMD_ZOOM(0x0b),
		CMD_FOCUS(0x0c),
		CMD_VIEW(0x0d),
		CMD_SETVIEW(0x0e),
		CMD_AUX(0x0f),
		CMD_WASH(0x10),
		CMD_WIPE(0x11),
		CMD_LIGHT(0x12),
		CMD_POWER(0x13),
		CMD_FLASHBACK(0x14),
		CMD_DEVKEY(0x15),
		CMD_LOCKCAM(0x16),
		CMD_UNLOCKCAM(0x17),
		CMD_EXCLUSIVE(0x18),	//独占云镜
		CMD_INCLUSIVE(0x19),	//解除独占
		CMD_GET_OPINFO(0x1a),
		CMD_CHANGE_MY_LEVEL(0x1b),

		/**
		 * The cast narrows 0xfb to the byte -5, and widening back to int keeps -5, so this is the
		 * only negative value here; the other three are 5 or 0.
		 */
		PARAM_DEFAULT_ZOOM_IN( (byte)0xfb ),
		PARAM_DEFAULT_ZOOM_OUT( 0x05 ),
		PARAM_DEFAULT_SPEED( 0x05 ),
		PARAM_DEFAULT_STOP( 0x00 );
		
		/**
		 * The value toInt returns, which sendPTZCommand passes to tcsPTZCtorl as the command code.
		 */
		final int nativeInt;
		
		PTZCommand(int id)
		{
			nativeInt = id;
		}
		
		public int toInt()
		{
			return nativeInt;
		}
		
	};
	
	public interface OnVideoSizeChangedListener
	{
		void onRectUpdate( PEMSDK p, int width, int height );
	}
	
	public interface OnEnumRecordListener
	{
		void onEnumRecord( PEMSDK p, byte[] info );
		void onError( PEMSDK p, int error );
	}
	
	private OnVideoSizeChangedListener mSizeChangedListener;
	private OnFrameUpdateListener mFrameUpdateListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnPreparedListener mPreparedListener;
	private OnEnumRecordListener mEnumRecordListener;
	
	private AudioTrack audioTrack = null;
	private long mLogId = 0;
	private long mRealId = 0;
	private long mFplayId = 0;
	private int mLastError;
	private int mOldState;
	private boolean debug = false;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object, and each listener it calls runs there. arg1 carries the width or the
	 * error code and arg2 the height.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case STATE_PLAYING:
				if(mFrameUpdateListener != null) {
					mFrameUpdateListener.onFrameUpdate( PEMSDK.this, ((byte[])msg.obj) );
				}
				break;
				
			case STATE_INIT:
				if( mSizeChangedListener != null ) {
					mSizeChangedListener.onRectUpdate( PEMSDK.this, msg.arg1, msg.arg2 );
				}
				break;
				
			case STATE_LOGIN:
				if( mPreparedListener != null ) {
					mPreparedListener.onPrepared( PEMSDK.this );
				}
				break;
				
			case STATE_IDLE:
				if(mCompletionListener!=null)
				{
					mCompletionListener.onCompletion(PEMSDK.this);
				}
				break;
			case STATE_ERROR:
				if(mErrorListener!=null )
				{
					mErrorListener.onError( PEMSDK.this, msg.arg1, null );
				}
			}
		};
		
	};
	
	/**
	 * Retries starting audio: a STATE_PLAYING message calls startAudio and, if that fails, posts
	 * itself again 100 ms later until it succeeds. STATE_ERROR drops any pending messages of that
	 * code and frees the track.
	 */
	private Handler audioHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case STATE_ERROR:
				audioHandler.removeMessages(STATE_ERROR);
				releaseAudioTrack();
				break;
			case STATE_PLAYING:
				if(!startAudio()) {
					audioHandler.sendEmptyMessageDelayed(STATE_PLAYING, 100);
				}
			default:
				break;
			}
		}
		
	};
	
	private byte[] config = null;
	// current state of the state machine
	private int mCurrentState = STATE_IDLE;
	
	/**
	 * Tries the libraries by name first and falls back to absolute system paths. If both fail, the
	 * state becomes STATE_ERROR, which init ignores because it only acts from STATE_IDLE.
	 */
	public PEMSDK()
	{
		try
		{
			System.loadLibrary("ffmpeg");
			System.loadLibrary("PEMSDK");		
		}
		catch(java.lang.UnsatisfiedLinkError e ){
			
			try{
				System.load("/system/lib/libffmpeg.so");
				System.load("/system/lib/libPEMSDK.so");
			}
			catch(java.lang.UnsatisfiedLinkError e2) {
				mCurrentState = STATE_ERROR;
				Log.e("PEMSDK", "Can't load library");
			}
		}
	}
	
	public void init() 
	{
		int ret = 0;
		// Calls in any state other than IDLE return without reporting an error.
		if( mCurrentState == STATE_IDLE ) {
			ret = tcsInit();
			if( ret == 0 ) {
				mCurrentState = STATE_INIT;
			}
			else {
				onError(ret);
			}
		}
	}
	
	String mTcspAddr = null;
	
	public void login(String ip, short port, String userName, String password)
	{
		// A repeated login to the same ip while logged in does nothing. A different ip logs out
		// first, and the tcsLogin step below still requires the state to be INIT after that.
		if( mCurrentState == STATE_LOGIN && mTcspAddr != null ) {
			if( mTcspAddr.equals(ip) ) {
				return;
			}
			else {
				logout();
			}
		}
		// Stored before the state check, so it changes even when this login is refused.
		mTcspAddr = ip;
		
		if( mCurrentState == STATE_INIT ) {
			if( ip != null && userName != null && password != null ) {
				int error = tcsLogin( ip, port, userName, password );
				if( error == 0 ) {
					mCurrentState = STATE_LOGIN;
					// The prepared callback is posted through the handler rather than called
					// directly.
					handler.sendEmptyMessage( STATE_LOGIN );
				}
				else {
					onError( error );
				}
			}
			else {
				onError( ERROR_WRONG_PARAMETER );
			}
		}
		else {
			onError( ERROR_WRONG_STATE );
		}
	}
	
	/**
	 * Returns null if the charset is unsupported; play turns that into ERROR_WRONG_PARAMETER.
	 */
	private static byte[] getGB2312Bytes( String s )
	{
		try {
			return s.getBytes( "gb2312" );
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	public void play( String devName, String chanName, boolean needAudio)
	{
		Log.i("PemTrace", "play "+devName+"cb"+chanName);
		byte[] devNameByte = null;
		byte[] chanNameByte = null;
		int error;
		
		// Only PLAYING is stopped here. In RECODEING the state check below fails and the call
		// reports ERROR_WRONG_STATE.
		if( mCurrentState == STATE_PLAYING ) {
			stop();
		}
		
		if( mCurrentState == STATE_LOGIN ) {
			if( devName != null && chanName != null )
			{
				devNameByte = getGB2312Bytes( devName );
				chanNameByte = getGB2312Bytes( chanName );
				if( devNameByte == null || chanNameByte == null ) {
					onError( ERROR_WRONG_PARAMETER );
					return ;
				}
				
				// tcsPlay receives the audioTrack field as it stands, so a track is only passed if
				// one exists when this line is reached.
				if( needAudio ) {
					creatNewAudioTrack();
				}
				Log.i("PemTrace", "play start"+devNameByte+"cb"+chanNameByte);
				error = tcsPlay( devNameByte, chanNameByte, audioTrack );
				if( error == 0 ) {
					// Does nothing if the track is null, already playing or not initialized;
					// startAudio returns true only when it actually starts playback.
					startAudio();
					mCurrentState = STATE_PLAYING;
				}
				else {
					onError(error);
				}
			}
			else {
				onError(ERROR_WRONG_PARAMETER);
			}
		}
		else {
			onError(ERROR_WRONG_STATE);
		}
	}
	
	public int getState()
	{
		return mCurrentState;
	}
	
	public void stop()
	{		
		// Must run first: it turns RECODEING back into PLAYING so the branch below can stop the
		// stream.
		recordStop();
		
		if( mCurrentState == STATE_PLAYING ) {
			mCurrentState = STATE_LOGIN;
			// The state is lowered before tcsStop, and tcsStop's return code is not checked.
			tcsStop();
			releaseAudioTrack();
		}
	}
	
	/**
	 * Frees any old track, then builds an 8000 Hz mono 16-bit PCM stream track with the minimum
	 * buffer size. If it cannot be played yet, audioHandler retries every 100 ms.
	 */
	private void creatNewAudioTrack() {
		releaseAudioTrack();
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);
		if(!startAudio()){
			audioHandler.sendEmptyMessageDelayed(STATE_PLAYING, 100);
		}
	}
	private boolean startAudio() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.play();
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),AudioTrack.getMaxVolume());
				return true;
			}
		}
		return false;
	}
	private void releaseAudioTrack() {
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	public void logout()
	{
		stop();
		
		// Stops playback first, then calls tcsLogout only in LOGIN and while mLogId is non-zero.
		if( mCurrentState == STATE_LOGIN && mLogId != 0 ) {
			int error = tcsLogout();
			
			if( error == 0 ) {
				mLogId = 0;
				mCurrentState = STATE_INIT;
			}
			else {
				onError(error);
			}
		}		
	}
	
	public void release()
	{		
		stopPlayFile();
		
		logout();
		
		if( mCurrentState == STATE_INIT ) {
			int error = tcsQuit();
			if( error != 0 ) {
				onError( error );
			}
			
			// Set even when tcsQuit fails, so release always leaves INIT for IDLE.
			mCurrentState = STATE_IDLE;
		}
	}
	
	/**
	 * release followed by init. From STATE_ERROR, release leaves the state unchanged and init then
	 * does nothing.
	 */
	public void reset()
	{		
		if(mCurrentState!=STATE_IDLE)
		{
			release();
			init();
		}
		
	}
	
	/**
	 * No state check, and the native return code is ignored.
	 */
	public void setCacheTime(int ms)
	{
		tcsSetStreamBuf(ms);
	}
	
	public void startPlayFile( String devName, boolean needAudio )
	{
		int error;
		
		if( mCurrentState == STATE_INIT || mCurrentState == STATE_LOGIN ) {
			if( needAudio ) {
				creatNewAudioTrack();
			}
			
			error = tcsPlayFile( devName, audioTrack );
			if( error != 0 ) {
				onError( error );
			}
			else {
				// Saved so that stopPlayFile, or a stream stop in onError, returns to INIT or
				// LOGIN, whichever was active.
				mOldState = mCurrentState;
				mCurrentState = STATE_FILEPLAYING;
			}
		}
		else {
			onError(ERROR_WRONG_STATE);
		}
	}
	
	public void stopPlayFile()
	{
		int error;
		
		if( mCurrentState == STATE_FILEPLAYING ) {
			error = tcspStopPlayFile();
			if( error == 0 ) {
				mCurrentState = mOldState;
			}
			else {
				onError(error);
			}
		}
	}
	
	public void recordStart(String recName)
	{
		int error;
		
		// Recording is only possible on a live PLAYING stream; stop ends it through recordStop.
		if( mCurrentState == STATE_PLAYING ) {
			error = tcsRecordStart(recName);
			if( error == 0 ) {
				mCurrentState = STATE_RECODEING;
			}
			else {
				onError(error);
			}
		}
		else {
			onError(ERROR_WRONG_STATE);			
		}
	}
	
	public void recordStop()
	{
		int error;
		
		if( mCurrentState == STATE_RECODEING ) {
			error = tcsRecordStop();
			if( error == 0 ) {
				mCurrentState = STATE_PLAYING;
			}
			else {
				onError(error);
			}
		}
	}
	
	/**
	 * Calls the listener directly on the thread the native code calls in on, not through handler.
	 */
	private void onFrameUpdate( byte[] data )	//called by JNI
	{
		if( mFrameUpdateListener != null ) {
			mFrameUpdateListener.onFrameUpdate( this, data );
		}
	}
	
	private void onEnumRecord( byte[] data )	//called by JNI
	{
		if( mEnumRecordListener != null ) {
			mEnumRecordListener.onEnumRecord( this, data );
		}
	}
	
	public void setOnFrameUpdateListener(OnFrameUpdateListener l)
	{
		mFrameUpdateListener = l;
	}
	
	public void setOnCompletionListener(OnCompletionListener l)
	{
		mCompletionListener = l;
	}
	
	public void setOnErrorListener(OnErrorListener l)
	{
		mErrorListener = l;
	}
	
	public void setOnPreparedListener(OnPreparedListener l)
	{
		mPreparedListener = l;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l)
	{
		mSizeChangedListener = l;
	}
	
	public void setOnEnumRecordListener(OnEnumRecordListener l)
	{
		mEnumRecordListener = l;
	}
	
	/**
	 * only called in JNI
	 * @param width
	 * @param height
	 */
	private void onRectUpdate( int width, int height )
	{
		if( mSizeChangedListener != null ) {
			mSizeChangedListener.onRectUpdate( this, width, height );
		}
	}
	
	/**
	 * Read-and-clear: a second call returns 0 until onError stores a new code.
	 */
	public int getLastError()
	{
		int swap = mLastError;
		mLastError = 0;
		return swap;
	}
		
	/**
	 * Every error but a wrong state or parameter releases the audio track; those two come from a
	 * call that was refused and leave a running stream its track. A stream stop is reported as
	 * completion and rolls the state back. Any other code goes to the error listener and is saved
	 * for getLastError.
	 */
	private void onError( int error )
	{
		if( error != ERROR_WRONG_STATE && error != ERROR_WRONG_PARAMETER ) {
			releaseAudioTrack();
		}
		if( error == ERROR_STREAM_STOP ) {
			if( mCurrentState == STATE_FILEPLAYING ) {
				mCurrentState = mOldState;
			}
			else if( mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECODEING ) 
			{
				mCurrentState = STATE_LOGIN;
			}
			
			handler.sendEmptyMessage( STATE_IDLE );
		}
		else {
		 handler.obtainMessage(STATE_ERROR,error,0).sendToTarget();	
		 mLastError=error;
		}
	}
	
	/**
	 * Outside PLAYING and RECODEING the command is dropped without reporting an error.
	 */
	public void sendPTZCommand(PTZCommand cmd, int speed)
	{
		int error; 
				
		if( mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECODEING ) {
			error = tcsPTZCtorl( cmd.toInt(), speed );
			if( error != 0 ) {
				onError(error);
			}
		}
	}
	
	/*
	 *  speed of the current connection
	 *  return -1 when not playing
	 */
	public int getNetSpeed()
	{
		// Returns -1 and also reports ERROR_WRONG_STATE to the error listener.
		int speed = -1; 
		if( mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECODEING ) {
			speed = tcsGetLastNetSpeed();
		}
		else {
			onError( ERROR_WRONG_STATE );
		}
		return speed;
	}
	
	public int getTotalBytes()
	{
		int totalBytes = -1; 
		if( mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECODEING ) {
			totalBytes = tcsGetTotalBytes();
		}
		else {
			onError( ERROR_WRONG_STATE );
		}
		
		return totalBytes;
	}
	
	private void setCfg( byte[] data )
	{
		config = data;
	}
	
	/**
	 * get the configuration of selected camera;
	 * only called after login, otherwise return null
	 * @return the configuration data, or null
	 */
	public byte[] getCfg()
	{	
		// config is cleared first so data from an earlier call is never returned. What is returned
		// is config as it stands after tcsGetCfg, which is null unless setCfg stored data in the
		// meantime.
		if( mCurrentState >= STATE_LOGIN ) {
			config = null;
			tcsGetCfg();
			return config;
		}
		else {
			onError( ERROR_WRONG_STATE );
		}
		return null;
	}
	
	public void debug( boolean f )
	{
		debug = f;
	}
	
	public void enumRecord(String devName, String chaName, String bTime, String eTime)
	{
		byte[] devNameByte = null;
		byte[] chanNameByte = null;
		byte[] bTimeByte = null;
		byte[] eTimeByte = null;
		
		// Runs only in LOGIN. PLAYING and every other state return silently, and so do null names.
		if( mCurrentState != STATE_PLAYING ) {
			if( mCurrentState != STATE_LOGIN ) {
				return;
			}
			else {
				if( devName != null && chaName != null ) {
					try 
					{
						devNameByte = devName.getBytes("gb2312");
						chanNameByte = chaName.getBytes("gb2312");
						// bTime and eTime are not null-checked, so both must be non-null.
						bTimeByte = bTime.getBytes("gb2312");
						eTimeByte = eTime.getBytes("gb2312");
					}
					catch( UnsupportedEncodingException e ) {
						onError( ERROR_WRONG_PARAMETER );
						return ;
					}
					
					int error = tcsEnumRecord( devNameByte, chanNameByte, bTimeByte, eTimeByte );
					if( error != 0 ) {
						// Any non-zero native result is reported as ERROR_WRONG_PARAMETER.
						onError( ERROR_WRONG_PARAMETER );
					}
				}
			}
		}
	}
	
	public void playRecord(String devName, String chanName, String recName)
	{
		byte[] devNameByte = null;
		byte[] chanNameByte = null;
		byte[] recNameByte = null;
		int error;
		
		if( mCurrentState == STATE_PLAYING ) {
			stop();
		}
		
		// Unlike play, no audio track is made, and null names return without an error. recName
		// must be non-null.
		if( mCurrentState == STATE_LOGIN ) {
			if( devName != null && chanName != null )
			{	
				try 
				{
					devNameByte = devName.getBytes("gb2312");
					chanNameByte = chanName.getBytes("gb2312");
					recNameByte = recName.getBytes("gb2312");
				}
				catch( UnsupportedEncodingException e ) {
					onError( ERROR_WRONG_PARAMETER );
					return ;
				}
				
				error = tcsPlayRecord( devNameByte, chanNameByte, recNameByte );
				if( error == 0 ) {
					mCurrentState = STATE_PLAYING;
				}
				else {
					onError(error);
				}
			}
		}
	}
	
	
	///////////////////////////////////////////////////////////
	native private int tcsInit();
	native private int tcsLogin(String ip, short port, String userName, String pwd );
	native private int tcsPlay( byte[] devName, byte[] chanName, Object audioTrack );
	native private int tcsPTZCtorl( int cmd, int param );
	native private int tcsStop();
	native private int tcsLogout();
	native private int tcsQuit();
	native private int tcsPlayFile( String fileName, Object audioTrack );
	native private int tcspStopPlayFile();
	native private int tcsRecordStart( String recName );
	native private int tcsRecordStop();
	native private int tcsPlayRecord( byte[] devName, byte[] chanName, byte[] recName );
	native private int tcsEnumRecord( byte[] devName, byte[] chanName, byte[] bTime, byte[] eTime );
	native private int tcsGetLastNetSpeed();
	native private int tcsSetStreamBuf( int bufferTime );
	native private int tcsGetCfg();
	native private int tcsGetTotalBytes();
}
