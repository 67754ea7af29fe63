/*
 * Speaks a fixed text once the TextToSpeech engine calls back from initialization, using US
 * English and queue mode 0 (QUEUE_FLUSH), which drops anything already queued.
 */
package com.rendavan.iannotate;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

final class SpeechInitListener
    implements TextToSpeech.OnInitListener {

    final PdfActivityV2 activity;
    final String text;

    SpeechInitListener(PdfActivityV2 pdfactivity, String s)
    {
        activity = pdfactivity;
        text = s;
    }

    @Override
    public final void onInit(int i)
    {
        activity.textToSpeech.setLanguage(Locale.US);
        activity.textToSpeech.speak(text, 0, null);
    }
}
