/*
 * Sizes header images to the screen width and shows the organisation's synchronised background for
 * a picture type, with a built-in image as fallback; both methods act on a given ImageView.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmerex.wosbblibrary.app.beans.BackGroundImg;
import com.lanmerex.wosbblibrary.app.db.BackGroundImgDao;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

/**
 * Description: 页面顶部图片: 比例, 以及园所同步下来的背景图。
 */
public class BackgroundImageHelper extends BasePresenter {

    public BackgroundImageHelper(Context context) {
        super(context);
    }

    /** 图片宽为屏幕宽, 高按 width:height 的比例 */
    public void adjustImageViewRatio(ImageView imageView, int width, int height) {
        // The view must already have layout params, as inflated views do; only the height is
        // changed.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Multiplying before dividing keeps integer precision. A 1080-pixel screen with width 16
        // and height 9 gives 9720 / 16 = 607. A width of 0 throws ArithmeticException.
        params.height = ScreenUtils.getScreenSize(context)[0] * height / width;
        imageView.setLayoutParams(params);
    }

    /** 显示该类型的背景图 (BackgroundImgSyncThread 保存), 没有时显示默认图 */
    public void displayBackgroundImage(String pictureType, int defaultRes, Context context, ImageView imageView) {
        BackGroundImg img = BackGroundImgDao.findByPictureType(pictureType, context);
        ImageLoader.loadRoundWithPlaceholder(context, img != null ? img.getPicture() : null, defaultRes, imageView);
    }
}
