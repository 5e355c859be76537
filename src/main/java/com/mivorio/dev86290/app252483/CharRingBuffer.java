/*
 * Fixed-capacity circular char buffer that can grow at either end. Capacity is a power of two, so
 * wrapping an index is a bitwise AND with mask. head is the slot of the first char and size is the
 * count, so the last char sits at (head + size - 1) & mask. When the buffer is full, addLast drops
 * the first char and addFirst drops the last, so the buffer keeps the most recent chars written on
 * that side.
 */
package com.mivorio.dev86290.app252483;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
    final char buffer[];
    int head;
    int mask;
    int size;

    public CharRingBuffer(int i)
    {
        // Rounds the request up to the next power of two, with a minimum of 4: 5 becomes 8, 8
        // stays 8, and 3 becomes 4.
        if(i >= 4)
        {
            int j = i - 1;
            j |= j >>> 1;
            j |= j >>> 2;
            j |= j >>> 4;
            j |= j >>> 8;
            i = 1 + (j | j >>> 16);
        } else
        {
            i = 4;
        }
        buffer = new char[i];
        mask = -1 + buffer.length;
    }

    public final int remaining()
    {
        return buffer.length - size;
    }

    public final void addFirst(char c)
    {
        // Head moves back before the write. When the buffer is full, the new head slot holds the
        // old last char, which is overwritten, so size stays at capacity.
        head = mask & (head - 1);
        buffer[head] = c;
        if(size != buffer.length)
            size = 1 + size;
    }

    /**
     * Compares the last n stored chars, not the first n, with the sequence. For contents abcd and
     * sequence cd, the start index is head + 2 and the result is true. A sequence longer than the
     * contents gives false.
     */
    public final boolean startsWithSequence(CharSequence charsequence)
    {
        boolean flag = false;
        if(size >= charsequence.length())
        {
            int i = charsequence.length();
            int j = head + (size - charsequence.length());
            for(int k = 0; k < i; k++)
                if(buffer[mask & (j + k)] != charsequence.charAt(k))
                {
                    return false;
                }

            flag = true;
        }
        return flag;
    }

    /**
     * Same tail comparison as startsWithSequence, made against a char array.
     */
    public final boolean startsWithArray(char ac[])
    {
        boolean flag = false;
        if(size >= ac.length)
        {
            int i = ac.length;
            int j = head + (size - ac.length);
            for(int k = 0; k < i; k++)
                if(buffer[mask & (j + k)] != ac[k])
                {
                    return false;
                }

            flag = true;
        }
        return flag;
    }

    public final char removeFirst()
    {
        if(size == 0)
        {
            // Unlike the peek methods, removing from an empty buffer throws.
            throw new NoSuchElementException();
        } else
        {
            char c = buffer[head];
            head = mask & (head + 1);
            size = -1 + size;
            return c;
        }
    }

    public final boolean addLast(char c)
    {
        buffer[mask & (head + size)] = c;
        // When the buffer is full, the write at head + size lands on the first char, so head
        // advances past it instead of size growing.
        if(size == buffer.length)
            head = mask & (1 + head);
        else
            size = 1 + size;
        return true;
    }

    public final char peekFirst()
    {
        char c;
        if(size == 0)
            c = '\0';
        else
            c = buffer[head];
        return c;
    }

    public final char peekLast()
    {
        char c;
        if(size == 0)
            c = '\0';
        else
            c = buffer[mask & (-1 + (head + size))];
        return c;
    }

    @Override
    public final String toString()
    {
        char ac[] = new char[size];
        if(size > 0)
        {
            // i is the slot after the last char. When head is 0 and the buffer is full, i wraps to
            // 0 and the contents are already in order. A wrapped layout such as capacity 4, head 3
            // and size 2 gives i = 1, so buffer[3] is copied first and then buffer[0].
            int i = mask & (head + size);
            if(head < i)
                System.arraycopy(buffer, head, ac, 0, size);
            else
            if(head == 0)
                System.arraycopy(buffer, 0, ac, 0, size);
            else
            if(head >= i)
            {
                int j = buffer.length - head;
                System.arraycopy(buffer, head, ac, 0, j);
                System.arraycopy(buffer, 0, ac, j, i);
            }
        }
        return new String(ac);
    }
}
