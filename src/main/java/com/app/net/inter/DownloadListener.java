/*
 * Callback that receives a downloaded file together with an integer result code.
 */
package com.app.net.inter;

import java.io.File;

public interface DownloadListener {

	public void notifyDownloadResult(File file, int result);

}
