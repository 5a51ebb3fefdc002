package com.lanmerex.wosbblibrary.app.config;

/**
 * Look of the running app (teacher, parent or principal), set by the app at start-up.
 * Until then the images are 0 (none) and the role is the teacher's.
 */
public class RoleTheme {
    /** Folder of each role under the storage root; getRole() indexes it. */
    public static String[] roleNames = {"teacher", "parent", "principal"};

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final RoleTheme instance = new RoleTheme();

    private int launcherIcon;
    private int loginTopIcon;
    private int themeColor;
    /**
     * Defaults to 0, the teacher's index in roleNames.
     */
    private int role;

    public static RoleTheme getInstance() {
        return instance;
    }

    /** Drawable shown by the launcher screen. */
    public int getLauncherIcon() {
        return launcherIcon;
    }

    public void setLauncherIcon(int launcherIcon) {
        this.launcherIcon = launcherIcon;
    }

    /** Drawable at the top of the login screen. */
    public int getLoginTopIcon() {
        return loginTopIcon;
    }

    public void setLoginTopIcon(int loginTopIcon) {
        this.loginTopIcon = loginTopIcon;
    }

    /** Background resource of the login title bar. */
    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /** Index into roleNames: 0 teacher, 1 parent, 2 principal. */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        // There is no range check. A value outside 0..2 makes roleNames[getRole()] throw.
        this.role = role;
    }
}
