/*
 * Shows the photos or videos found directly in one folder as a thumbnail grid, and lets the user
 * open an item or select several and delete them. The folder comes from a stored preference, and
 * the intent's Mode extra picks the kind of file. EnumerateFiles fills the static
 * GridViewHolder.mGridViewHolderList, Sort orders it, and GridViewAdapter draws straight from that
 * same list, so each change to the list is followed by notifyDataSetChanged. A long press turns on
 * selection mode, which changes what a tap does and shows the Cancel, Delete and Select-all
 * buttons; cancelSelectMode or a finished delete turns it off again.
 */
package com.melbelio.jinxingda.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.bean.GridViewHolder;
import com.melbelio.jinxingda.utils.Common;
import com.melbelio.jinxingda.utils.MyPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class BrowseActivity extends BaseActivity implements View.OnClickListener {
	MyApplication mTheApp = null;

	private GridView mGridView = null;
	private GridViewAdapter mGridViewAdpter;
	/**
	 * Reused by getSelectItem and created there on first use.
	 */
	private ArrayList<String> mSelectItem;
	private final String JPG = "jpg";
	private final String VIDEO = "video";

	private String mPath;

	private TextView mTvTitle = null;
	/**
	 * Folder rescanned after a delete; copied from mPath in onCreate.
	 */
	private String mMyDeviceDir = null;
	/**
	 * Holds either JPG or VIDEO and decides which extensions EnumerateFiles keeps.
	 */
	String mBrowseFileExt = null;
	/**
	 * True while the grid is in multi-select mode: taps toggle selection instead of opening a
	 * file, and every cell shows the selection background.
	 */
	boolean mIsDelSelMode = false;
	Button mBtnCancel = null;
	Button mBtnDelete = null;
	private Button mBtnSelectAll;

	/**
	 * Toggle state of the Select-all button; reset whenever select mode ends.
	 */
	boolean mIsSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		mTheApp = (MyApplication) getApplication();
		/** 配置引导页面存取的路径 */
		mPath = MyPreferenceManager.getString("path", MyApplication.mPath);

		FindViews();
		// Find video/photo list
		Intent intent = this.getIntent();
		// Any value other than "Video", ignoring case, gives photo mode, including a missing
		// extra; the photo button sends "Photo".
		String mode = intent.getStringExtra("Mode");
		if (mode != null && mode.equalsIgnoreCase("Video")) {
			mBrowseFileExt = VIDEO;
			mTvTitle.setText("Video");
		} else {
			mBrowseFileExt = JPG;
			mTvTitle.setText("Picture");
		}

		mGridViewAdpter = new GridViewAdapter(mTheApp);

		mMyDeviceDir = mPath;
		// The list is filled and sorted before setAdapter, so the first draw already sees the
		// ordered items.
		EnumerateFiles(new File(mMyDeviceDir));

		// Sort thumb list
		Sort();

		// Set gridview adapter
		mGridView.setAdapter(mGridViewAdpter);
	}

	// Sort thumb list
	void Sort() {
		if (!GridViewHolder.mGridViewHolderList.isEmpty()) {
			Collections.sort(GridViewHolder.mGridViewHolderList,
					new Comparator<GridViewHolder>() {
						@Override
						public int compare(GridViewHolder c1, GridViewHolder c2) {
							// Lower-casing first gives "A.JPG" and "a.jpg" the same key; e.g.
							// "b.jpg" and "a.mp4" become "b" and "a", and "b" comes first.
							String s1 = c1.Name.toLowerCase().replace(".jpg",
									"").replace(".mp4", "").replace(".avi", "");
							String s2 = c2.Name.toLowerCase().replace(".jpg",
									"").replace(".mp4", "").replace(".avi", "");
							// Both sides drop the same extensions. Comparing c2's key against
							// c1's sorts the list in descending name order.
							return s2.compareTo(s1);
						}
					});
		}
	}

	void FindViews() {
		mTvTitle = (TextView) findViewById(R.id.TvTitle);

		findViewById(R.id.BtnBack).setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.BtnCancel);
		mBtnCancel.setOnClickListener(this);

		mBtnDelete = (Button) findViewById(R.id.BtnDelete);
		mBtnDelete.setOnClickListener(this);

		mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
		mBtnSelectAll.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.GridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared list directly, which matches the grid because
				// the adapter reads that same list.
				GridViewHolder h = GridViewHolder.mGridViewHolderList
						.get(position);
				if (mIsDelSelMode) {
					h.IsSel = !h.IsSel;
					mGridViewAdpter.notifyDataSetChanged();
				} else
					OpenFile(h.Path, position);
			}
		});

		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						GridViewHolder h = GridViewHolder.mGridViewHolderList
								.get(position);
						// The long-pressed item starts selected; returning true consumes the
						// gesture so the normal item click does not also fire.
						h.IsSel = true;
						mIsDelSelMode = true;
						mBtnCancel.setVisibility(View.VISIBLE);
						mBtnDelete.setVisibility(View.VISIBLE);
						mBtnSelectAll.setVisibility(View.VISIBLE);
						mGridViewAdpter.notifyDataSetChanged();

						return true;
					}
				});
	}

	// Open file
	void OpenFile(String path, int position) {
		// Get file extension
		String ext = path.substring(path.lastIndexOf('.'), path.length());

		// Open image file
		if (".jpg".equalsIgnoreCase(ext)) {
			// The extension keeps its dot, e.g. "/d/a.JPG" gives ".JPG", which matches here
			// ignoring case; only the grid position is passed to the preview, not the path.
			Intent intent = new Intent(BrowseActivity.this,
					PhotoPreviewActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
		} else if (".mp4".equalsIgnoreCase(ext)
				|| ".avi".equalsIgnoreCase(ext)) {
			Intent intent = new Intent(BrowseActivity.this,
					StreamActivity.class);
			intent.putExtra("url", "file://" + path);
			startActivity(intent);
		}
	}

	// Get file extension
	public String GetFileEx(File file) {
		String name = file.getName();
		// Returns the extension with its dot, e.g. "clip.mp4" gives ".mp4"; a name with no dot
		// gives an empty string, which matches neither mode and so is skipped.
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return "";
		return name.substring(dot);
	}

	// Enumerate files
	public void EnumerateFiles(File dir) {
		// Clear thumb list
		GridViewHolder.mGridViewHolderList.clear();
		/** 遍历本地路径的所有文件 */
		File[] fileList = dir.listFiles();
		// A missing or unreadable folder lists nothing.
		if (fileList == null)
			return;
		// Only the top level is scanned; subfolders fail the isFile check and are skipped.
		for (File file : fileList) {
			// Handle only files
			if (!file.isFile())
				continue;

			// Get video or photo ext
			String ext = GetFileEx(file);
			// Add photo file to thumb list
			if (mBrowseFileExt.equals(JPG)) {
				if (!ext.equalsIgnoreCase(".jpg"))
					continue;

				// Calculate file size
				long sz = file.length();
				// Below 1048576 bytes the size shows in KB, otherwise in MB, with one decimal:
				// 1536 bytes gives "1.5KB" and 3145728 gives "3.0MB".
				String size = "";
				if (sz < 1024 * 1024)
					size = String.format("%.1fKB", (float) sz / 1024);
				else
					size = String.format("%.1fMB", (float) sz / 1024 / 1024);
				GridViewHolder h = new GridViewHolder();
				h.Name = file.getName();
				h.Size = size;
				h.Path = file.getAbsolutePath();
				// IsVideo false makes the adapter build an image thumbnail and hide the play icon.
				h.IsVideo = false;
				GridViewHolder.mGridViewHolderList.add(h);
			} else if (mBrowseFileExt.equals(VIDEO)) {
				// Only mp4 and avi files
				if (!ext.equalsIgnoreCase(".mp4") && !ext.equalsIgnoreCase(".avi"))
					continue;

				// Calculate file size
				long sz = file.length();
				String size = "";
				if (sz < 1024 * 1024)
					size = String.format("%.1fKB", (float) sz / 1024);
				else
					size = String.format("%.1fMB", (float) sz / 1024 / 1024);
				GridViewHolder h = new GridViewHolder();
				h.Name = file.getName();
				h.Size = size;
				h.Path = file.getAbsolutePath();
				// IsVideo true makes the adapter look for a .thm file beside the video and show
				// the play icon.
				h.IsVideo = true;
				GridViewHolder.mGridViewHolderList.add(h);
			}
		}
	}

	// Grid view adapter
	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public GridViewAdapter(Context c) {
			super();
			this.context = c;
			mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return GridViewHolder.mGridViewHolderList.size();
		}

		@Override
		public final Object getItem(int pos) {
			return GridViewHolder.mGridViewHolderList.get(pos);
		}

		@Override
		public final long getItemId(int pos) {
			// The position doubles as the id, so ids change when the list is rebuilt or resorted.
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			View v = null;
			GridViewHolder h = GridViewHolder.mGridViewHolderList.get(pos);
			if (view == null) {
				// A cell is inflated only when no recycled view is offered; a recycled cell has
				// every field set again below, since it may still show another item's state.
				v = mInflater.inflate(R.layout.browse_grid_item, null);
			} else {
				v = view;
			}

			ImageView thumb = (ImageView) v.findViewById(R.id.ImgThumb);
			ImageView selectbg = (ImageView) v
					.findViewById(R.id.iv_selected_back);
			ImageView select = (ImageView) v.findViewById(R.id.iv_selected);
			ImageView ivPlay = (ImageView) v.findViewById(R.id.iv_play);
			TextView name = (TextView) v.findViewById(R.id.Name);
			name.setText(h.Name);

			if (h.IsVideo) {
				ivPlay.setVisibility(View.VISIBLE);
				String video = h.Path;
				// The thumbnail is a file beside the video: the last three characters of the path
				// become "thm", e.g. "/d/a.mp4" gives "/d/a.thm"; if it cannot be decoded, a
				// bundled drawable is shown.
				String thumbpath = video.substring(0, video.length() - 3) + "thm";
				Bitmap bmThumb = BitmapFactory.decodeFile(thumbpath);
				if (bmThumb != null) {
					thumb.setImageBitmap(bmThumb);
				} else {
					thumb.setImageResource(R.drawable.videothumb);
				}
			} else {
				Bitmap bmThumb;
				// 返回一个缩放后的位图，以使该位图的大小为目标宽度和高度。
				bmThumb = Common.GetImageThumbnail(h.Path, 108, 87);
				ivPlay.setVisibility(View.GONE);
				if (bmThumb != null) {
					thumb.setImageBitmap(bmThumb);
				} else {
					thumb.setImageResource(R.drawable.videothumb);
				}
			}

			// In select mode every cell shows the selection background, while the check mark below
			// appears only on selected items.
			if (mIsDelSelMode) {
				selectbg.setVisibility(View.VISIBLE);
			} else {
				selectbg.setVisibility(View.INVISIBLE);
			}
			if (mIsDelSelMode && h.IsSel) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.INVISIBLE);
			}

			v.setTag(h);

			return v;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.BtnBack:
			// Back first leaves select mode and closes the screen only when not selecting.
			if (mIsDelSelMode) {
				cancelSelectMode();
			} else {
				finish();
			}
			break;
		case R.id.BtnCancel:
			cancelSelectMode();
			break;
		case R.id.BtnDelete:
			if (mIsDelSelMode) {
				// getSelectItem rebuilds the selection from the IsSel flags, so an empty result
				// stops before the dialog.
				if (getSelectItem().size() == 0) {
					Toast.makeText(this, "Please select item", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				new AlertDialog.Builder(this)
						.setMessage("Delete these items ?")
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											// Deletes each selected file that still exists; for a
											// video it also removes the .thm file named the same
											// way as in getView.
											for (int i = 0; i < GridViewHolder.mGridViewHolderList
													.size(); i++) {
												GridViewHolder h = GridViewHolder.mGridViewHolderList
														.get(i);

												if (h.IsSel) {
													File f = new File(h.Path);
													if (f.exists()) {
														f.delete();
														//删除视频同时删除缩略图
														if (h.IsVideo){
															String thumbpath = h.Path.substring(0, h.Path.length() - 3) + "thm";
															File video = new File(thumbpath);
															if (video.exists())
																video.delete();
														}
													}
												}
											}
										} catch (Exception e) {
										}
										// The list is rebuilt from disk so deleted files drop out,
										// then the mode flags and buttons are reset as
										// cancelSelectMode does; the new holders start unselected.
										EnumerateFiles(new File(mMyDeviceDir));
										mIsDelSelMode = false;
										mIsSelectAll = false;
										mBtnSelectAll.setText(getString(R.string.select_all));
										mBtnDelete
												.setVisibility(View.INVISIBLE);
										mBtnCancel
												.setVisibility(View.INVISIBLE);
										mBtnSelectAll
												.setVisibility(View.INVISIBLE);
										mGridViewAdpter.notifyDataSetChanged();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
			break;

		case R.id.btn_select_all:
			if (mIsDelSelMode) {
				// Each press flips between selecting every item and clearing every item, and the
				// button label switches between the select_all and inverse strings.
				if (mIsSelectAll) {
					mIsSelectAll = false;
					for (GridViewHolder g : GridViewHolder.mGridViewHolderList)
						g.IsSel = false;
					mBtnSelectAll.setText(getString(R.string.select_all));
					mGridViewAdpter.notifyDataSetChanged();
				} else {
					mIsSelectAll = true;
					for (GridViewHolder g : GridViewHolder.mGridViewHolderList)
						g.IsSel = true;
					mBtnSelectAll.setText(getString(R.string.inverse));
					mGridViewAdpter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * 获取选定的文件路径
	 * 
	 * @return
	 */
	private ArrayList<String> getSelectItem() {
		// One list is reused and cleared on each call, so an earlier result changes when this runs
		// again.
		if (mSelectItem == null) {
			mSelectItem = new ArrayList<String>();
		}
		mSelectItem.clear();
		for (GridViewHolder g : GridViewHolder.mGridViewHolderList)
			if (g.IsSel)
				mSelectItem.add(g.Path);
		return mSelectItem;
	}

	/**
	 * 取消选择模式
	 */
	private void cancelSelectMode() {
		mIsDelSelMode = false;
		mIsSelectAll = false;
		mBtnSelectAll.setText(getString(R.string.select_all));
		mBtnCancel.setVisibility(View.INVISIBLE);
		mBtnDelete.setVisibility(View.INVISIBLE);
		mBtnSelectAll.setVisibility(View.INVISIBLE);
		// Clearing the flags makes the next select mode start with nothing selected.
		for (int i = 0; i < GridViewHolder.mGridViewHolderList.size(); i++) {
			GridViewHolder h = GridViewHolder.mGridViewHolderList.get(i);
			h.IsSel = false;
		}
		mGridViewAdpter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (mIsDelSelMode) {
			cancelSelectMode();
		} else{
			super.onBackPressed();	
		}			
	}

	@Override
	protected void onRestart() {
		// Coming back to this screen after it was stopped always leaves select mode and clears any
		// selection.
		cancelSelectMode();
		super.onRestart();
	}
	
	 /** 
     * 获取本地视频的缩略图 
     * 
     * @param filePath 
     * @return 
     */  
    public Bitmap getVideoThumbnail(String filePath) {  
        Bitmap bitmap = null;  
        // Takes a frame from the video; on a bad path or an unreadable file the exception is
        // printed and null is returned.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
        try {  
            retriever.setDataSource(filePath);  
            bitmap = retriever.getFrameAtTime();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (RuntimeException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                // Runs in finally so the retriever is released whether or not a frame was read.
                retriever.release();  
            } catch (RuntimeException | java.io.IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return bitmap;  
    } 
    
    // 获取小图片：
    public static Bitmap getVideoThumb(String path,int kind) {
        // kind picks the thumbnail size from the MediaStore.Video.Thumbnails constants; null comes
        // back when no frame can be made.
        return ThumbnailUtils.createVideoThumbnail(path,kind);
    }
    
    public static Bitmap getVideoThumb2(String path) {
        return getVideoThumb(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }
}
