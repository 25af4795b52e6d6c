// Stand-in for the cards library, which no registry serves: only what the forum fragments call.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card of a header and one row per list object; CardViewNative shows it once init() has run. */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public List<ListObject> getChildren() {
        return children;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** The layout inflated for each row. */
    public abstract int getChildLayoutId();

    /** Binds a row's data to its inflated layout and returns the view to show. */
    public abstract View a(ListObject object, View view);

    /** An option of the library's that the fragments only switch off; nothing here depends on it. */
    protected void a(boolean option) {
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void a(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        /**
         * The parent card is ignored here, unlike the library's DefaultListObject, which keeps it.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }
}
