/*
 * Speaks a TextEvent's text through the handler's activity; PdfBusEventHandler schedules it 500 ms
 * after stopping speech already in progress.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.TextEvent;

final class TtsDelayedRunnable implements Runnable {

	final PdfBusEventHandler handler;
	final TextEvent event;

	TtsDelayedRunnable(PdfBusEventHandler pdfbuseventhandler,
			TextEvent textevent) {
		handler = pdfbuseventhandler;
		event = textevent;
	}

	@Override
	public final void run() {
		handler.activity.speak(event.text);
	}
}
