// Stand-in for multispinnerfilter's SpinnerListener: told the whole list once the user confirms a choice.
package com.androidbuts.multispinnerfilter;

import java.util.List;

public interface SpinnerListener {

    void onItemsSelected(List<KeyPairBoolData> items);
}
