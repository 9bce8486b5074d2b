/*
 * Builds a VideoViewDialog from a context, URL and touch-close flag, shows it at once and holds
 * the latest one created.
 */
package com.melrivel.xhsg;

import android.content.Context;

public class VideoViewBridge {
	private VideoViewDialog _viewDialog = null;
	
	public VideoViewBridge(){}
	
	public void CreateDlg(Context context, String url, boolean bTouchClose)
	{
		_viewDialog = new VideoViewDialog(context, url, bTouchClose);
		_viewDialog.show();
	}

}
