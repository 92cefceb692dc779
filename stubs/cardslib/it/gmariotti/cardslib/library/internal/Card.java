/*
 * Stand-in for the card library's Card (it.gmariotti.cardslib, served by no registry): a card that
 * CardViewNative shows, with the one option the app sets.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context mContext;
	private boolean mShadow = true;

	public Card(Context context) {
		mContext = context;
	}

	/** Whether the card is drawn raised, with a shadow. */
	public void a(boolean shadow) {
		mShadow = shadow;
	}

	public boolean hasShadow() {
		return mShadow;
	}
}
