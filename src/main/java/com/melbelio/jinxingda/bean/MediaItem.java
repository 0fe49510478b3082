/*
 * Plain record for one media file with selection state and remote path.
 */
package com.melbelio.jinxingda.bean;

public class MediaItem {
    public String name;
    public String path;
    public boolean isSelected;
    public boolean lastSelected;
    public String remoteBackPath;
    public String size;
}
