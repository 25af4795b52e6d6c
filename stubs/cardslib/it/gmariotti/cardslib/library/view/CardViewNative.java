// Stand-in for the cards library, which no registry serves: only what the forum fragments call.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a CardWithList: its header, then one row per list object; a tap on a row goes to that row's listener. */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card that is not a CardWithList fails this cast, unlike the library's view, which
        // takes any Card.
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(list.getCardHeader().getInnerLayout(), this, false);
        list.getCardHeader().a(header);
        addView(header);
        for (final CardWithList.ListObject child : list.getChildren()) {
            View row = list.a(child, inflater.inflate(list.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null)
                        child.getOnItemClickListener().a(child);
                }
            });
            addView(row);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
