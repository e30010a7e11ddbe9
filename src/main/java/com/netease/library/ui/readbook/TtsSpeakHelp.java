package com.netease.library.ui.readbook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.cydanex.commonreader.ISpeakHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's read-aloud engine (the page engine's ISpeakHelp): speaks each text segment with the
 * platform's TextToSpeech, where the first commit used the iFlytek synthesizer (stubs/com/iflytek
 * holds only its set-up call). The engine is bound on the first segment and let go on stop.
 */
public class TtsSpeakHelp extends UtteranceProgressListener implements ISpeakHelp, TextToSpeech.OnInitListener {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ready;
    private String text;
    private Runnable onDone;
    private int utterance;
    private float rate = 1f;
    private String voice;

    public TtsSpeakHelp(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void speak(String text, Runnable onDone) {
        this.text = text;
        this.onDone = onDone;
        if (tts == null) {
            tts = new TextToSpeech(context, this);
            tts.setOnUtteranceProgressListener(this);
        } else if (ready) {
            say();
        }
    }

    private void say() {
        tts.setSpeechRate(rate);
        for (Voice v : voice != null && tts.getVoices() != null ? tts.getVoices() : new ArrayList<Voice>()) {
            if (v.getName().equals(voice)) {
                tts.setVoice(v);
            }
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++utterance));
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready && text != null) {
            say();
        }
    }

    /** TextToSpeech can't pause: the segment stops and resume speaks it again. */
    @Override
    public void pause() {
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void resume() {
        if (ready && text != null) {
            say();
        }
    }

    @Override
    public void stop() {
        text = null;
        onDone = null;
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ready = false;
        }
    }

    /** The speech slider's position (0-4, 2 the normal pace). */
    @Override
    public void setSpeed(String speed) {
        rate = (Integer.parseInt(speed) + 2) / 4f;
    }

    @Override
    public void setVoice(String voice) {
        this.voice = voice;
    }

    @Override
    public List<String> getVoices() {
        List<String> names = new ArrayList<>();
        if (ready && tts.getVoices() != null) {
            for (Voice v : tts.getVoices()) {
                names.add(v.getName());
            }
        }
        return names;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    /** The segment was spoken: the engine's next one follows on the main thread. */
    @Override
    public void onDone(final String utteranceId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Runnable done = onDone;
                if (done != null && utteranceId.equals(String.valueOf(utterance))) {
                    onDone = null;
                    done.run();
                }
            }
        });
    }

    @Override
    public void onError(String utteranceId) {
        onDone(utteranceId);
    }
}
