// Stand-in for the cards library, which no registry serves: only what the forum fragments call.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/** A card's header: the layout CardViewNative inflates for it, bound by a(View). */
public class CardHeader {
    public String mTitle;
    private final int innerLayout;

    /**
     * The context is ignored here, unlike the library's CardHeader, which keeps it.
     */
    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    /** Binds the inflated header layout; subclasses fill in its views. */
    public void a(View view) {
    }
}
