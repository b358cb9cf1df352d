/*
 * Immutable pair of an emoji's drawable resource id and the text it stands for in the chat input.
 */
package com.soldedor.buzhigk.bean;

/**
 * 表情面板的一项：图标（drawable id）和插进聊天输入框的文字，如 "[微笑]"。
 */
public class ChatEmoji {

    private final int id;
    private final String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
