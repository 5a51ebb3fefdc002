/*
 * Shows a PEMSDK video session on a SurfaceView and draws each decoded frame. setVideoInfo or
 * setVideoURI stores the connection info, and openVideo starts a new session only once both that
 * info and a surface holder exist, from either setVideoInfo or surfaceCreated. SDK callbacks then
 * drive the view: onPrepared moves to PREPARED and replays a pending start, a size change
 * allocates the frame bitmap and rebuilds the scaling matrix, and each frame is copied into that
 * bitmap and painted. mCurrentState tracks what the session has reached, and mTargetState tracks
 * what the caller asked for.
 */
package dorvaza.pem.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PEMVideoView extends SurfaceView {
  private Context mContext;
  private Matrix mMatrix;
  private Bitmap mBitmap;
  private PEMSDK mPEMSDK;
  private PEMInfo mPEMInfo;
  /**
   * Factor applied to both axes by createMatrix; 1.0 when the video is drawn at native size.
   */
  private float scale;
  /**
   * Pushed into every new session by openVideo, and into the live one by setCacheTime.
   */
  private int mCacheTime = 200;
  /**
   * Forced to true by createMatrix whenever the video is larger than the surface in either
   * dimension.
   */
  private boolean isfull = true;
  private boolean filter = true;
  private boolean isAudio = false;
  /**
   * One-shot request set by capture and cleared by the frame listener after one image is saved.
   */
  private boolean iscapture = false;
  private Paint mPaint;
  private int mVideoWidth;
  private int mVideoHeight;
  private int mSurfaceWidth;
  private int mSurfaceHeight;
  private SurfaceHolder mSurfaceHolder;

  private PEMSDK.OnFrameUpdateListener mOnFrameUpdateListener;
  private PEMSDK.OnCompletionListener mOnCompletionListener;
  private PEMSDK.OnPreparedListener mOnPreparedListener;
  private PEMSDK.OnVideoSizeChangedListener mOnSizeChangedListener;
  private PEMSDK.OnErrorListener mOnErrorListener;

  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PLAYBACK_COMPLETED = 5;

  private int mCurrentState = STATE_IDLE;
  /**
   * Lets start be called before the session is prepared: the wish is kept here and acted on in
   * onPrepared.
   */
  private int mTargetState = STATE_IDLE;
  private String filepath;
  /**
   * The user listener sees every raw frame, including those that cannot be drawn yet because no
   * size callback has created mBitmap. The frame must fill the RGB_565 bitmap, at two bytes per
   * pixel.
   */
  public PEMSDK.OnFrameUpdateListener mFrameUpdateListener = new PEMSDK.OnFrameUpdateListener() {
    @Override
    public void onFrameUpdate(PEMSDK s, byte[] frame) {
      if (mOnFrameUpdateListener != null) {
        mOnFrameUpdateListener.onFrameUpdate(s, frame);
      }
      if ((mSurfaceHolder == null) || (frame == null) || (mBitmap == null)) {
        return;
      }
      // Reads the field once, so the copy, capture and draw use the same bitmap even if a size
      // callback replaces mBitmap.
      Bitmap bitmap = mBitmap;
      bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame, 0, frame.length));
      if (iscapture) {
        // Copies the frame at video size with an identity matrix, so the saved image is unscaled
        // and independent of the surface.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, mVideoWidth, mVideoHeight, new Matrix(), true);
        _capture(bmp);
        iscapture = false;
      }
      Canvas canvas = mSurfaceHolder.lockCanvas();
      if (canvas != null) {
        // Clears to black so the bars left around a scaled or centred bitmap do not keep old
        // pixels.
        canvas.drawRGB(0, 0, 0);
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
        mSurfaceHolder.unlockCanvasAndPost(canvas);
      }
    }
  };
  private PEMSDK.OnCompletionListener mCompletionListener = new PEMSDK.OnCompletionListener() {
    @Override
    public void onCompletion(PEMSDK s) {
      // COMPLETED still counts as a playback state in isInPlaybackState, so start can play again
      // without a new login.
      mCurrentState = STATE_PLAYBACK_COMPLETED;
      if (mPEMSDK != null) {
        mPEMSDK.stop();
      }
      if (mOnCompletionListener != null) {
        mOnCompletionListener.onCompletion(s);
      }
    }
  };

  private PEMSDK.OnErrorListener mErrorListener = new PEMSDK.OnErrorListener() {
    @Override
    public void onError(PEMSDK s, int type, Exception e) {
      mCurrentState = STATE_ERROR;
      if (mOnErrorListener != null) {
        mOnErrorListener.onError(s, type, e);
      } else {
        // With no user error listener, a dialog is shown that cannot be cancelled. Its button
        // reports completion to the user completion listener instead.
        new AlertDialog.Builder(mContext)
                .setTitle(android.R.string.VideoView_error_title)
                .setMessage("\ufffd\ufffd\ufffd\ufffd" + type)
                .setPositiveButton(android.R.string.VideoView_error_button,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            if (mOnCompletionListener != null) {
                              mOnCompletionListener.onCompletion(mPEMSDK);
                            }
                          }
                        }).setCancelable(false).show();
      }
    }
  };

  private PEMSDK.OnPreparedListener mPreparedListener = new PEMSDK.OnPreparedListener() {
    @Override
    public void onPrepared(PEMSDK s) {
      mCurrentState = STATE_PREPARED;
      if (mOnPreparedListener != null) {
        mOnPreparedListener.onPrepared(s);
      }
      // Replays a start that was called while the session was still preparing.
      if (mTargetState == STATE_PLAYING) {
        start();
      }
    }
  };
  public PEMSDK.OnVideoSizeChangedListener mSizeChangedListener = new PEMSDK.OnVideoSizeChangedListener() {
    @Override
    public void onRectUpdate(PEMSDK s, int width, int height) {
      if (mOnSizeChangedListener != null) {
        mOnSizeChangedListener.onRectUpdate(s, width, height);
      }
      // Reallocates only on a real change to positive dimensions; for example, 704x576 needs
      // 704*576*2 = 811008 bytes per frame.
      if (width > 0 && height > 0 && (mVideoWidth != width || mVideoHeight != height)) {
        mVideoWidth = width;
        mVideoHeight = height;
        mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565);
        createMatrix();
        // Reapplies the filter value that createMatrix just chose, so filtering is on only when
        // the video is scaled.
        setFilterBitmap(filter);
      }
    }
  };

  SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      mSurfaceWidth = w;
      mSurfaceHeight = h;
      createMatrix();
    }

    public void surfaceCreated(SurfaceHolder holder) {
      // If video info was set before the surface existed, the connection starts here.
      mSurfaceHolder = holder;
      Rect r = holder.getSurfaceFrame();
      mSurfaceWidth = r.width();
      mSurfaceHeight = r.height();
      openVideo();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
      // Clearing the target state means that a recreated surface logs in again but does not start
      // playing by itself.
      release(true);
      mSurfaceHolder = null;
    }
  };

  public PEMVideoView(Context context) {
    this(context, null);
  }

  public PEMVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PEMVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    initVideoView();
  }

  private void initVideoView() {
    mVideoWidth = 0;
    mVideoHeight = 0;
    getHolder().addCallback(mSHCallback);
    getHolder().setKeepScreenOn(true);
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    mCurrentState = STATE_IDLE;
    mTargetState = STATE_IDLE;
  }

  public void setOnFrameUpdateListener(PEMSDK.OnFrameUpdateListener listener) {
    mOnFrameUpdateListener = listener;
  }

  public void setOnCompletionListener(PEMSDK.OnCompletionListener l) {
    mOnCompletionListener = l;
  }

  public void setOnErrorListener(PEMSDK.OnErrorListener l) {
    mOnErrorListener = l;
  }

  public void setOnPreparedListener(PEMSDK.OnPreparedListener l) {
    mOnPreparedListener = l;
  }

  public void setOnVideoSizeChangedListener(PEMSDK.OnVideoSizeChangedListener l) {
    mOnSizeChangedListener = l;
  }

  /**
   * Writes a JPEG at quality 100. An IOException is only printed, so the caller gets no sign of
   * failure.
   */
  private void _capture(Bitmap bitmap) {
    File file = new File(filepath);
    try {
      file.createNewFile();
      FileOutputStream out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void setCacheTime(int cacheTime) {
    mCacheTime = cacheTime;
    if (mPEMSDK != null) {
      mPEMSDK.setCacheTime(mCacheTime);
    }
  }

  /**
   * Only records the request while playing. The file is written when the next frame arrives.
   */
  public void capture(String filepath) {
    if (mCurrentState == STATE_PLAYING) {
      iscapture = true;
      this.filepath = filepath;
    }
  }

  /**
   * Example: surface 1920x1080, video 704x576. Since 1920*576 > 704*1080, scale = 1080/576 =
   * 1.875, which gives a scaled width of 1320, an x offset of 0.5*(1920-1320) = 300 and a y offset
   * of 0.
   */
  private void createMatrix() {
    if (mMatrix == null) {
      mMatrix = new Matrix();
    } else {
      mMatrix.reset();
    }
    // The native-size mode is kept only when the video fits, so a larger video is always scaled
    // down.
    if (mSurfaceHeight < mVideoHeight || mSurfaceWidth < mVideoWidth) {
      isfull = true;
    }
    if (isfull) {
      // Compares aspect ratios by cross-multiplying: if the surface is relatively wider, height
      // limits the scale.
      if (mSurfaceWidth * mVideoHeight > mVideoWidth * mSurfaceHeight) {
        scale = (float) mSurfaceHeight / mVideoHeight;
      } else {
        scale = (float) mSurfaceWidth / mVideoWidth;
      }
      setFilterBitmap(true);
    } else {
      scale = 1.0f;
      setFilterBitmap(false);
    }
    float xTranslation = 0.5F * (mSurfaceWidth - mVideoWidth * scale);
    float yTranslation = 0.5F * (mSurfaceHeight - mVideoHeight * scale);
    mMatrix.postScale(scale, scale);
    mMatrix.postTranslate(xTranslation, yTranslation);
  }

  public void setFilterBitmap(boolean f) {
    if (mPaint == null) {
      mPaint = new Paint();
    }
    filter = f;
    if (filter) {
      mPaint.setFilterBitmap(true);
    } else {
      // reset clears every Paint setting, not only bitmap filtering.
      mPaint.reset();
    }
  }

  public boolean isFilterBitmap() {
    return filter;
  }

  public boolean isFullScreen() {
    return isfull;
  }

  /**
   * While not playing, the new mode takes effect at the next size or surface change, which
   * rebuilds the matrix.
   */
  public void setFullScreen(boolean b) {
    isfull = b;
    if (mCurrentState == STATE_PLAYING) {
      createMatrix();
    }
  }

  private void openVideo() {
    if (mPEMInfo == null || mSurfaceHolder == null) {
      return;
    }
    // Ask a running music player to pause before the video starts
    Intent intent = new Intent("com.android.music.musicservicecommand");
    intent.putExtra("command", "pause");
    mContext.sendBroadcast(intent);
    // Passing false keeps mTargetState, so a start requested earlier survives the reopen.
    release(false);
    mPEMSDK = new PEMSDK();
    mPEMSDK.setOnCompletionListener(mCompletionListener);
    mPEMSDK.setOnErrorListener(mErrorListener);
    mPEMSDK.setOnFrameUpdateListener(mFrameUpdateListener);
    mPEMSDK.setOnPreparedListener(mPreparedListener);
    mPEMSDK.setOnVideoSizeChangedListener(mSizeChangedListener);
    // Stays PREPARING until onPrepared, so start calls made before then only set the target.
    mCurrentState = STATE_PREPARING;
    mPEMSDK.init();
    mPEMSDK.setCacheTime(mCacheTime);
    mPEMSDK.login(mPEMInfo.addr, mPEMInfo.port, mPEMInfo.userName, mPEMInfo.passWord);
  }

  /**
   * Before the session is prepared this only records the target; onPrepared calls start again, and
   * audio is then taken from isAudio.
   */
  public void start() {
    Log.i("PEMVideoView", "play start");
    if (isInPlaybackState()) {
      mCurrentState = STATE_PLAYING;
      mPEMSDK.play(mPEMInfo.devName, mPEMInfo.chaName, isAudio);
    }
    mTargetState = STATE_PLAYING;
  }

  /**
   * Returns to PREPARED rather than IDLE, so a later start reuses the same logged-in session.
   */
  public void stop() {
    if (mCurrentState == STATE_PLAYING) {
      mPEMSDK.stop();
      mCurrentState = STATE_PREPARED;
    }
    mTargetState = STATE_PREPARED;
  }

  /**
   * Also true when play has been requested but the session is not ready yet.
   */
  public boolean isPlaying() {
    return mCurrentState == STATE_PLAYING || mTargetState == STATE_PLAYING;
  }

  public void setVideoInfo(PEMInfo info) {
    mPEMInfo = info;
    openVideo();
    requestLayout();
    invalidate();
  }

  /**
   * A decoding failure goes through the same error path, with a null session and type 0.
   */
  public void setVideoURI(String u) {
    try {
      setVideoInfo(PEMUrl.Decode(u).info);
    } catch (Exception e) {
      mErrorListener.onError(null, 0, e);
    }
  }

  private boolean isInPlaybackState() {
    return (mCurrentState != STATE_ERROR &&
            mCurrentState != STATE_IDLE &&
            mCurrentState != STATE_PREPARING);
  }

  /**
   * State is reset only when a session existed; otherwise both states are left as they were.
   */
  private void release(boolean cleartargetstate) {
    if (mPEMSDK != null) {
      mPEMSDK.release();
      mPEMSDK = null;
      mCurrentState = STATE_IDLE;
      if (cleartargetstate) {
        mTargetState = STATE_IDLE;
      }
    }
  }

  /**
   * Read by start at the next play call, so a change during playback does not affect the current
   * stream.
   */
  public void enableAudio(boolean f) {
    isAudio = f;
  }

  public boolean isAudio() {
    return this.isAudio;
  }

  /**
   * This method and those below call straight into the current session, so they need openVideo to
   * have run and no release since.
   */
  public void startRecode(String filename) {
    mPEMSDK.recordStart(filename);
  }

  public void stopRecode() {
    mPEMSDK.recordStop();
  }

  public int getNetSpeed() { return mPEMSDK.getNetSpeed(); }

  public int getTotalBytes() {
    return mPEMSDK.getTotalBytes();
  }

  public void startPlayFile(String filename, boolean needAudio) {
    mPEMSDK.startPlayFile(filename, needAudio);
  }

  public void stopPlayFile() {
    mPEMSDK.stopPlayFile();
  }

  public void sendPTZCommand(PEMSDK.PTZCommand id, int speed) {
    mPEMSDK.sendPTZCommand(id, speed);
  }
}
