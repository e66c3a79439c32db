/*
 * Gives PagerAdapter a holder model: subclasses create, bind and recycle holders by view type, and
 * the base class keeps a pool for each type. instantiateItem reuses a pooled holder of the page's
 * type or creates one, then binds it and adds its view. destroyItem removes the view, lets the
 * subclass recycle the holder and puts it back in the pool. The holder itself is the page key that
 * ViewPager passes back.
 */
package com.tormedex.view.comic;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 以 ViewHolder 方式工作的 PagerAdapter: 按类型创建、绑定、回收
 */
public abstract class ComicBaseAdapter<VH extends ComicViewHolder> extends PagerAdapter {
    /**
     * Unused holders grouped by view type; each waits here until a page of the same type is
     * instantiated.
     */
    private final SparseArray<LinkedList<VH>> recycled = new SparseArray<>();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract void onRecycleViewHolder(VH holder);

    public abstract int getItemViewType(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        LinkedList<VH> pool = recycled.get(viewType);
        VH holder = pool == null ? null : pool.poll();
        if (holder == null) {
            holder = onCreateViewHolder(container, viewType);
            // The type is set only on creation, so a pooled holder keeps its type and goes back to
            // the matching pool.
            holder.viewType = viewType;
        }
        // A pooled holder is bound again before it is shown, so binding has to reset all state
        // left from its previous page.
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        // The subclass can release resources before the holder goes into the pool.
        onRecycleViewHolder(holder);
        LinkedList<VH> pool = recycled.get(holder.viewType);
        if (pool == null) {
            pool = new LinkedList<>();
            recycled.put(holder.viewType, pool);
        }
        pool.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches on the holder's itemView, because instantiateItem returns the holder rather than
        // the view.
        return ((ComicViewHolder) object).itemView == view;
    }

    /**
     * With this, notifyDataSetChanged sends every page through destroyItem and instantiateItem, so
     * the holders pass through the pool.
     */
    @Override
    public int getItemPosition(Object object) {
        // 数据变化后所有页面重新绑定
        return POSITION_NONE;
    }
}
