// Stand-in for the cards library, which no registry serves: only what the forum fragments call.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
