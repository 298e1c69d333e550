// Stand-in for the Sina Weibo sign-in and posting service, an outside service that cannot be
// reached here. Sign-in always succeeds; a post is checked and kept as the last post.
package com.cw.bsbdqj.share;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class WeiboService {

	/** The last post taken: its text and its picture path ("" for none). */
	public static String lastText;
	public static String lastImagePath;

	/** Signs in and posts the text with the picture file, if a path is given. */
	public static synchronized void share(Context context, String text, String imagePath) throws IOException {
		if (text == null || text.length() == 0) {
			throw new IOException("内容为空");
		}
		if (imagePath != null && imagePath.length() > 0 && !new File(imagePath).canRead()) {
			throw new IOException("图片不存在");
		}
		lastText = text;
		lastImagePath = imagePath;
	}
}
