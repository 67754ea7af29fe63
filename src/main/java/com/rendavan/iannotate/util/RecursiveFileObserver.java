package com.rendavan.iannotate.util;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A FileObserver over a whole directory tree: one observer per folder, and every event is handed
 * to onEvent with the full path of the file it concerns. Folders created while watching are
 * watched too.
 */
public abstract class RecursiveFileObserver extends FileObserver {

	private final String rootPath;
	private final int mask;
	private final List<FileObserver> observers = new ArrayList<FileObserver>();

	public RecursiveFileObserver(String path) {
		this(path, FileObserver.ALL_EVENTS);
	}

	public RecursiveFileObserver(String path, int mask) {
		super(path, mask);
		this.rootPath = path;
		this.mask = mask;
	}

	@Override
	public void startWatching() {
		synchronized (observers) {
			if (!observers.isEmpty()) {
				return;
			}
			Stack<String> stack = new Stack<String>();
			stack.push(rootPath);
			while (!stack.isEmpty()) {
				String parent = stack.pop();
				watch(parent);
				File[] children = new File(parent).listFiles();
				if (children == null) {
					continue;
				}
				for (File child : children) {
					if (child.isDirectory() && !child.getName().equals(".") && !child.getName().equals("..")) {
						stack.push(child.getPath());
					}
				}
			}
		}
	}

	@Override
	public void stopWatching() {
		synchronized (observers) {
			for (FileObserver observer : observers) {
				observer.stopWatching();
			}
			observers.clear();
		}
	}

	private void watch(String path) {
		FileObserver observer = new SingleFolderObserver(path, mask | FileObserver.CREATE);
		observers.add(observer);
		observer.startWatching();
	}

	/** Receives the events of one folder and passes them on with the full path. */
	private final class SingleFolderObserver extends FileObserver {

		private final String folder;

		SingleFolderObserver(String folder, int mask) {
			super(folder, mask);
			this.folder = folder;
		}

		@Override
		public void onEvent(int event, String path) {
			String fullPath = path == null ? folder : folder + File.separator + path;
			if ((event & FileObserver.CREATE) != 0 && new File(fullPath).isDirectory()) {
				synchronized (observers) {
					watch(fullPath);
				}
			}
			if ((event & mask) != 0) {
				RecursiveFileObserver.this.onEvent(event, fullPath);
			}
		}
	}
}
