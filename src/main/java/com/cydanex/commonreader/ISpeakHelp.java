package com.cydanex.commonreader;

import java.util.List;

/** The host's text-to-speech engine that reads the book aloud, one text segment at a time. */
public interface ISpeakHelp {
    /** Speaks text and runs onDone once it has been spoken. */
    void speak(String text, Runnable onDone);

    void pause();

    void resume();

    void stop();

    void setSpeed(String speed);

    void setVoice(String voice);

    List<String> getVoices();
}
