/*
 * Stand-in for cwac-merge's MergeAdapter (com.commonsware.cwac.merge.MergeAdapter), not served here.
 * A small working replacement: one ListAdapter over pieces in the order they were added, each piece
 * an adapter or a single view (a disabled row); change notifications of a piece are passed on.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			public int getCount() {
				return 1;
			}

			public Object getItem(int position) {
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}
		});
	}

	/** The piece holding position; pos[0] becomes the position inside it. */
	private ListAdapter pieceAt(int[] pos) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (pos[0] < size) {
				return piece;
			}
			pos[0] -= size;
		}
		return null;
	}

	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	public Object getItem(int position) {
		int[] pos = { position };
		ListAdapter piece = pieceAt(pos);
		return piece == null ? null : piece.getItem(pos[0]);
	}

	public long getItemId(int position) {
		int[] pos = { position };
		ListAdapter piece = pieceAt(pos);
		return piece == null ? -1 : piece.getItemId(pos[0]);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] pos = { position };
		return pieceAt(pos).getView(pos[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : offset + type;
			}
			position -= size;
			offset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] pos = { position };
		ListAdapter piece = pieceAt(pos);
		return piece != null && piece.isEnabled(pos[0]);
	}
}
