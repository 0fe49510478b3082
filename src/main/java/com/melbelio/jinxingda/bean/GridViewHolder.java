/*
 * Serializable record for one media file in a grid, holding its path, name, size, video flag and
 * selection flag.
 */
package com.melbelio.jinxingda.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GridViewHolder implements Serializable {
	public String Path;
	public boolean IsVideo = false;
	public boolean IsSel = false;
	public String Name;
	public String Size;
	/**
	 * Static list shared by all code in the process.
	 */
	public static List<GridViewHolder> mGridViewHolderList = new ArrayList<GridViewHolder>();
}
