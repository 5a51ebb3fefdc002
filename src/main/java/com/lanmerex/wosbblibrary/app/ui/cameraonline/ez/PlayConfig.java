/*
 * Plain holder of playback settings: path, camera name, quality, extra data and flags.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.ez;

public class PlayConfig {
    public String playPath = null;
    public String cameraName = null;
    public int quality = 1;
    public String extra=null;
    public int flags=0;
}
