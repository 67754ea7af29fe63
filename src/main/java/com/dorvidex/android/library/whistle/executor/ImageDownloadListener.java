/*
 * Callbacks for the outcome of an image download, receiving the Response on completion or the
 * FailureResponse on failure.
 */
package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

public interface ImageDownloadListener {

    void onImageDownloadCompleted(final Response response);

    void onImageDownloadFailed(final FailureResponse failure);
}
