// Stand-in for Google Play Services Vision's TextBlock: recognised text (a block of lines, a line of words, or a word).
package com.google.android.gms.vision.text;

import java.util.Collections;
import java.util.List;

public class TextBlock implements Text {

    private final String value;
    private final List<TextBlock> components;

    TextBlock(String value, List<TextBlock> components) {
        this.value = value;
        this.components = Collections.unmodifiableList(components);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<? extends Text> getComponents() {
        return components;
    }
}
