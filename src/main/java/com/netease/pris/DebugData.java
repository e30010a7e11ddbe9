package com.netease.pris;

import java.util.Random;

/** Random values that the data classes fill in when DebugConstant switches mock data on. */
public class DebugData {
    private static final Random random = new Random();
    private static final String[] WORDS = {
            "book", "read", "story", "night", "river", "city", "letter", "garden", "friend", "winter"
    };

    public static String randomText() {
        int n = 2 + random.nextInt(6);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(WORDS[random.nextInt(WORDS.length)]);
        }
        return sb.toString();
    }

    public static String randomName() {
        return WORDS[random.nextInt(WORDS.length)] + random.nextInt(1000);
    }

    public static String randomMessage() {
        return randomText();
    }

    public static String randomId() {
        return Long.toString(Math.abs(random.nextLong()), 36);
    }

    public static String randomItemId() {
        return randomId();
    }

    public static String randomSourceId() {
        return randomId();
    }

    public static String randomChapterId() {
        return String.valueOf(1 + random.nextInt(500));
    }

    private static String randomImageUrl(String kind) {
        return "http://localhost/debug/" + kind + "/" + randomId() + ".png";
    }

    public static String randomAvatar() {
        return randomImageUrl("avatar");
    }

    public static String randomAvatarUrl() {
        return randomAvatar();
    }

    public static String randomCover() {
        return randomImageUrl("cover");
    }

    public static String randomCoverUrl() {
        return randomCover();
    }

    public static String randomImage() {
        return randomImageUrl("image");
    }
}
