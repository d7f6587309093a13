// Stand-in for Google Play Services Vision's Text: a piece of recognised text made of smaller pieces.
package com.google.android.gms.vision.text;

import java.util.List;

public interface Text {

    String getValue();

    List<? extends Text> getComponents();
}
