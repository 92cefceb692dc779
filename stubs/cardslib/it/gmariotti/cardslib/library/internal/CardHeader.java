/*
 * Stand-in for the card library's CardHeader (it.gmariotti.cardslib, served by no registry): a title
 * and the layout that CardViewNative inflates for it; subclasses bind that view in
 * setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public String mTitle;
	private final int mInnerLayout;

	public CardHeader(Context context, int innerLayout) {
		mInnerLayout = innerLayout;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	/** Binds the inflated header view. */
	public void setupInnerViewElements(View view) {
	}
}
