package com.lanmerex.teacher.startup;

import com.lanmerex.teacher.R;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;

/**
 * Start-up of the teacher app: fills the theme the shared screens read.
 */
public class AppBootstrap {

    public static void init() {
        RoleTheme theme = RoleTheme.getInstance();
        theme.setLauncherIcon(R.drawable.ic_launcher_bg);
        theme.setLoginTopIcon(R.drawable.ic_login_top);
        theme.setThemeColor(R.color.color_app_theme);
        theme.setRole(0);
    }
}
