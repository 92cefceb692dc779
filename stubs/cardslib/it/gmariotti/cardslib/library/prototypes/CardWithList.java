/*
 * Stand-in for the card library's CardWithList (it.gmariotti.cardslib, served by no registry): a card
 * with a header and one row per list object, built by init() from the subclass's callbacks.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	private CardHeader mCardHeader;
	private List<ListObject> mChildren;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		mCardHeader = initCardHeader();
		initCard();
		mChildren = initChildren();
	}

	public CardHeader getCardHeader() {
		return mCardHeader;
	}

	public List<ListObject> getChildren() {
		return mChildren;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	/** Binds one row's view to its list object. */
	public abstract View setupChildView(ListObject object, View view);

	/**
	 * This stub's ListObject declares only the click-listener getter, whereas the library's
	 * interface declares more, such as getObjectId().
	 */
	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		/** The row of this list object was tapped. */
		void onItemClick(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener mOnItemClickListener;

		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}
	}
}
