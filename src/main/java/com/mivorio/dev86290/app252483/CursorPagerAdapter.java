/*
 * Fragment pager backed by a database cursor, with one page per row and each page identified by
 * its row's _id column. getItemId returns that id so FragmentPagerAdapter can tag and reuse a
 * page's fragment by row. instantiateItem records which _id each page object shows, and
 * destroyItem removes that record. getItemPosition answers from positionMap, which is keyed by
 * those ids. Subclasses build each page in createFragment, with the cursor already moved to its
 * row.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Maps an _id to its current position. getItemPosition reads it, but this class never assigns
     * it.
     */
    protected SparseIntArray positionMap;
    protected HashMap itemIds;
    protected Context context;
    protected int idColumn;
    protected Cursor cursor;
    protected boolean cursorValid;

    public CursorPagerAdapter(Context context1, FragmentManager manager, Cursor c)
    {
        super(manager);
        itemIds = new HashMap();
        boolean cursorPresent = c != null;
        cursor = c;
        cursorValid = cursorPresent;
        context = context1;
        int _idColumn = -1;
        // A null cursor leaves idColumn at -1 and the adapter empty. A cursor without an _id
        // column throws IllegalArgumentException here.
        if(cursorPresent)
            _idColumn = c.getColumnIndexOrThrow("_id");
        idColumn = _idColumn;
    }

    public abstract Fragment createFragment(Context context, Cursor cursor);

    public final Set getEntries()
    {
        return itemIds.entrySet();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        itemIds.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount()
    {
        int count = 0;
        if(cursorValid)
            count = cursor.getCount();
        return count;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment f = null;
        if(cursorValid)
        {
            // The cursor must be positioned first, because createFragment reads the current row.
            cursor.moveToPosition(position);
            f = createFragment(context, cursor);
        }
        return f;
    }

    @Override
    public long getItemId(int position)
    {
        long itemId = -1L;
        // If the cursor is invalid or the move fails, the superclass id is used, which is the
        // position itself.
        if(cursorValid && cursor.moveToPosition(position))
            itemId = cursor.getInt(idColumn);
        else
            itemId = super.getItemId(position);
        return itemId;
    }

    @Override
    public int getItemPosition(Object object)
    {
        Integer itemId = (Integer)itemIds.get(object);
        // -2 is PagerAdapter.POSITION_NONE, which tells ViewPager to remove and recreate the page.
        // It is returned for objects without a recorded id, when positionMap is unset, or when the
        // id, for example 42, has no entry in positionMap.
        int position = -2;
        if(itemId != null && positionMap != null)
            position = positionMap.get(itemId.intValue(), position);
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if(!cursorValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");
        // Both checks throw rather than create a page for a row that cannot be read.
        if(!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);
        int itemId = cursor.getInt(idColumn);
        Object object = super.instantiateItem(container, position);
        // destroyItem and getItemPosition later look up this object as the key.
        itemIds.put(object, itemId);
        return object;
    }
}
