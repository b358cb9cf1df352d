/*
 * Reads the emoji table from assets line by line, and parseEmojis turns the lines from
 * getEmojiFile into ChatEmoji objects, each holding a drawable resource id and its text.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;

import com.soldedor.buzhigk.bean.ChatEmoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：表情表是 assets/emoji，每行 "drawable 名,文字"，如 "emoji_01,[微笑]"。
 */
public class EmotionUtil {

    public static List<String> getEmojiFile(Context context) {
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // On a read failure the lines read so far are still returned, which may be an empty
            // list.
            e.printStackTrace();
        }
        return lines;
    }

    public static List<ChatEmoji> parseEmojis(List<String> lines, Context context) {
        List<ChatEmoji> emojis = new ArrayList<>();
        for (String line : lines) {
            // The limit of 2 keeps any later commas inside the text part; for example,
            // "emoji_01,[a,b]" gives the text "[a,b]".
            String[] parts = line.trim().split(",", 2);
            int id = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
            // Lines without a comma, or naming a drawable that does not exist, are skipped;
            // getIdentifier returns 0 for unknown names.
            if (parts.length == 2 && id != 0) {
                emojis.add(new ChatEmoji(id, parts[1]));
            }
        }
        return emojis;
    }
}
