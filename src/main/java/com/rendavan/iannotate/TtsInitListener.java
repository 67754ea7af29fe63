/*
 * Speaks the stored text in US English through the activity's TextToSpeech engine once that engine
 * reports it has initialized.
 */
package com.rendavan.iannotate;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    final PdfActivity activity;
    final String text;

    TtsInitListener(PdfActivity pdfActivity, String ttsText) {
        activity = pdfActivity;
        text = ttsText;
    }

    @Override
    public final void onInit(int status) {
        activity.textToSpeech.setLanguage(Locale.US);
        // QUEUE_FLUSH drops any utterance still queued or playing, so this text plays next.
        activity.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
}
