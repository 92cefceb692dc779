/*
 * Stand-in for the card library's CardViewNative (it.gmariotti.cardslib, served by no registry): shows
 * a CardWithList as its header followed by one tappable row per list object.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card mCard;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return mCard;
	}

	public void setCard(Card card) {
		mCard = card;
		removeAllViews();
		setElevation(card.hasShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
		// In this stub, a card that is not a CardWithList fails this cast with a
		// ClassCastException, whereas the library's CardViewNative also shows plain cards.
		CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CardHeader header = list.getCardHeader();
		View headerView = inflater.inflate(header.getInnerLayout(), this, false);
		header.setupInnerViewElements(headerView);
		addView(headerView);
		for (final CardWithList.ListObject child : list.getChildren()) {
			View row = list.setupChildView(child, inflater.inflate(list.getChildLayoutId(), this, false));
			if (child.getOnItemClickListener() != null) {
				row.setOnClickListener(v -> child.getOnItemClickListener().onItemClick(child));
			}
			addView(row);
		}
	}

	/** Shows another card in place of the current one. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
