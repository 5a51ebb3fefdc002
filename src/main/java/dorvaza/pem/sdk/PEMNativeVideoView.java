/*
 * Plays a PEMSDK video stream on an OpenGL surface. openVideo creates an SDK instance, wires its
 * five callbacks to inner listeners and logs in. Those listeners advance mCurrentState, forward
 * each event to the caller's listener, and copy every decoded RGB565 frame into the Texture2D,
 * whose buffer the renderer uploads and draws on the GL thread. mTargetState records what the
 * caller asked for, so a start() issued while preparing runs once onPrepared arrives, and a paused
 * view plays again on resume. Capture requests and scale changes take effect on the next frame or
 * draw.
 */
package dorvaza.pem.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import dorvaza.pem.sdk.PEMSDK.OnCompletionListener;
import dorvaza.pem.sdk.PEMSDK.OnErrorListener;
import dorvaza.pem.sdk.PEMSDK.OnFrameUpdateListener;
import dorvaza.pem.sdk.PEMSDK.OnPreparedListener;
import dorvaza.pem.sdk.PEMSDK.OnVideoSizeChangedListener;

public class PEMNativeVideoView extends GLSurfaceView {

	/** 正在准备 */
	private static final int STATE_PREPARING = 1;
	/** 准备完成 */
	private static final int STATE_PREPARED = 2;
	/** 正在播放 */
	private static final int STATE_PLAYING = 3;
	/** 播放完成 */
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	/** 空闲 */
	private static final int STATE_IDLE = 0;
	/** 播放错误 */
	private static final int STATE_ERROR = -1;

	/** 当前播放状态 */
	private int mCurrentState;
	/** 目标播放状态 */
	private int mTargetState;
	
	/** 播放器设置的缓冲时间 */
	private int mCacheTime = 200;
	/** 对PEMSDK进行的访问 */
	private PEMSDK mPEMSDK;
	/** 视频信息 */
	private PEMInfo mPEMInfo;
	/** 纹理信息 */
	private Texture2D mTexture2d;
	

	/** 外部接口、回调等*/
	private OnFrameUpdateListener mOnFrameUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private OnVideoSizeChangedListener mOnSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	
	private int mVideoWidth;
	private int mVideoHeight;
	/** 是否有声音 */
	private boolean isAudio = false;
	/** 是否进行抓图 */
	private boolean iscapture = false;
	/** 抓图保存路径 */
	private String filepath;
	
	private Context mContext;

	public PEMNativeVideoView(Context context) {
		this(context, null);
	}

	public PEMNativeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initVideoView();
		// Frames are drawn only when requestRender is called from the frame callback, not
		// continuously.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	/**
	 * 初始化界面控件，所有的初始化在此进行
	 */
	private void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// GLSurfaceView accepts a renderer only once, so it is installed here during construction.
		setRenderer(new MyRenderer());

		mTexture2d = new Texture2D();

		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	
	/**
	 * 创建帧数据刷新回调
	 */
	private OnFrameUpdateListener mFrameUpdateListener = new OnFrameUpdateListener() {
		@Override
		public void onFrameUpdate(PEMSDK sdk, byte[] data) {
			// The caller's listener sees the raw frame first, even when data is null.
			if (mOnFrameUpdateListener != null) {
				mOnFrameUpdateListener.onFrameUpdate(sdk, data);
			}
			if (data != null) {
				// Copies the frame into the texture buffer under its lock; nothing is kept until
				// the size callback has allocated that buffer.
				mTexture2d.setPixels(data);
				// A request from capture() is served by the first non-null frame after it, and the
				// flag is then cleared so only one file is written.
				if(iscapture)
				{
					// The bitmap uses the current video size and RGB_565, two bytes per pixel, the
					// same layout the texture is uploaded with.
					Bitmap picture = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565);
					picture.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, data.length));
					_capture(picture);
					iscapture = false;
				}
				// Schedules one onDrawFrame, because the view renders only when dirty.
				requestRender();
			}
		}
	};

	/**
	 * 创建完成回调
	 */
	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		public void onCompletion(PEMSDK pemsdk) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// The SDK is stopped but kept, and COMPLETED still counts as a playback state, so a
			// later start() can play again.
			if(mPEMSDK!=null)
			{
				mPEMSDK.stop();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(pemsdk);
			}
		}
	};

	/**
	 * 创建错误回调
	 */
	private OnErrorListener mErrorListener = new OnErrorListener() {

		public void onError(PEMSDK pemsdk, int code, Exception e) {
			// ERROR makes isInPlaybackState false, so later start() calls only record the target
			// until openVideo runs again.
			mCurrentState = STATE_ERROR;
			
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(pemsdk, code, e);
			}

			// The dialog can only be closed with its button, whose press reports completion with
			// mPEMSDK rather than the SDK passed to onError.
			new AlertDialog.Builder(mContext)
					.setTitle(android.R.string.VideoView_error_title)
					.setMessage("\ufffd\ufffd\ufffd\ufffd" + code)
					.setPositiveButton(
							android.R.string.VideoView_error_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 通知外部视频已结束
									if (mOnCompletionListener != null) {
										mOnCompletionListener
												.onCompletion(mPEMSDK);
									}
								}
							}).setCancelable(false).show();
		}
	};
	
	/**
	 * 创建视频准备完毕回调
	 */
	private OnPreparedListener mPreparedListener = new OnPreparedListener() {

		public void onPrepared(PEMSDK pemsdk) {
			mCurrentState = STATE_PREPARED;
			
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(pemsdk);
			}
			
			// A start() made while preparing set the target to PLAYING, and it is carried out
			// here.
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};
	private OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {

		public void onRectUpdate(PEMSDK pemsdk, int width, int height) {
			if (mOnSizeChangedListener != null) {
				mOnSizeChangedListener.onRectUpdate(pemsdk, width, height);
			}
			// Non-positive sizes and repeated sizes are ignored, so the texture buffer is
			// reallocated only when the size really changes.
			if (width > 0 && height > 0) {
				if (mVideoWidth != width || mVideoHeight != height) {
					mVideoWidth = width;
					mVideoHeight = height;
					mTexture2d.setTextureSize(width, height);
				}
			}
		}
	};

	/**
	 * 需要在创建成功后进行注册的外部接口回调
	 */
	public void setOnFrameUpdateListener(OnFrameUpdateListener listener) {
		mOnFrameUpdateListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}
	
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to the stored path; an IO failure is only printed
	 * and that capture is lost.
	 */
	private void _capture(Bitmap bmp) {
		File file = new File(filepath);
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 设置播放器缓冲时间
	 * 
	 * @param cacheTime
	 */
	public void setCacheTime(int cacheTime) {
		mCacheTime = cacheTime;
		// The value is also kept in mCacheTime, which openVideo applies to each new SDK.
		if (mPEMSDK!=null) {
			mPEMSDK.setCacheTime(cacheTime);
		}
	}
	
	/**
	 * 抓拍
	 */
	public void capture(String path) {
		
		// Requests are dropped unless playing; the file is written later from the frame callback.
		if (mCurrentState == STATE_PLAYING) {
			filepath = path;
			iscapture = true;
		}
	}
	
	/**
	 * 转换缩放比例
	 */
	public void switchScaleType() {
		mTexture2d.switchScaleType();
	}

	/**
	 * 通过参数设置视频缩放比例
	 * @param type
	 * 0：原始比例 
	 * 1：全屏
	 * 2：自适应 
	 */
	public void setScaleType(int type) {
		mTexture2d.setScaleType(type);
	}

	private class MyRenderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			// isCanDraw is true only between a setPixels and the next draw, so each frame is
			// uploaded once; other passes leave the surface untouched.
			if (mTexture2d != null && mTexture2d.isCanDraw()) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT
						| GL10.GL_DEPTH_BUFFER_BIT);
				gl.glLoadIdentity();
				mTexture2d.draw(gl, 0, 0);
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Top and bottom are swapped so y grows downward and one unit is one pixel, which lets
			// vertices be pixel offsets from the top-left corner.
			GLU.gluOrtho2D(gl, 0.0f, width, height, 0.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW); // Select The Modelview Matrix
			gl.glLoadIdentity();
			if (mTexture2d != null) {
				// The surface size feeds the scale and centering computed in Texture2D.
				mTexture2d.setSurfaceSize(width, height);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glClearDepthf(1.0f);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			}
	}

	/**
	 * Holds one video frame in an RGB565 buffer padded to power-of-two sizes and draws it as a
	 * textured quad. setTextureSize allocates the buffer and builds texture coordinates, while
	 * scale type and surface size rebuild the scale factors and vertex positions.
	 */
	public class Texture2D {
		public static final int Origin = 0;
		public static final int FullScreen = 1;
		public static final int Scaling = 2;

		private float maxU = 1;
		private float maxV = 1;

		private Buffer verticleBuffer;
		private Buffer coordBuffer;
		private int textureId = 0;
		private ByteBuffer drawBuffer;
		private int mWidth, mHeight, mPow2Width, mPow2Height, mStep, mPow2Step;
		private int scaleType = Origin;
		private boolean candraw = false;
		private int offsetX = 0;
		private int offsetY = 0;
		float mScaleX = 1, mScaleY = 1;
		int srcpos, despos;

		public void switchScaleType() {
			// Cycles Origin, FullScreen, Scaling, then back to Origin; texture coordinates are
			// untouched because they depend only on video size.
			scaleType = (scaleType + 1) % 3;
			createScale();
			createVerticle();
		}

		public void setScaleType(int type) {
			scaleType = type;
			createScale();
			createVerticle();
		}

		/**
		 * Rounds up to a power of two through the base-2 logarithm: 480 gives n = 8, and 256 is
		 * below 480, so the result is 512; 640 gives 1024.
		 */
		public int pow2(int x) {
			double d = Math.log(x);
			int n = (int) (d / Math.log(2));
			if ((1 << n) >= x) {
				return (1 << n);
			} else {
				return (1 << (n + 1));
			}
		}
		public void setPixels(byte[] rgbdata) {
			if (drawBuffer != null) {
				synchronized (drawBuffer) {
					srcpos = despos = 0;
					drawBuffer.rewind();
					// Each source row of mStep bytes goes to the start of a destination row of
					// mPow2Step bytes, leaving padding on the right; for width 640, rows of 1280
					// bytes land 2048 bytes apart.
					for (int i = 0; i < mHeight; i++) {
						despos = i * mPow2Step;
						srcpos = i * mStep;
						drawBuffer.position(despos);
						drawBuffer.put(rgbdata, srcpos, mStep);
					}
					drawBuffer.rewind();
					// Marks a fresh frame for the renderer; draw clears it again.
					candraw = true;
				}
			}
		}

		public boolean isCanDraw() {
			return candraw;
		}

		public void setTextureSize(int width, int height) {
			mWidth = width;
			mHeight = height;
			// Two bytes per RGB565 pixel.
			mStep = mWidth * 2;
			mPow2Width = pow2(mWidth);
			mPow2Height = pow2(mHeight);
			mPow2Step = mPow2Width * 2;
			// A new direct buffer in native order, as GL reads it; its padding is never written,
			// so only the top-left mWidth by mHeight area carries the frame.
			drawBuffer = ByteBuffer
					.allocateDirect(mPow2Width * mPow2Height * 2);
			drawBuffer.order(ByteOrder.nativeOrder());

			createScale();
			createVerticle();
			createCoord();
		}

		int surfaceWidth, surfaceHeight;

		public void setSurfaceSize(int width, int height) {
			surfaceWidth = width;
			surfaceHeight = height;
			createScale();
			createVerticle();
		}

		private void createScale() {
			switch (scaleType) {
			case FullScreen:
				mScaleX = ((float) surfaceWidth / (float) mWidth);
				mScaleY = ((float) surfaceHeight / (float) mHeight);
				break;
			case Scaling:
				// Scaling fits the whole frame inside the surface: with a 1920x1080 surface and
				// 640x480 video, 1920*480 exceeds 640*1080, so height decides and the scale is
				// 1080/480 = 2.25.
				float scale = ((surfaceWidth * mHeight) > (mWidth * surfaceHeight)) ? ((float) surfaceHeight / (float) mHeight)
						: ((float) surfaceWidth / (float) mWidth);
				mScaleX = mScaleY = scale;
				break;
			default:
				// Origin draws one surface pixel per video pixel.
				mScaleX = mScaleY = 1;
				break;
			}
		}

		private void createCoord() {
			// Samples only the filled part of the padded texture: 640x480 inside 1024x512 gives
			// maxU 0.625 and maxV 0.9375.
			maxU = (float) mWidth / (float) mPow2Width;
			maxV = (float) mHeight / (float) mPow2Height;
			float[] coords = new float[] { 0.0f, 0.0f, maxU, 0.0f, 0.0f, maxV,
					maxU, maxV };
			coordBuffer = bufferUtil(coords);
		}

		private void createVerticle() {
			// Offsets are in unscaled units because draw applies glScalef to the vertices; in the
			// 2.25 example, (1920/2.25 - 640)/2 truncates to 106 and the vertical offset is 0,
			// which centers the frame.
			offsetX = (int) ((surfaceWidth / mScaleX - mWidth) / 2f);
			offsetY = (int) ((surfaceHeight / mScaleY - mHeight) / 2f);
			// Corners run top-left, top-right, bottom-left, bottom-right, the order the triangle
			// strip and the texture coordinates share.
			float v[] = new float[] { offsetX, offsetY, mWidth + offsetX,
					offsetY, offsetX, mHeight + offsetY, mWidth + offsetX,
					mHeight + offsetY };
			verticleBuffer = bufferUtil(v);
		}

		public void draw(GL10 gl, float x, float y) {
			if (drawBuffer != null) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				// The texture name is created lazily on the GL thread at the first draw; 0 means
				// it has not been generated yet.
				if (textureId == 0) {
					Log.v("", "bindPixels");
					int[] textures = new int[1];
					gl.glGenTextures(1, textures, 0);
					textureId = textures[0];
				}
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				// Holding the buffer lock keeps setPixels from rewriting the frame while
				// glTexImage2D uploads the whole padded buffer.
				synchronized (drawBuffer) {
					long atime1=System.currentTimeMillis();
					// Scales the modelview matrix, which onDrawFrame reset to identity, so
					// vertices given in video pixels reach surface pixels.
					gl.glScalef(mScaleX, mScaleY, 1);
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB,
							mPow2Width, mPow2Height, 0, GL10.GL_RGB,
							GL10.GL_UNSIGNED_SHORT_5_6_5, drawBuffer);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
					gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verticleBuffer);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					long atime2=System.currentTimeMillis();
					gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					long atime3 = System.currentTimeMillis();
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
					// Cleared so the same frame is not uploaded again until setPixels supplies a
					// new one.
					candraw = false;
					long atime4 = System.currentTimeMillis();
					Log.v("gl", "draw:" + (atime2 - atime1) + "," + (atime3 - atime2) + "," + (atime4 - atime3) + ",total=" + (atime4 - atime1)); 
				}
			}
		}

		public Buffer bufferUtil(float[] arr) {
			FloatBuffer mBuffer;
			// Four bytes per float, in a direct native-order buffer as the GL pointer calls need.
			ByteBuffer qbb = ByteBuffer.allocateDirect(arr.length * 4);
			qbb.order(ByteOrder.nativeOrder());
			mBuffer = qbb.asFloatBuffer();
			mBuffer.put(arr);
			mBuffer.position(0);
			return mBuffer;
		}
	}

	/**
	 * 设置你想要播放的视频的信息
	 * 如果想要通过URL形式进行调用，请调用setVideoURI(String uri)
	 * 
	 * @param pemInfo
	 */
	public void setVideoInfo(PEMInfo pemInfo) {
		// Each call replaces the SDK through openVideo, even when a stream is already playing.
		mPEMInfo = pemInfo;
		openVideo();
		requestLayout();
		invalidate();
	}
	
	/**
	 * 设置你所想要播放视频的网络地址
	 * 如果想要通过视频信息进行播放，请使用setVideoInfo(PEMInfo pemInfo)
	 * 
	 * @param uri
	 */
	public void setVideoURI(String uri) {
		try {
			PEMUrl cu = PEMUrl.Decode(uri);
			setVideoInfo(cu.info);
		}catch (Exception pe) {
			// A URI that fails to decode goes through the same error path as an SDK error, with a
			// null SDK and code 0.
			mErrorListener.onError(null, 0, pe);
		}
	}
	
	/**
	 * 打开视频
	 */
	private void openVideo() {
		if (mPEMInfo == null)
			return;

		{
			// Tell the music playback service to pause
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			mContext.sendBroadcast(i);

			// Releases any previous SDK but keeps mTargetState, so a start() requested before this
			// open still takes effect on prepare.
			release(false);

			mPEMSDK = new PEMSDK();
			mPEMSDK.setOnCompletionListener(mCompletionListener);
			mPEMSDK.setOnErrorListener(mErrorListener);
			mPEMSDK.setOnFrameUpdateListener(mFrameUpdateListener);
			mPEMSDK.setOnPreparedListener(mPreparedListener);
			mPEMSDK.setOnVideoSizeChangedListener(mSizeChangedListener);
			// Set before init and login so that start() calls made before onPrepared only record
			// the target.
			mCurrentState = STATE_PREPARING;
			mPEMSDK.init();
			mPEMSDK.setCacheTime(mCacheTime);
			mPEMSDK.login(mPEMInfo.addr, mPEMInfo.port, mPEMInfo.userName,
					mPEMInfo.passWord);
		}
	}

	/**
	 * 开始视频播放
	 */
	public void start() {
		// Before preparation finishes, this only records the target; onPrepared then calls start()
		// again.
		if (isInPlaybackState()) {
			mCurrentState = STATE_PLAYING;
			mPEMSDK.play(mPEMInfo.devName, mPEMInfo.chaName, isAudio);
		}
		mTargetState = STATE_PLAYING;
	}

	
	/**
	 * 停止视频的播放
	 */
	public void stop() {
		// Only a playing stream is stopped; the SDK stays alive in PREPARED, so start() can play
		// again without a new login.
		if (mCurrentState == STATE_PLAYING) {
			mPEMSDK.stop();
			mCurrentState = STATE_PREPARED;
		}
		mTargetState = STATE_PREPARED;
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying() {
		// Also true when playback is only requested, such as while preparing or after onPause.
		return mCurrentState == STATE_PLAYING
				|| mTargetState == STATE_PLAYING;
	}

	/**
	 * 判断播放器是否处于可播放状态
	 */
	private boolean isInPlaybackState() {
		return (mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	/**
	 * 释放播放器所占有的所有资源
	 * 
	 * @param cleartargetstate
	 */
	private void release(boolean cleartargetstate) {
		if (mPEMSDK != null) {
			mPEMSDK.release();
			mPEMSDK = null;
			// The state becomes IDLE only when an SDK existed; with none, both states are left
			// unchanged.
			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}
	
	/**
	 * 设置音频是否打开
	 * @param isAudio 打开为true，关闭为false
	 */
	public void enableAudio(boolean isAudio) {
		this.isAudio = isAudio;
	}
	
	/**
	 * 判断音频是否打开
	 * @return 打开返回true，关闭返回false
	 */
	public boolean isAudio() {
		return isAudio;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes playback, since onPause always leaves the target at PLAYING.
		if (mTargetState == STATE_PLAYING) {
			start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The view leaves with its screen: the SDK's login, connection and threads go with it.
		release(true);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPause() {
		super.onPause();
		stop();
		// Set after stop(), which lowers the target to PREPARED, so the next onResume starts
		// playback again.
		mTargetState = STATE_PLAYING;
	}
}
