// Stand-in for CommonsWare cwac-merge: a ListAdapter that shows its pieces (views and adapters) one after another.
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

    /** A piece of one row that is the given view; the row is not enabled. */
    private static class ViewPiece extends BaseAdapter {
        private final View view;

        ViewPiece(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    public void addView(View view) {
        pieces.add(new ViewPiece(view));
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** The piece holding the row at position; pieceStart[0] is set to that piece's first position. */
    private ListAdapter pieceAt(int position, int[] pieceStart) {
        int start = 0;
        for (ListAdapter piece : pieces) {
            int count = piece.getCount();
            if (position < start + count) {
                pieceStart[0] = start;
                return piece;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + ", count " + start);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] start = new int[1];
        ListAdapter piece = pieceAt(position, start);
        return piece.getItem(position - start[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] start = new int[1];
        ListAdapter piece = pieceAt(position, start);
        return piece.getItemId(position - start[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] start = new int[1];
        ListAdapter piece = pieceAt(position, start);
        return piece.getView(position - start[0], convertView, parent);
    }

    /** Each piece gets its own range of view types, so a row is never recycled into another piece. */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int[] start = new int[1];
        ListAdapter piece = pieceAt(position, start);
        int type = piece.getItemViewType(position - start[0]);
        if (type < 0) {
            return type;
        }
        int offset = 0;
        for (ListAdapter other : pieces) {
            if (other == piece) {
                break;
            }
            offset += other.getViewTypeCount();
        }
        return offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] start = new int[1];
        ListAdapter piece = pieceAt(position, start);
        return piece.isEnabled(position - start[0]);
    }
}
