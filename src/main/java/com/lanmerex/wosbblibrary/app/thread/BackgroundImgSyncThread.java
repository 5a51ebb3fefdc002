/*
 * Fetches three background images for the user's org from the API and stores each one locally. run
 * builds the request message once from the user's type, then posts it for picture types 7, 9 and 8
 * in that order. Each response that succeeds with flag 1 is converted to a BackGroundImg, tagged
 * with its type and saved or updated through BackGroundImgDao.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.beans.BackGroundImg;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.BackGroundImgDao;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.io.IOException;

import retrofit2.Response;

public class BackgroundImgSyncThread extends Thread {

    private User user;
    private Context context;
    private RequestParams msgProvider;

    public BackgroundImgSyncThread(User user, Context context) {
        this.context = context;
        this.user = user;
        msgProvider = new RequestParams(context);
    }

    @Override
    public void run() {
        super.run();
        // Serialized once and reused, so all three requests carry the same message.
        String mobileMsg = JSON.toJSONString(msgProvider.buildParams(user.getUserType()));
        Logger.logDebug("mobileMsg->" + mobileMsg);
        for (int i = 0; i < 3; i++) {
            String pictureType;

            if (i == 0) {
                pictureType = "7";
            } else if (i == 1) {
                pictureType = "9";
            } else {
                pictureType = "8";
            }

            // An IOException is only printed, so one failed type does not stop the remaining ones.
            try {
                postMessage(pictureType, user.getOrgId(), mobileMsg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void postMessage(String pictureType, String orgId, String mobileMsg) throws IOException {
        Response<ResponseMsg> response = ApiClient.getApi(context)
                .fetchKindergartenUi(orgId, pictureType, mobileMsg)
                .execute();

        // A body is saved only when the HTTP call succeeded and its flag is 1; any other flag is
        // dropped without a log.
        if (response.isSuccess() && response.body().getFlag() == 1) {
            ResponseMsg msg = response.body();
            // The content is serialized and parsed again to turn the generic content object into a
            // BackGroundImg.
            saveBackgroundImg(pictureType,
                    JSON.parseObject(JSON.toJSONString(msg.getContent()), BackGroundImg.class));
        }
    }

    private void saveBackgroundImg(String pictureType, BackGroundImg backGroundImg) {
        if (backGroundImg != null) {
            // The type is set on the object before saving, so each stored record shows which of
            // the three requests it came from.
            backGroundImg.setPictureType(pictureType);
            BackGroundImgDao.saveOrUpdate(backGroundImg, context);
        }
    }
}
