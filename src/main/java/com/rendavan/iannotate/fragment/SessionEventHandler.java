package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.model.FileItem;

import java.util.List;

/**
 * Bus subscriber owned by the fragment, which registers it on creation and unregisters it in onDestroy().
 */
final class SessionEventHandler {

    final FileSearchFragment2 fragment;

    SessionEventHandler(FileSearchFragment2 searchFragment) {
        super();
        fragment = searchFragment;
    }

    /**
	 * Finds the search result with the given path and passes its position to the adapter.
	 * 
	 * @param path
	 *            path of the file to look for
	 */
	private void scrollToPath(String path) {
		if (path != null) {
			// The position counts fragment.results in list order, which is the same list the
			// adapter was built on. Only the first matching path is affected.
			int position = 0;
			for (FileItem file : (List<FileItem>) fragment.results) {
				if (file.getPath().equals(path)) {
					fragment.adapter.deselect(position);
					break;
				}
				position++;
			}
		}
	}

	@com.squareup.otto.Subscribe
	public void onSessionDocumentUpdateEvent(ToolEvent pie) {
		// Events whose page info carries no document are ignored.
		if (pie.mode == 6 && pie.pageInfo.getPdfFile() != null) {
			scrollToPath(pie.pageInfo.getFilePath());
		}
	}

	@com.squareup.otto.Subscribe
	public void onSessionUpdateEvent(NoteChangeEvent noteChangedEvent) {
		if (noteChangedEvent.index == 1 && noteChangedEvent.note.getPdfFile() != null)
			scrollToPath(noteChangedEvent.note.getFilePath());
	}
}
