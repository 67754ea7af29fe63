/*
 * Receives Otto bus events for the file browser and, when an event carries a PDF file, deselects
 * the list entry with the same path. FileBrowserFragment2 registers it in onCreate and unregisters
 * it in onDestroy.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.model.FileItem;

import java.util.List;

final class FileBrowserEventHandler {

    final FileBrowserFragment2 fragment;

    FileBrowserEventHandler(final FileBrowserFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Refreshes the list entry whose file has the given path.
     * @param path String.
     */
    private void removeItemByPath(final String path) {
        // index tracks the position in the fragment's files list, which must stay in the adapter's
        // order; only the first entry with a matching path is deselected.
        int index = 0;
        for (Object item : this.fragment.files) {
            if (((FileItem) item).getPath().equals(path)) {
                this.fragment.adapter.deselect(index);
                break;
            }
            index++;
        }
    }

    @com.squareup.otto.Subscribe
    public final void onSessionDocumentUpdateEvent(final ToolEvent event) {
        if (event.mode == 6 && event.pageInfo.getPdfFile() != null) {
            this.removeItemByPath(event.pageInfo.getFilePath());
        }
    }

    @com.squareup.otto.Subscribe
    public final void onSessionUpdateEvent(final NoteChangeEvent event) {
        if (event.index == 1 && event.note.getPdfFile() != null) {
            this.removeItemByPath(event.note.getFilePath());
        }
    }
}
