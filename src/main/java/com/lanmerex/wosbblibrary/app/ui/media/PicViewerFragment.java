/*
 * Shows one picture in a zoomable image view inside the viewer's pager. newInstance puts the path
 * and page position in the arguments and attaches a callback, which onCreate and the tap listener
 * then use. refreshData loads the picture with Picasso on a background thread, hands the bitmap to
 * the callback from that thread, and posts it to a handler that displays it and closes the
 * progress dialog.
 */
package com.lanmerex.wosbblibrary.app.ui.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseFragment;
import com.lanmerex.wosbblibrary.app.listeners.ImageCallback;
import com.lanmerex.wosbblibrary.wedigets.PinchImageView;

import java.io.IOException;

public class PicViewerFragment extends BaseFragment {

	private String imagePath;
	
	PinchImageView imageView;
	private int position;


	/**
	 * The callback is set directly on the instance rather than stored in the arguments, so the
	 * Bundle holds only the path and the position.
	 */
	public static PicViewerFragment newInstance(String picPath, int position,
			ImageCallback callback) {
		PicViewerFragment fragment = new PicViewerFragment();
		Bundle args = new Bundle();
		args.putString("param1", picPath);
		args.putInt("param2", position);
		fragment.setArguments(args);
		fragment.setCallback(callback);
		return fragment;
	}
	public PicViewerFragment() {
		// Required empty public constructor
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        if (getArguments() != null) {
	        	imagePath = getArguments().getString("param1");
	            position = getArguments().getInt("param2");
	        }
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_pic_viewer, container, false);
	        return view;
	    }
	    

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        ButterKnife.unbind(this);
	    }

		@Override
		protected void initData(Bundle arguments) {
			imageView = findView(R.id.iv_pic);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(callback!=null){
						callback.onImageClick(v);
					}
				}
			});
		}
		
		

		@Override
		protected void refreshData() {
			showProgressDialog("","加载中..");
			// Picasso's synchronous get must not run on the main thread, so a worker thread is
			// used; as a result, onImageLoaded is also called off the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Bitmap bitmap = Picasso.with(getActivity()).load(imagePath).get();
						if(callback!=null){
							callback.onImageLoaded(bitmap,imagePath);
						}
						Message msg = new Message();
						msg.what = 100;
						msg.obj = bitmap;
						handler.sendMessage(msg);
						
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				}
			}).start();
		}
		/**
		 * Bound to the looper of the thread that constructs the fragment, which lets the worker
		 * post UI work to it. Message 100 carries the bitmap in obj, and 101 marks a failed load
		 * and only closes the dialog.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 100:
					dismissProgressDialog();
					Bitmap bitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(bitmap);
					break;
				case 101:
					dismissProgressDialog();
					break;
					
				}
			};
		};
		private ImageCallback callback;
		
		public void setCallback(ImageCallback callback){
			this.callback = callback;
		}
}
