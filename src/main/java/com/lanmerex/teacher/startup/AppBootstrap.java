package com.lanmerex.teacher.startup;

import com.lanmerex.teacher.R;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.utils.ImageLoader;

/**
 * Start-up of the teacher app: fills the theme the shared screens read and where relative image
 * paths are loaded from.
 */
public class AppBootstrap {

    /**
     * Only static values are set. AppConstants.baseUrl is joined to "files/" with no separator, so
     * it has to end with a slash for image paths to come out right.
     */
    public static void init() {
        RoleTheme theme = RoleTheme.getInstance();
        theme.setLauncherIcon(R.drawable.ic_launcher_bg);
        theme.setLoginTopIcon(R.drawable.ic_login_top);
        theme.setThemeColor(R.color.color_app_theme);
        theme.setRole(0);
        // Uploaded heads and logos are kept as paths relative to the server's file root.
        ImageLoader.basePath = AppConstants.baseUrl + "files/";
    }
}
